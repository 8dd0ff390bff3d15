/*
 * Checks the storage anchor rules on the harness player's own inventory menu. Each click test
 * snapshots the menu with snapshotPreClick, makes a change and lets enforceAndMigratePostClick
 * decide whether it stands. The change is either a real menu click or a direct slot write. A
 * refused change is expected to leave the slots and cursor as they were. Other tests write and
 * read PlayerOverlayStorage save data, including hand-built rows, and exercise the anchor id
 * helpers on bare stacks.
 */
package com.selrerix.feature.storage;

import static com.selrerix.ServerHarness.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selrerix.ServerHarness;
import com.selrerix.feature.storage.server.PlayerOverlayStorage;
import com.selrerix.feature.storage.server.ScreenHandlerClickSnapshot;
import com.selrerix.feature.storage.server.StorageAnchorMigrationLogic;
import com.selrerix.feature.storage.server.StorageNetworkServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.junit.jupiter.api.Test;

/**
 * The anchor rules a click must keep (checked around it as the lock mixin does), the storage's save
 * data, and the anchor id helpers. In the inventory menu, main slots keep their index and hotbar
 * slot 0 is menu slot 36.
 */
class StorageAnchorRulesTest {
    /**
     * Field initialisers run in order, so the harness exists before its menu and inventory are
     * read; both belong to the same player.
     */
    private final ServerHarness harness = new ServerHarness();
    private final InventoryMenu menu = harness.player.inventoryMenu;
    private final Inventory inventory = harness.player.getInventory();

    /**
     * A slot counts as an anchor here by holding oak logs while its storage holds 20 logs in cell
     * 0.
     */
    private void anchor(int slot, int count) {
        inventory.setItem(slot, stack("minecraft:oak_log", count));
        harness.storage().setStack(slot, 0, stack("minecraft:oak_log", 20));
    }

    /** Runs the change between a snapshot and the check; true when the change stands. */
    private boolean click(Runnable change) {
        // The snapshot must be taken before the change runs, because the post-click check is given
        // it to compare against.
        ScreenHandlerClickSnapshot snapshot = StorageAnchorMigrationLogic.snapshotPreClick(menu);
        change.run();
        return StorageAnchorMigrationLogic.enforceAndMigratePostClick(harness.player, menu, snapshot);
    }

    /**
     * Prints each requested inventory index as index=stack, then the menu's cursor, so a restored
     * state can be compared as one string.
     */
    private String slots(int... indices) {
        List<String> out = new ArrayList<>();
        for (int index : indices) out.add(index + "=" + inventory.getItem(index));
        return String.join(" ", out) + " cursor=" + menu.getCarried();
    }

    @Test
    void refusesChangingAnAnchorInPlace() {
        anchor(9, 64);
        anchor(10, 32);
        // Button 1 would split the 64-log anchor, and button 0 would lift the 32-log one. Both are
        // refused, and the two slots stay whole with an empty cursor.
        assertFalse(click(() -> menu.clicked(9, 1, ContainerInput.PICKUP, harness.player)), "a split");
        assertFalse(click(() -> menu.clicked(10, 0, ContainerInput.PICKUP, harness.player)), "lifting a partial anchor");
        assertEquals("9=64 minecraft:oak_log 10=32 minecraft:oak_log cursor=empty", slots(9, 10));
    }

    @Test
    void refusesAHeldAnchorLeavingTheMainInventory() {
        anchor(9, 64);
        // Lifting the whole 64-log anchor stands. Menu slot 36 is hotbar slot 0, and dropping the
        // carried anchor there is refused, so it stays on the cursor.
        assertTrue(click(() -> menu.clicked(9, 0, ContainerInput.PICKUP, harness.player)), "lifting the full anchor");
        assertFalse(click(() -> menu.clicked(36, 0, ContainerInput.PICKUP, harness.player)), "placing it in the hotbar");
        assertEquals("0=empty 9=empty cursor=64 minecraft:oak_log", slots(0, 9));
        // Emptying the cursor while the same stack appears in two main slots is also refused, and
        // both slots are cleared again.
        assertFalse(click(() -> {
            menu.setCarried(ItemStack.EMPTY);
            inventory.setItem(20, stack("minecraft:oak_log", 64));
            inventory.setItem(21, stack("minecraft:oak_log", 64));
        }), "placing it on two slots");
        assertEquals("20=empty 21=empty cursor=64 minecraft:oak_log", slots(20, 21));
        // Placed on a single main slot, the anchor stays there, and its storage follows it from
        // slot 9 to slot 20.
        assertTrue(click(() -> menu.clicked(20, 0, ContainerInput.PICKUP, harness.player)), "placing it on one main slot");
        assertTrue(harness.storage().isOverlayNonEmpty(20) && !harness.storage().isOverlayNonEmpty(9), "the storage moved along");
    }

