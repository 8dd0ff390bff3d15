/* Plain stand-in for Minecraft's ClientLevel: not the real class. */
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
}
