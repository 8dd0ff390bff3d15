/* Plain stand-in for Minecraft's KeyboardHandler: not the real class. It passes keys and typed
   characters to the open screen. */
package net.minecraft.client;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(long window, KeyEvent event) {
        if (minecraft.screen != null) minecraft.screen.keyPressed(event);
    }

    public void charTyped(long window, CharacterEvent event) {
        if (minecraft.screen != null) minecraft.screen.charTyped(event);
    }
}
