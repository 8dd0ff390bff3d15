/*
 * Intercepts typed characters in KeyboardHandler before vanilla dispatch. Each character goes
 * first to the crafting table browser, then to the brewing stand browser. Once either consumes it,
 * vanilla never handles it.
 */
package com.selrerix.mixin.crafting.crafting_table.client;

import com.selrerix.feature.crafting.brewing_stand.client.BrewingStandBrowserController;
import com.selrerix.feature.crafting.crafting_table.client.CraftingTableBrowserController;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.input.CharacterEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public abstract class AbstractParentElementCraftingTableCharTypedMixin {

    @Inject(method = "charTyped(JLnet/minecraft/client/input/CharacterEvent;)V", at = @At("HEAD"), cancellable = true)
    private void selrerix$craftingTable_onChar(long window, CharacterEvent event, CallbackInfo ci) {
        int codePoint = event.codepoint();
        if (codePoint <= 0) return;
        // Code points up to 0xFFFF keep their value in this char cast.
        char chr = (char) codePoint;

        // The || short-circuits, so the brewing stand controller is asked only when the crafting
        // table controller declines the character.
        if (CraftingTableBrowserController.onCharTyped(chr, 0) || BrewingStandBrowserController.onCharTyped(chr, 0)) {
            ci.cancel();
        }
    }
}
