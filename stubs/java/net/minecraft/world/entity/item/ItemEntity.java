/* Plain stand-in for Minecraft's ItemEntity: not the real class. An item lying in the world. */
package net.minecraft.world.entity.item;

import net.minecraft.world.item.ItemStack;

public record ItemEntity(ItemStack item) {
}
