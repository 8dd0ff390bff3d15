/*
 * Widens the vanilla test for whether an inventory stack can feed crafting, so
 * RecipePlacementNameContext can approve a stack that vanilla rejected.
 */
package com.selrerix.mixin.crafting.crafting_table;

import com.selrerix.feature.crafting.crafting_table.RecipePlacementNameContext;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Inventory.class)
public abstract class InventoryNamedRecipePlacementMixin {

    @Inject(method = "isUsableForCrafting", at = @At("RETURN"), cancellable = true)
    private static void selrerix$allowNameDuringCustomPlacement(
            ItemStack stack,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // The retry is consulted only after vanilla returns false. Vanilla approvals stand
        // untouched, and the context is never asked about stacks already accepted.
        if (!cir.getReturnValue() && RecipePlacementNameContext.retryWithoutCustomName(stack)) {
            cir.setReturnValue(true);
        }
    }
}
