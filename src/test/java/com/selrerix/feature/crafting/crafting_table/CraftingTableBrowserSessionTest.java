/*
 * One long session drives the crafting table's recipe browser through the typed commands of the
 * game that Game boots once per JVM. Each step depends on the state the steps before it left:
 * whether the panel is open, the search text, and where logs and cobblestone sit. session lets one
 * constant carry several clicks, and the assertions read the "inv" dump and the "render" draw
 * list, matching cells, ghosts and slots by their drawn coordinates.
 */
package com.selrerix.feature.crafting.crafting_table;

import static com.selrerix.Game.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A new user's session with the crafting-table recipe browser, through the host's typed commands:
 * open and close, search, placing from the inventory (a renamed log too), ghosts, the
 * craftable-first toggle and the filter slot. With the panel open the screen sits at 229,52.
 */
class CraftingTableBrowserSessionTest {
    /**
     * These named targets are coordinates for when the panel is open; they only hit their targets
     * while the screen is shifted.
     */
    private static final String PLANKS_CELL = "click 97 93";
    private static final String SLABS_CELL = "click 118 93";
    private static final String TORCH_CELL = "click 118 114";
    private static final String BACK_ARROW = "click 90 197";
    /**
     * Two clicks joined by a newline; session splits them into separate commands.
     */
    private static final String TAKE_RESULT_INTO_SLOT_9 = "click 361 95\nclick 245 144";
    private static final String COBBLESTONE_SLOT = "click 263 202";
    private static final String FILTER_SLOT = "click 243 76";

    /**
     * Joining and then splitting flattens the multi-click constants. For example, PLANKS_CELL,
     * TAKE_RESULT_INTO_SLOT_9 becomes three commands.
     */
    private static String session(String... commands) {
        return run(String.join("\n", commands).split("\n"));
    }

