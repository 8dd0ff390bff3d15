/* Plain stand-in for Minecraft's PotionBrewing: not the real class. Its mixes come from
   data/standin/brewing.txt: potion mixes change the potion, container mixes change the bottle. */
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PotionBrewing {
    private final List<Mix<Potion>> potionMixes = new ArrayList<>();
    private final List<Mix<Item>> containerMixes = new ArrayList<>();

    /**
     * Ingredients are single items here, where Minecraft's mixes test an Ingredient.
     */
    public record Mix<T>(Holder<T> from, Item ingredient, Holder<T> to) {
    }

    public void addPotionMix(Holder<Potion> from, Item ingredient, Holder<Potion> to) {
        potionMixes.add(new Mix<>(from, ingredient, to));
    }

    public void addContainerMix(Holder<Item> from, Item ingredient, Holder<Item> to) {
        containerMixes.add(new Mix<>(from, ingredient, to));
    }

    public boolean isIngredient(ItemStack stack) {
        return potionMixes.stream().anyMatch(mix -> stack.is(mix.ingredient()))
                || containerMixes.stream().anyMatch(mix -> stack.is(mix.ingredient()));
    }

    private static boolean isContainer(ItemStack stack) {
        return stack.is(Items.POTION) || stack.is(Items.SPLASH_POTION) || stack.is(Items.LINGERING_POTION);
    }

    public boolean hasMix(ItemStack input, ItemStack ingredient) {
        return isContainer(input) && (findPotionMix(input, ingredient) != null || findContainerMix(input, ingredient) != null);
    }

    /** Ingredient first, as in the real game; an input without a mix comes back unchanged. */
    public ItemStack mix(ItemStack ingredient, ItemStack input) {
        if (input.isEmpty()) return input;
        Mix<Item> container = findContainerMix(input, ingredient);
        if (container != null) {
            // The result keeps the input's count here, where Minecraft builds a fresh single
            // potion stack.
            ItemStack result = new ItemStack(container.to().value(), input.getCount());
            result.set(DataComponents.POTION_CONTENTS, input.get(DataComponents.POTION_CONTENTS));
            return result;
        }
        Mix<Potion> potion = findPotionMix(input, ingredient);
        if (potion != null) {
            ItemStack result = PotionContents.createItemStack(input.getItem(), potion.to());
            result.setCount(input.getCount());
            return result;
        }
        return input;
    }

    private Mix<Potion> findPotionMix(ItemStack input, ItemStack ingredient) {
        PotionContents contents = input.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        for (Mix<Potion> mix : potionMixes) {
            if (ingredient.is(mix.ingredient()) && contents.is(mix.from())) return mix;
        }
        return null;
    }

    private Mix<Item> findContainerMix(ItemStack input, ItemStack ingredient) {
        for (Mix<Item> mix : containerMixes) {
            if (ingredient.is(mix.ingredient()) && input.is(mix.from().value())) return mix;
        }
        return null;
    }
}
