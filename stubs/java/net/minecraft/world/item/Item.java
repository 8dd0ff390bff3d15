/* Plain stand-in for Minecraft's Item: not the real class. Items, their stack sizes and their tags
   come from data/standin/items.txt. */
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.ItemLike;

/**
 * Built from a bare maximum stack size here, where Minecraft's Item takes a Properties object, and
 * its tags sit in a set that addTag fills.
 */
public class Item implements ItemLike {
    private final int maxStackSize;
    private final Set<TagKey<Item>> tags = new HashSet<>();

    public Item(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public boolean is(TagKey<Item> tag) {
        return tags.contains(tag);
    }

    /** Used by the data loader. */
    public void addTag(TagKey<Item> tag) {
        tags.add(tag);
    }

    public String getDescriptionId() {
        return BuiltInRegistries.ITEM.getKey(this).toLanguageKey("item");
    }

    /** Potions are named after their potion, as "item.minecraft.potion.effect.swiftness". */
    public Component getName(ItemStack stack) {
        PotionContents contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        return contents.potion()
                .map(potion -> Component.translatable(getDescriptionId() + ".effect." + potion.value().name()))
                .orElse(Component.translatable(getDescriptionId()));
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() { };
    }
}
