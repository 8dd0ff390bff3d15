/* Plain stand-in for Minecraft's MouseButtonInfo: not the real class. */
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
