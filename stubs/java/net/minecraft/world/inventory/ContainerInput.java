/* Plain stand-in for Minecraft's ContainerInput (the kind of a container click): not the real class. */
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    CLONE,
    THROW
}