    @Test
    void browsesSearchesPlacesAndFilters() {
        // The later dumps show where these land: two oak logs in slot 0, four cobblestone in slot
        // 1 and the "Heirloom" log in slot 2.
        run("give oak_log 2", "give cobblestone 4", "give oak_log 1 name=\"Heirloom\"", "open crafting", "render");

        String opened = session("click 165 94", "render");
        assertTrue(opened.contains("blit minecraft:textures/gui/recipe_book.png @74,52 147x166"), "the book button opens the panel");
        assertTrue(opened.contains("fill @87,83 19x19 #FF228A44 s1") && opened.contains("item [1 minecraft:oak_planks] @89,85 s1"),
                "Building Blocks lists oak planks in a green cell");
        // The book button moves with the screen, so the same button is clicked at 242 here instead
        // of 165.
        String closed = session("click 242 94", "render");
        assertFalse(closed.contains("recipe_book.png"), "a second press closes it");
        assertTrue(closed.contains("sprite minecraft:recipe_book/button @157,86"), "the screen is centred again");

        // Each letter is a key press before its character: the "e" must not reach the screen as the inventory key.
        session("click 165 94", "render", "click 120 70", "type fence");
        String narrowed = session("render");
        assertTrue(narrowed.contains("text \"fence\" @104,68"), narrowed);
        assertTrue(narrowed.contains("minecraft:oak_fence] @110,85 s1") && !narrowed.contains("minecraft:torch]"),
                "typing narrows the grid to fences");
        // The search field still has focus while the pointer is over the cobblestone slot, so "1"
        // and "q" must go into the text and not act as a hotbar swap or a drop. Slots 0 and 1
        // staying the same and no "dropped" line prove it.
        String keys = session("move 263 202", "type 1q", "inv");
        assertTrue(keys.contains("  0: 2 minecraft:oak_log\n  1: 4 minecraft:cobblestone\n") && !keys.contains("dropped"),
                "typed digits and the drop key neither swap nor drop");
        // The repeated text ends with a newline that strip removes, so session gets exactly seven
        // Backspace presses, more than enough to empty "fence".
        String widened = session("key backspace\n".repeat(7).strip(), "render");
        assertTrue(widened.contains("item [1 minecraft:torch] @110,106 s1"), "Backspace widens it again");

        String placed = session(PLANKS_CELL, "inv");
        assertTrue(placed.contains("  0: 1 minecraft:oak_log\n") && placed.contains("menu slot 1: 1 minecraft:oak_log\n"),
                "clicking oak planks puts one log in the grid on the server");

        // Choosing another recipe first sends the planks' log back, which is why slot 0 holds two
        // logs again.
        String slabs = session(BACK_ARROW, SLABS_CELL, "inv", "render");
        assertTrue(slabs.contains("  0: 2 minecraft:oak_log\n") && slabs.contains("menu slot 3: 1 minecraft:cobblestone"),
                "the log in the grid went back before the cobblestone slab was placed");
        assertTrue(slabs.contains("item [1 minecraft:oak_slab] @89,85 s1"), slabs);
        // The toggle is pressed again right after the check, so later steps see the grid in its
        // usual order.
        String craftableFirst = session("click 199 71", "render");
        assertTrue(craftableFirst.contains("item [1 minecraft:cobblestone_slab] @89,85 s1")
                && craftableFirst.contains("item [1 minecraft:oak_slab] @110,85 s1"), "craftable first reorders the grid");
        session("click 199 71");

        // Each planks placement uses one log, and each take moves four planks into slot 9, so
        // after two rounds both plain logs are gone and slot 9 holds eight planks. The third
        // placement can only use the renamed log.
        String renamed = session(BACK_ARROW, PLANKS_CELL, TAKE_RESULT_INTO_SLOT_9, PLANKS_CELL, TAKE_RESULT_INTO_SLOT_9, "inv",
                PLANKS_CELL, "inv");
        assertTrue(renamed.contains("  1: 4 minecraft:cobblestone\n  2: 1 minecraft:oak_log \"Heirloom\"\n  9: 8 minecraft:oak_planks\n"),
                "only the renamed log is left");
        assertTrue(renamed.endsWith("menu slot 0: 4 minecraft:oak_planks\n  menu slot 1: 1 minecraft:oak_log \"Heirloom\"\n"),
                "oak planks are placed from the renamed log");

        // A torch needs coal, which the inventory lacks, so only ghosts are drawn. The renamed log
        // that the grid gave back lands in slot 0, not in slot 2 where it started.
        String ghost = session(BACK_ARROW, TORCH_CELL, "inv", "render fake-item");
        assertTrue(ghost.contains("  0: 1 minecraft:oak_log \"Heirloom\"\n") && ghost.contains("menu: CraftingMenu 1\nscreen"),
                "the grid went back and nothing is placed for a torch");
        assertTrue(ghost.contains("fake-item [1 minecraft:coal] @259,69") && ghost.contains("fake-item [1 minecraft:stick] @259,87")
                && ghost.contains("fake-item [4 minecraft:torch] @353,87"), "the torch's ingredients are drawn as ghosts");

        // Picking up the cobblestone and clicking the filter slot with it limits the grid to
        // recipes that use cobblestone.
        String filtered = session(COBBLESTONE_SLOT, FILTER_SLOT, "render s1");
        assertTrue(filtered.contains("item [1 minecraft:cobblestone] @235,68 s1"), filtered);
        assertTrue(filtered.contains("item [1 minecraft:cobblestone_slab] @89,85 s1")
                && filtered.contains("item [1 minecraft:cobblestone_stairs] @110,85 s1")
                && filtered.contains("item [1 minecraft:cobblestone_wall] @131,85 s1")
                && !filtered.contains("oak_planks"), "only recipes using cobblestone");
        String cleared = session(COBBLESTONE_SLOT, FILTER_SLOT, "render s1");
        assertTrue(cleared.contains("item [1 minecraft:oak_planks] @89,85 s1")
                && !cleared.contains("@235,68"), "an empty-handed click clears the filter");
        // Escape first leaves the focused search field, and the screen still closes, so the key is
        // not kept by the field.
        assertTrue(session("click 120 70", "key escape", "render").contains("no screen is open"), "Escape leaves the search and closes");
    }
}
