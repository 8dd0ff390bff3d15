/*
 * Drives one overlay session through Game.run commands and reads each outcome from the render log
 * or the inv dump, so each step builds on the inventory the step before it left.
 */
package com.selrerix.feature.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selrerix.Game;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The storage overlay from the start command: main slot 9 (at 160,136 in the inventory screen)
 * anchors it, and its first two cells are at 119-138 and 139-158 across, 111-130 down.
 */
class StorageOverlayJobTest {
    @Test
    void opensStoresReturnsRefusesDropsAndCloses() {
        Game.run("give oak_log 64 slot=9", "give oak_log 20 slot=0", "give cobblestone 5 slot=1", "give oak_log 30 slot=10",
                "open inventory");

        // 183 falls in slot 10, one 18-pixel column right of slot 9, and slot 10 holds only 30
        // logs.
        Game.run("click 183 140 right shift");
        assertEquals(List.of(), Game.lines(Game.run("render hotbar.png"), "blit"), "a partial stack opens nothing");

        Game.run("click 165 140 right shift");
        // The 102-pixel frame from 118 to 220 encloses five 20-pixel cells starting at 119. It is
        // built from the hotbar texture's left 21 columns, a 60-column middle and its right 21
        // columns (161 + 21 = 182).
        assertEquals(List.of(
                "blit minecraft:textures/gui/sprites/hud/hotbar.png @118,110 21x22 from 0,0 s1",
                "blit minecraft:textures/gui/sprites/hud/hotbar.png @139,110 60x22 from 21,0 s1",
                "blit minecraft:textures/gui/sprites/hud/hotbar.png @199,110 21x22 from 161,0 s1"),
                Game.lines(Game.run("render hotbar.png"), "blit"), "five cells above the anchor");

        Game.run("click 165 198", "click 125 120");
        String stored = Game.run("inv");
        assertTrue(stored.contains("storage 9: [20 minecraft:oak_log, empty, empty, empty, empty]"), stored);
        assertTrue(stored.contains("cursor: empty"), stored);

        Game.run("click 125 120");
        String taken = Game.run("inv");
        assertTrue(taken.contains("cursor: 20 minecraft:oak_log") && !taken.contains("storage 9"), taken);

        // Cell 1 is empty, yet the 5 cobblestone picked from hotbar slot 1 are refused.
        Game.run("click 125 120", "click 183 198", "click 145 120");
        String refused = Game.run("inv");
        assertTrue(refused.contains("cursor: 5 minecraft:cobblestone"), "another item stays on the cursor: " + refused);
        assertTrue(refused.contains("storage 9: [20 minecraft:oak_log, empty"), refused);

        Game.run("click 183 198", "move 125 120");
        assertTrue(Game.run("render tooltip").contains("tooltip \"Oak Log\""), "a cell's tooltip shows its stack");
        // Q drops one item from the hovered cell 0, so its 20 logs become 19.
        Game.run("key q");
        String dropped = Game.run("inv");
        assertTrue(dropped.contains("storage 9: [19 minecraft:oak_log") && dropped.contains("dropped: 1 minecraft:oak_log"), dropped);

        Game.run("key escape", "open inventory");
        assertEquals(4, Game.lines(Game.run("render #FF163CCF"), "fill @").size(), "the anchor's outline");
    }
}
