package com.selrerix.mixin.crafting.crafting_table.client;

import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the vanilla recipe book component on every screen that uses it.
 */
@Mixin(AbstractRecipeBookScreen.class)
public interface AbstractRecipeBookScreenAccessor {
    /**
     * Any screen extending AbstractRecipeBookScreen can be cast to this interface to read its
     * recipe book component.
     */
    @Accessor("recipeBookComponent")
    RecipeBookComponent<?> selrerix$getRecipeBookComponent();
}
