package com.selrerix.feature.sorting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selrerix.Game;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Middle-click sorting as a player meets it, through the start command's typed commands: the cycle
 * A-Z, type order, first layout in a chest, the main inventory alone, the cycle reset by a move by
 * hand, the creative inventory, the config file's defaults and auto-sort on open.
 */
class SortingJobTest {
    private static final String CHEST_FIRST = "  menu slot 2: 20 minecraft:oak_planks\n  menu slot 5: 30 minecraft:cobblestone\n"
            + "  menu slot 9: 40 minecraft:oak_log\n  menu slot 13: 5 minecraft:stone_stairs\n"
            + "  menu slot 20: 30 minecraft:oak_log\n  menu slot 24: 3 minecraft:oak_slab\n";

    /** The server's `inv` with the player inventory's lines, the empty cursor and the open chest. */
    private static String inv(String inventory, String chest) {
        return "inventory (server):\n" + inventory + "cursor: empty\nmenu: ChestMenu 1\n" + chest;
    }

    @Test
    void middleClicksCycleEachAreaAndAMoveByHandResetsIt() throws Exception {
        String mainFirst = "  12: 5 minecraft:stone_stairs\n  20: 10 minecraft:oak_log\n  30: 7 minecraft:cobblestone\n";
        Game.run("give oak_planks 3 slot=2", "give stone_stairs 5 slot=12", "give oak_log 10 slot=20", "give cobblestone 7 slot=30",
                "open chest", "set 2 oak_planks 20", "set 5 cobblestone 30", "set 9 oak_log 40", "set 13 stone_stairs 5",
                "set 20 oak_log 30", "set 24 oak_slab 3");
        String hotbar = "  2: 3 minecraft:oak_planks\n";

        // Middle clicks over chest slot 0: A-Z with the logs merged, then type order, then the first layout.
        assertEquals("click 165,74 button 2\n", Game.run("click 165 74 middle"));
        assertEquals(inv(hotbar + mainFirst, "  menu slot 0: 30 minecraft:cobblestone\n  menu slot 1: 64 minecraft:oak_log\n"
                + "  menu slot 2: 6 minecraft:oak_log\n  menu slot 3: 20 minecraft:oak_planks\n  menu slot 4: 3 minecraft:oak_slab\n"
                + "  menu slot 5: 5 minecraft:stone_stairs\n"), Game.run("inv"));
        assertTrue(Game.run("render text").contains("text \"Sorted A-Z\" @210,6"), "the status is drawn centred at the top");
        Game.run("click 165 74 middle");
        assertEquals(inv(hotbar + mainFirst, "  menu slot 0: 64 minecraft:oak_log\n  menu slot 1: 6 minecraft:oak_log\n"
                + "  menu slot 2: 20 minecraft:oak_planks\n  menu slot 3: 3 minecraft:oak_slab\n  menu slot 4: 5 minecraft:stone_stairs\n"
                + "  menu slot 5: 30 minecraft:cobblestone\n"), Game.run("inv"));
        assertTrue(Game.run("render text").contains("text \"Sorted by Type\""));
        Game.run("click 165 74 middle");
        assertEquals(inv(hotbar + mainFirst, CHEST_FIRST), Game.run("inv"));
        assertTrue(Game.run("render text").contains("text \"Original Layout\""));

        // Over the main inventory only the main inventory is sorted.
        Game.run("click 165 141 middle");
        String mainAz = "  9: 7 minecraft:cobblestone\n  10: 10 minecraft:oak_log\n  11: 5 minecraft:stone_stairs\n";
        assertEquals(inv(hotbar + mainAz, CHEST_FIRST), Game.run("inv"));

        // Moving the cobblestone by hand (after the sort's own changes have settled) makes the next click A-Z again, not type order.
        Game.run("wait 700", "click 165 141", "click 219 141");
        assertTrue(Game.run("render text").contains("text \"Baseline reset\""));
        Game.run("click 165 141 middle");
        assertEquals(inv(hotbar + mainAz, CHEST_FIRST), Game.run("inv"));
        assertTrue(Game.run("render text").contains("text \"Sorted A-Z\""));

        // A shift-click moves the cobblestone into the chest without the cursor: the cycle resets too.
        Game.run("wait 700", "click 165 141 shift");
        assertTrue(Game.run("render text").contains("text \"Baseline reset\""));
        Game.run("click 165 141 middle");
        assertTrue(Game.run("render text").contains("text \"Sorted A-Z\""));

        // The creative inventory sorts the main inventory through creative-slot packets.
        Game.run("close", "give oak_planks 5 slot=35", "open creative");
        assertTrue(Game.run("render slot").contains("slot 26 inventory[35] @295,157 5 minecraft:oak_planks"));
        Game.run("click 155 125 middle");
        assertEquals("inventory (server):\n" + hotbar + "  9: 10 minecraft:oak_log\n"
                + "  10: 5 minecraft:oak_planks\n  11: 5 minecraft:stone_stairs\ncursor: empty\nmenu: InventoryMenu 0\n", Game.run("inv"));
        assertTrue(Game.run("render text").contains("text \"Sorted A-Z\""));

        // The game folder had no config file: it was written with the defaults.
        String config = Files.readString(Game.gameDir().resolve("config/selrerix.properties"));
        for (String line : new String[] {"autoSortOnOpen=false", "autoSortOnClose=false", "autoSortPlayerInventory=true",
                "autoSortHotbar=false", "autoSortContainers=true", "autoSortMode=TYPE"}) {
            assertTrue(config.contains(line + "\n"), line);
        }
    }

    @Test
    void autoSortOnOpenAndOnCloseFollowTheConfig() throws Exception {
        Path dir = Game.newGameDir();
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/selrerix.properties"), "autoSortOnOpen=true\n");
        String out = Game.runProcess(dir, "give stone_stairs 5 slot=12", "give oak_log 10 slot=20", "open chest",
                "set 2 oak_planks 20", "set 5 cobblestone 30", "set 9 oak_log 40", "set 20 oak_log 30", "close",
                "open chest", "inv", "render text", "quit");
        assertTrue(out.contains("inventory (server):\n  9: 10 minecraft:oak_log\n  10: 5 minecraft:stone_stairs\ncursor: empty\n"
                + "menu: ChestMenu 2\n  menu slot 0: 64 minecraft:oak_log\n  menu slot 1: 6 minecraft:oak_log\n"
                + "  menu slot 2: 20 minecraft:oak_planks\n  menu slot 3: 30 minecraft:cobblestone\n> "), out);
        assertTrue(out.contains("text \"Auto-sort (open): Type\""), out);

        Path closing = Game.newGameDir();
        Files.createDirectories(closing.resolve("config"));
        Files.writeString(closing.resolve("config/selrerix.properties"), "autoSortOnClose=true\n");
        String closed = Game.runProcess(closing, "open chest", "set 2 cobblestone 5", "set 9 oak_log 40", "key escape",
                "open chest", "inv", "quit");
        assertTrue(closed.contains("menu: ChestMenu 2\n  menu slot 0: 40 minecraft:oak_log\n  menu slot 1: 5 minecraft:cobblestone\n> "),
                "closing sorted the chest: " + closed);
    }
}
