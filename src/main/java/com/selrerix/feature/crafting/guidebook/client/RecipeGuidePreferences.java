package com.selrerix.feature.crafting.guidebook.client;

import java.util.prefs.Preferences;

/**
 * Reads and writes the recipe book "craftable first" filter mode in the given preferences node.
 */
public final class RecipeGuidePreferences {

    private static final String CRAFTABLE_FIRST = "craftable_first";

    private RecipeGuidePreferences() {
    }

    /**
     * A missing key reads as false, so craftable-first stays off until it has been saved once.
     */
    public static boolean loadCraftableFirst(Preferences preferences) {
        return preferences.getBoolean(CRAFTABLE_FIRST, false);
    }

    public static void saveCraftableFirst(Preferences preferences, boolean craftableFirst) {
        preferences.putBoolean(CRAFTABLE_FIRST, craftableFirst);
    }
}
