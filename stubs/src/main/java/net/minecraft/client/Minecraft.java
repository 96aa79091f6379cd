// Stand-in for Minecraft 1.20.1: the client (one per player here; the one acting or receiving is the instance).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    public static Consumer<String> printer = line -> {
    };
    private static Minecraft instance;
    public Screen f_91080_;
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Font f_91062_ = new Font();
    /**
     * The window is fixed at 1920 by 1080 with GUI scale 4, so every screen is inited at 480 by
     * 270.
     */
    private final Window window = new Window(1920, 1080, 4);
    private final List<KeyMapping> keyMappings;
    private double mouseX;
    private double mouseY;

    public Minecraft(LocalPlayer player, ClientLevel level, List<KeyMapping> keyMappings) {
        this.f_91074_ = player;
        this.f_91073_ = level;
        this.keyMappings = keyMappings;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public static void setInstance(Minecraft minecraft) {
        instance = minecraft;
    }

    public String name() {
        return f_91074_.m_36316_().getName();
    }

    /** Runs a task with this client as the instance. */
    public void run(Runnable task) {
        Minecraft previous = instance;
        instance = this;
        try {
            task.run();
        } finally {
            instance = previous;
        }
    }

    public Window m_91268_() {
        return window;
    }

    public void m_91152_(Screen screen) {
        // The old screen gets no removed() call, and a null screen stays null, whereas the game
        // shows the title screen when no level is loaded.
        Screen old = f_91080_;
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
        if ((old == null ? null : old.getClass()) != (screen == null ? null : screen.getClass())) {
            printer.accept("[" + name() + "] screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        }
    }

    public void pressKey(int key) {
        run(() -> {
            if (f_91080_ != null) {
                f_91080_.m_7933_(key, 0, 0);
            } else {
                keyMappings.stream().filter(mapping -> mapping.getKey() == key).forEach(KeyMapping::click);
            }
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 1, 0));
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 0, 0));
        });
    }

    public void type(String text) {
        run(() -> text.chars().forEach(c -> {
            if (f_91080_ != null) {
                f_91080_.m_5534_((char) c, 0);
            }
        }));
    }

    public void click(double x, double y) {
        mouseX = x;
        mouseY = y;
        run(() -> {
            if (f_91080_ != null) {
                f_91080_.m_6375_(x, y, 0);
            }
            if (f_91080_ != null) {
                f_91080_.m_6348_(x, y, 0);
            }
        });
    }

    public void scroll(double x, double y, double delta) {
        mouseX = x;
        mouseY = y;
        run(() -> {
            if (f_91080_ != null) {
                f_91080_.m_6050_(x, y, delta);
            }
        });
    }

    public void tick() {
        run(() -> {
            if (f_91080_ != null) {
                f_91080_.m_86600_();
            }
        });
    }

    /** One render pass of the open screen: the strings drawn, with their GUI positions. */
    public List<GuiGraphics.DrawnString> render() {
        GuiGraphics graphics = new GuiGraphics();
        run(() -> {
            if (f_91080_ != null) {
                f_91080_.m_88315_(graphics, (int) mouseX, (int) mouseY, 0F);
            }
        });
        return graphics.getDrawn();
    }
}
