/*
 * Seven tab constants; their ordinals follow this declaration order.
 */
package com.selrerix.feature.crafting.guidebook.client.ui;

public enum GuidebookTab {
    BLOCKS,
    BUILDING,
    GEAR,
    REDSTONE,
    STATIONS,
    FARMING,
    MISC
}
