/*
 * Sends decoded payloads straight into the server side through ServerHarness, then checks the
 * replies in sentToClient and the stored stacks through harness.storage(). Each test fills the
 * player's inventory before it sends anything, since an open request is judged by the anchor stack
 * already in place.
 */
package com.selrerix.feature.storage;

import static com.selrerix.ServerHarness.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selrerix.ServerHarness;
import com.selrerix.feature.storage.network.StorageClickPayload;
import com.selrerix.feature.storage.network.StorageOpenPayload;
import com.selrerix.feature.storage.network.StorageSyncPayload;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

import org.junit.jupiter.api.Test;

/**
 * The storage server opens an overlay only on a full stack in main slots 9-35 of the open menu,
 * and takes cell clicks only for cells 0-4 of the open overlay.
 */
class StorageServerRulesTest {
    private static final Identifier LOG = Identifier.withDefaultNamespace("oak_log");

    private final ServerHarness harness = new ServerHarness();
    private final Inventory inventory = harness.player.getInventory();

    /** Inventory-menu slot ids: main slots keep their index, hotbar slot 0 is 36. */
    private void open(int syncId, int slotId) {
        // Clearing first means an empty sentToClient shows that this request got no reply, not an
        // earlier one.
        harness.sentToClient.clear();
        harness.send(new StorageOpenPayload(syncId, slotId, LOG));
    }

    @Test
    void opensOnlyOnAFullMainStackOfTheOpenMenu() {
        inventory.setItem(9, stack("minecraft:oak_log", 64));
        inventory.setItem(10, stack("minecraft:oak_log", 30));
        inventory.setItem(0, stack("minecraft:oak_log", 64));

        open(1, 9);
        assertTrue(harness.sentToClient.isEmpty(), "a wrong syncId");
        open(0, 10);
        assertTrue(harness.sentToClient.isEmpty(), "a partial anchor");
        // Hotbar slot 0 is menu slot 36, so this asks for a full stack and is refused only for its
        // place.
        open(0, 36);
        assertTrue(harness.sentToClient.isEmpty(), "an anchor in the hotbar");

        open(0, 9);
        StorageSyncPayload sync = harness.lastSent(StorageSyncPayload.class);
        assertTrue(sync.open());
        // For main slots the menu slot id 9 and the inventory index 9 are the same.
        assertEquals(9, sync.anchorPlayerIndex());
    }

    @Test
    void takesClicksOnlyForCellsOfTheOpenOverlay() {
        inventory.setItem(9, stack("minecraft:oak_log", 64));
        open(0, 9);
        harness.player.inventoryMenu.setCarried(stack("minecraft:oak_log", 20));

        // Cell 5 is one past the last cell and -1 one before the first; syncId 1 is not the
        // inventory menu's 0.
        harness.send(new StorageClickPayload(0, 5, false));
        harness.send(new StorageClickPayload(0, -1, false));
        harness.send(new StorageClickPayload(1, 0, false));
        assertFalse(harness.storage().isOverlayNonEmpty(9), "cells outside 0-4 and a wrong syncId change nothing");
        assertEquals(20, harness.player.inventoryMenu.getCarried().getCount());

        // Cell 4, the last valid one, takes all 20 carried logs.
        harness.send(new StorageClickPayload(0, 4, false));
        assertEquals("20 minecraft:oak_log", harness.storage().getStack(9, 4).toString());
        assertTrue(harness.player.inventoryMenu.getCarried().isEmpty());
    }

    @Test
    void syncMarksEveryMainSlotThatHoldsStoredItems() {
        inventory.setItem(9, stack("minecraft:oak_log", 64));
        harness.storage().setStack(9, 0, stack("minecraft:oak_log", 1));
        harness.storage().setStack(35, 4, stack("minecraft:cobblestone", 1));
        open(0, 9);
        // Bits count from main slot 9: 9 - 9 = 0 gives 1, and 35 - 9 = 26 gives 1 << 26. Slot 35
        // is marked for its stored cobblestone even though it holds no stack itself.
        assertEquals(1 | 1 << 26, harness.lastSent(StorageSyncPayload.class).occupiedPlayerSlotsMask());
    }
}
