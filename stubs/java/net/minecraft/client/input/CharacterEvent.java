/* Plain stand-in for Minecraft's CharacterEvent: not the real class. */
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
}
