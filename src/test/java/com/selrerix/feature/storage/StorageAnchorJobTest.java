package com.selrerix.feature.storage;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selrerix.Game;

import org.junit.jupiter.api.Test;

/**
 * An anchor that holds stored logs, from the start command: main slot 9 is at 160,136 in the
 * inventory screen, main slot 20 at 196,154 and hotbar slot 3 at 214,194.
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
