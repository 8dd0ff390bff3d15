/* Plain stand-in for Minecraft's Options: not the real class. The default key bindings. */
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyDrop = new KeyMapping(GLFW.GLFW_KEY_Q);
    public final KeyMapping keyInventory = new KeyMapping(GLFW.GLFW_KEY_E);
    public boolean advancedItemTooltips;
}
