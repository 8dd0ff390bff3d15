/*
 * Client entry hook for the crafting table feature; `init` only writes a debug log line when it is
 * called.
 */
package com.selrerix.feature.crafting.crafting_table;

import com.selrerix.SelreRix;

public final class CraftingTableFeatureClient {
    private CraftingTableFeatureClient() {
    }

    public static void init() {
        SelreRix.LOGGER.info("[SelreRix/CraftingTable][DEBUG] CraftingTableFeatureClient.init() entered");
    }
}
