package com.selrerix.feature.crafting.guidebook.client.ui;

/**
 * Intermediate selection between a category and its entries.
 *
 * <p>NONE means: show items at the tab root (no category selected).</p>
 */
public enum GuidebookCategory {
    /**
     * This is the only constant, so every selection is currently the tab root.
     */
    NONE
}
