package com.selrerix.feature.crafting.crafting_table.client.ui;

/**
 * The five tabs of the crafting table screen, in declaration order.
 */
public enum CraftingTableTab {
    BUILDING_BLOCKS,
    TOOLS,
    CRAFTING_STATIONS,
    STORAGE,
    REDSTONE
}