    @Test
    void refusesMovesThatLoseTrackOfAnAnchor() {
        anchor(9, 64);
        anchor(10, 64);
        anchor(11, 64);
        // QUICK_MOVE from a main inventory slot heads for the hotbar, so it is refused.
        assertFalse(click(() -> menu.clicked(9, 0, ContainerInput.QUICK_MOVE, harness.player)), "into the hotbar");
        // In each of the next three changes, the check cannot tell where an anchor went: three
        // vanish, one vanishes while two matching slots appear, or two vanish into one.
        assertFalse(click(() -> {
            for (int slot = 9; slot <= 11; slot++) inventory.setItem(slot, ItemStack.EMPTY);
        }), "three anchors at once");
        assertFalse(click(() -> {
            inventory.setItem(9, ItemStack.EMPTY);
            inventory.setItem(20, stack("minecraft:oak_log", 64));
            inventory.setItem(21, stack("minecraft:oak_log", 64));
        }), "two places it could have gone");
        assertFalse(click(() -> {
            inventory.setItem(9, ItemStack.EMPTY);
            inventory.setItem(10, ItemStack.EMPTY);
            inventory.setItem(20, stack("minecraft:oak_log", 64));
        }), "two anchors into one slot");
        // After all four refusals, the three anchors are back and the target slots are empty.
        assertEquals("0=empty 9=64 minecraft:oak_log 10=64 minecraft:oak_log 11=64 minecraft:oak_log 20=empty 21=empty cursor=empty",
                slots(0, 9, 10, 11, 20, 21));
    }

    @Test
    void storageSurvivesSaveDataAndReadsOnlyWhatIsThere() {
        // A round trip through TagValueOutput and TagValueInput must reproduce every main slot's
        // cells: a log in slot 9 cell 0 and cobblestone in slot 35 cell 4.
        PlayerOverlayStorage saved = new PlayerOverlayStorage();
        saved.setStack(9, 0, stack("minecraft:oak_log", 20));
        saved.setStack(35, 4, stack("minecraft:cobblestone", 3));
        TagValueOutput output = new TagValueOutput();
        saved.writeToPlayerData(output);
        PlayerOverlayStorage read = new PlayerOverlayStorage();
        read.readFromPlayerData(new TagValueInput(output.buildResult()));
        for (int slot = 9; slot <= 35; slot++) {
            // copyOverlay returns an array, which List.of spreads into a list whose text shows
            // each cell.
            assertEquals(List.of(saved.copyOverlay(slot)).toString(), List.of(read.copyOverlay(slot)).toString(), "slot " + slot);
        }

        // kept already has sugar in slot 12 cell 3 and slot 13 cell 0, so the read shows which
        // cells it leaves alone.
        PlayerOverlayStorage kept = new PlayerOverlayStorage();
        kept.setStack(12, 3, stack("minecraft:sugar", 1));
        kept.setStack(13, 0, stack("minecraft:sugar", 2));
        List<Object> rows = new ArrayList<>();
        // Slot 12's row has two entries: a present log for cell 0, and an empty map without
        // ie_present for cell 1.
        rows.add(row(12, List.of(present(stack("minecraft:oak_log", 5)), Map.of())));
        // The rows for slots 8 and 36 lie outside 9-35, and the next row has no slot at all.
        rows.add(row(8, List.of(present(stack("minecraft:oak_log", 6)))));
        rows.add(row(36, List.of(present(stack("minecraft:oak_log", 7)))));
        rows.add(Map.of("items", List.of(present(stack("minecraft:oak_log", 8)))));
        // The rows sit under selrerix_overlay_storage, then slots, as the read expects.
        kept.readFromPlayerData(new TagValueInput(Map.of("selrerix_overlay_storage", Map.of("slots", rows))));
        assertEquals("[5 minecraft:oak_log, empty, empty, 1 minecraft:sugar, empty]", List.of(kept.copyOverlay(12)).toString(),
                "a short list keeps the cells it does not reach; an entry without its flag is empty");
        assertEquals("[2 minecraft:sugar, empty, empty, empty, empty]", List.of(kept.copyOverlay(13)).toString(),
                "rows outside 9-35 and a row without its slot are skipped");
        for (int slot = 9; slot <= 35; slot++) {
            if (slot != 12 && slot != 13) assertFalse(kept.isOverlayNonEmpty(slot), "slot " + slot);
        }
    }

    /**
     * A LinkedHashMap keeps slot before items, in the order they were written.
     */
    private static Map<String, Object> row(int slot, List<Object> items) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("slot", slot);
        row.put("items", items);
        return row;
    }

    /**
     * An entry is the ie_present flag plus the stack's own fields, encoded into the same map.
     */
    private static Map<String, Object> present(ItemStack stack) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("ie_present", true);
        ItemStack.MAP_CODEC.encode(stack, entry);
        return entry;
    }

    @Test
    void anchorIdsAreCreatedOnceAndCanBeOverwritten() {
        ItemStack stack = stack("minecraft:oak_log", 64);
        // A new stack has no anchor id. ensureAnchorId creates one and returns the same id on the
        // next call, and a copy of the stack carries it.
        assertNull(StorageNetworkServer.getAnchorId(stack));
        UUID created = StorageNetworkServer.ensureAnchorId(stack);
        assertNotNull(created);
        assertEquals(created, StorageNetworkServer.ensureAnchorId(stack));
        assertEquals(created, StorageNetworkServer.getAnchorId(stack.copy()));

        UUID other = UUID.randomUUID();
        // forceSetAnchorId overwrites an existing id and returns true. On an empty stack it
        // returns false, and ensureAnchorId returns null.
        assertTrue(StorageNetworkServer.forceSetAnchorId(stack, other));
        assertEquals(other, StorageNetworkServer.getAnchorId(stack));
        assertFalse(StorageNetworkServer.forceSetAnchorId(ItemStack.EMPTY, other));
        assertNull(StorageNetworkServer.ensureAnchorId(ItemStack.EMPTY));
    }
}
