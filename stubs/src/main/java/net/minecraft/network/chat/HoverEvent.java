// Stand-in for Minecraft 1.20.1: what hovering a text shows.
package net.minecraft.network.chat;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() {
        return action;
    }

    public Object getValue() {
        return value;
    }

    public static final class Action<T> {
        /**
         * Only show_text exists here; Minecraft also has item and entity actions.
         */
        public static final Action<Component> f_130831_ = new Action<>("show_text");
        private final String name;

        private Action(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
