/* Plain stand-in for Minecraft's client (Minecraft): not the real class. There is no window: the
   host sets the mouse and the modifier keys, and each frame is recorded by GuiGraphicsExtractor. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.util.thread.BlockableEventLoop;

public class Minecraft extends BlockableEventLoop {
    private static Minecraft instance;

    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public ClientLevel level;
    public final Font font = new Font();
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public Screen screen;
    /** The mouse, in GUI-scaled coordinates. */
    public double mouseX;
    public double mouseY;
    private boolean shiftDown;
    private ClientPacketListener connection;
    private final Window window = new Window(480, 270);
    private final SoundManager soundManager = new SoundManager();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Window getWindow() {
        return window;
    }

    public boolean hasShiftDown() {
        return shiftDown;
    }

    public void setShiftDown(boolean shiftDown) {
        this.shiftDown = shiftDown;
    }

    /** The old screen is removed, the new one initialised at the window's scaled size. */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Draws one frame of the open screen, with Fabric API's before and after events around it. */
    public GuiGraphicsExtractor renderFrame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (screen != null) {
            int x = (int) mouseX;
            int y = (int) mouseY;
            ScreenEvents.beforeExtract(screen).invoker().beforeExtract(screen, graphics, x, y, 0f);
            screen.extractRenderState(graphics, x, y, 0f);
            ScreenEvents.afterForeground(screen).invoker().afterForeground(screen, graphics, x, y, 0f);
        }
        return graphics;
    }
}
