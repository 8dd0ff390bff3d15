/* Plain stand-in for Minecraft's Enchantment: not the real class. It only has a name. */
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description) {
}
