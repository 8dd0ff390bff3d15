/* Plain stand-in for Fabric API's ScreenEvents: not the real class. A screen's own events are made
   afresh each time it is initialised, as Fabric does. */
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    /**
     * Fabric API also has a BEFORE_INIT event; this stub offers only AFTER_INIT.
     */
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, width, height) -> {
        for (AfterInit listener : listeners) listener.afterInit(client, screen, width, height);
    });

    private static final Map<Screen, PerScreen> PER_SCREEN = new WeakHashMap<>();

    private ScreenEvents() {
    }

    public static Event<BeforeExtract> beforeExtract(Screen screen) {
        return events(screen).beforeExtract;
    }

    public static Event<AfterBackground> afterBackground(Screen screen) {
        return events(screen).afterBackground;
    }

    public static Event<AfterForeground> afterForeground(Screen screen) {
        return events(screen).afterForeground;
    }

    /** Called by the screen as it is initialised, before AFTER_INIT. */
    public static void resetScreenEvents(Screen screen) {
        PER_SCREEN.put(screen, new PerScreen());
    }

    /**
     * A screen that was never initialised gets fresh events here, unlike Fabric API, which throws
     * an IllegalStateException when a screen's events are asked for before its init.
     */
    private static PerScreen events(Screen screen) {
        return PER_SCREEN.computeIfAbsent(screen, ignored -> new PerScreen());
    }

    private static final class PerScreen {
        final Event<BeforeExtract> beforeExtract = new Event<>(listeners -> (screen, graphics, mouseX, mouseY, delta) -> {
            for (BeforeExtract listener : listeners) listener.beforeExtract(screen, graphics, mouseX, mouseY, delta);
        });
        final Event<AfterBackground> afterBackground = new Event<>(listeners -> (screen, graphics, mouseX, mouseY, delta) -> {
            for (AfterBackground listener : listeners) listener.afterBackground(screen, graphics, mouseX, mouseY, delta);
        });
        final Event<AfterForeground> afterForeground = new Event<>(listeners -> (screen, graphics, mouseX, mouseY, delta) -> {
            for (AfterForeground listener : listeners) listener.afterForeground(screen, graphics, mouseX, mouseY, delta);
        });
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface BeforeExtract {
        void beforeExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta);
    }

    @FunctionalInterface
    public interface AfterBackground {
        void afterBackground(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta);
    }

    @FunctionalInterface
    public interface AfterForeground {
        void afterForeground(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta);
    }
}
