/*
 * Shared helpers for the recipe guide screens: texture identifiers, translation keys,
 * station-tagged debug log lines, and small draw and sound routines. The drawing and sound helpers
 * fetch the font or sound manager from the Minecraft client singleton, so they only work on the
 * client once it exists.
 */
package com.selrerix.feature.crafting.guidebook.client;

import com.selrerix.SelreRix;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

/**
 * Utility helpers for recipe book rendering.
 */
public final class RecipeGuidebookController {

    /**
     * Fills the first placeholder of each debug log line, ahead of the station tag.
     */
    private static final String LOG_TAG = "SelreRix/RecipeGuidebook";

    private RecipeGuidebookController() {
    }

    // ------------------------------------------------------------------ textures

    public static final Identifier TEX_RECIPE_BOOK =
            Identifier.fromNamespaceAndPath("minecraft", "textures/gui/recipe_book.png");

    public static final Identifier TEX_WIDGETS =
            Identifier.fromNamespaceAndPath("minecraft", "textures/gui/widgets.png");

    // ------------------------------------------------------------------ translation keys

    public static final String KEY_TITLE = "text.selrerix.recipe_guide";

    public static final String KEY_ALL_ITEMS = "text.selrerix.recipe_guide.all_items";
    public static final String KEY_CAN_CRAFT = "text.selrerix.recipe_guide.can_craft";

    /**
     * Logs at info level despite the DEBUG marker, so these lines show up in normal logs.
     */
    public static void debugInit(String stationTag) {
        SelreRix.LOGGER.info("[{}][DEBUG] init for station={}", LOG_TAG, stationTag);
    }

    public static void debugRemoved(String stationTag) {
        SelreRix.LOGGER.info("[{}][DEBUG] removed for station={}", LOG_TAG, stationTag);
    }

    // ------------------------------------------------------------------ helpers used by renderer

    public static Font textRenderer() {
        return Minecraft.getInstance().font;
    }

    public static void playClickSound() {
        Minecraft mc = Minecraft.getInstance();
        // forUI plays a non-positional interface sound at pitch 1.0.
        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    public static void drawTitle(GuiGraphicsExtractor ctx, int x, int y) {
        Font font = textRenderer();
        // Draws the translated title in dark gray 0x404040, with the shadow turned off by the
        // final false.
        ctx.text(
                font,
                Component.translatable(KEY_TITLE),
                x,
                y,
                0x404040,
                false
        );
    }

    /**
     * Null or empty stacks draw nothing; otherwise the item icon is drawn, then its decorations
     * such as the count, at the same x and y.
     */
    public static void drawGhostItem(GuiGraphicsExtractor ctx, ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty())
            return;

        Font font = textRenderer();

        ctx.item(stack, x, y);
        ctx.itemDecorations(font, stack, x, y);
    }
}
