/*
 * Exposes the recipe book component's ghostSlots field and its setVisible method to code outside
 * the component.
 */
package com.selrerix.mixin.crafting.crafting_table.client;

import net.minecraft.client.gui.screens.recipebook.GhostSlots;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(RecipeBookComponent.class)
public interface RecipeBookComponentAccessor {
    @Accessor("ghostSlots")
    GhostSlots selrerix$getGhostSlots();

    /**
     * An invoker runs setVisible itself, so whatever that method does beyond changing a field
     * still happens.
     */
    @Invoker("setVisible")
    void selrerix$setVisible(boolean visible);
}
