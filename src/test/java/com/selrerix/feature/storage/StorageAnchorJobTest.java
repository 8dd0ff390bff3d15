package com.selrerix.feature.storage;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selrerix.Game;

import org.junit.jupiter.api.Test;

/**
 * An anchor that holds stored logs, from the start command: main slot 9 is at 160,136 in the
 * inventory screen, main slot 20 at 196,154, hotbar slot 1 at 178,194 and hotbar slot 3 at 214,194.
 */
class StorageAnchorJobTest {
    private static void assertInv(String expected) {
        String inv = Game.run("inv");
        assertTrue(inv.contains(expected), inv);
    }

    @Test
    void theStorageStaysWithItsStackAndThePlayer() {
        Game.run("give oak_log 64 slot=9", "give oak_log 20 slot=0", "open inventory",
                "click 165 140 right shift", "click 165 198", "click 125 120", "key escape", "open inventory");
        assertInv("storage 9: [20 minecraft:oak_log, empty, empty, empty, empty]");

        // A click outside the window does not throw the carried anchor; it still throws a plain stack.
        Game.run("click 165 140", "click 20 20");
        String outside = Game.run("inv");
        assertTrue(outside.contains("cursor: 64 minecraft:oak_log") && !outside.contains("dropped"), outside);
        Game.run("give stick 1 slot=2", "click 165 140", "click 201 198", "click 20 20");
        assertInv("9: 64 minecraft:oak_log\ncursor: empty\nmenu: InventoryMenu 0\nstorage 9: [20 minecraft:oak_log, empty, empty, empty, empty]\ndropped: 1 minecraft:stick");

        // Another anchor of the same item (main slot 10, at 178,136) is refused by slot 9's cells
        // and stays on the cursor; put back, it opens its own storage, which is then emptied and the
        // stack moved to hotbar slot 4.
        Game.run("give oak_log 64 slot=10", "give oak_log 5 slot=1", "click 183 140 right shift", "click 183 198", "click 143 120",
                "key escape", "open inventory", "click 165 140 right shift", "click 183 140", "click 143 120");
        assertInv("9: 64 minecraft:oak_log\ncursor: 64 minecraft:oak_log\nmenu: InventoryMenu 0\n"
                + "storage 9: [20 minecraft:oak_log, empty, empty, empty, empty]\nstorage 10: [5 minecraft:oak_log, empty");
        Game.run("click 183 140", "key escape", "open inventory", "click 183 140 right shift");
        assertTrue(Game.run("render item").contains("item [5 minecraft:oak_log] @140,113 s1"), "slot 10 opens its own storage");
        Game.run("click 143 120", "click 183 198", "key escape", "open inventory", "click 183 140", "click 237 198");
        assertInv("4: 64 minecraft:oak_log\n  9: 64 minecraft:oak_log\ncursor: empty\nmenu: InventoryMenu 0\n"
                + "storage 9: [20 minecraft:oak_log, empty, empty, empty, empty]\ndropped");

        // While the anchor is carried, shift-clicking another anchor (cobblestone in main slot 11, at
        // 196,136) out of the main inventory is refused, so its storage keeps its stack.
        String carried = Game.runProcess(Game.newGameDir(), "give oak_log 64 slot=9", "give oak_log 20 slot=0",
                "give cobblestone 64 slot=11", "give cobblestone 5 slot=1", "open inventory", "click 165 140 right shift",
                "click 165 198", "click 125 120", "click 201 140 right shift", "click 183 198", "click 161 120",
                "click 165 140", "click 201 140 shift", "inv", "quit");
        assertTrue(carried.contains("  11: 64 minecraft:cobblestone\ncursor: 64 minecraft:oak_log\n"), carried);

        Game.run("move 165 140", "key q");
        assertInv("9: 64 minecraft:oak_log");
        Game.run("click 165 140 right");
        assertInv("9: 64 minecraft:oak_log\ncursor: empty");

        Game.run("click 165 140", "click 201 158");
        assertInv("20: 64 minecraft:oak_log\ncursor: empty\nmenu: InventoryMenu 0\nstorage 20: [20 minecraft:oak_log, empty");
        Game.run("click 201 158 right shift");
        assertTrue(Game.run("render item").contains("item [20 minecraft:oak_log] @158,131"), "the overlay opens from slot 20");

        Game.run("key escape", "open inventory", "click 201 158", "click 219 198");
        assertInv("cursor: 64 minecraft:oak_log");
        Game.run("key escape");
        assertInv("20: 64 minecraft:oak_log\ncursor: empty");

        Game.run("save player.json", "respawn");
        assertInv("storage 20: [20 minecraft:oak_log, empty");
        String restarted = Game.runProcess(Game.gameDir(), "load player.json", "inv", "quit");
        assertTrue(restarted.contains("20: 64 minecraft:oak_log\ncursor: empty\nmenu: InventoryMenu 0\nstorage 20: [20 minecraft:oak_log, empty"), restarted);
    }
}
