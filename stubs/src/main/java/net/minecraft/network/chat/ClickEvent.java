// Stand-in for Minecraft 1.20.1: what clicking a text does.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action {
        RUN_COMMAND
    }
}
