package com.selrerix.feature.sorting;

import com.selrerix.SelreRix;
import com.selrerix.feature.sorting.network.ApplySortLayoutPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Applies a desired target layout.
 *
 * <p>Outside creative mode the layout is sent to the server as an {@link ApplySortLayoutPayload};
 * in the creative inventory it is set directly.</p>
 */
public final class SlotClickApplier {

    private SlotClickApplier() {
    }

    /**
     * Applies target layout for the given slots/desired stacks.
     */
    public static void apply(
            AbstractContainerScreen<?> screen,
            List<Slot> targetSlots,
            List<ItemStack> desired
    ) {

        var client = net.minecraft.client.Minecraft.getInstance();
        if (client.player == null || client.gameMode == null) {
            return;
        }

        var handler = screen.getMenu();

        // Safety guard: if the user is currently holding a stack, do nothing.
        if (!handler.getCarried().isEmpty()) {
            return;
        }

        // Extra entries in the longer list are ignored, and empty input does nothing.
        int size = Math.min(targetSlots.size(), desired.size());
        if (size <= 0) {
            return;
        }

        // The creative inventory skips the layout packet and writes its slots directly.
        if (screen instanceof net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen) {
            applyCreative(client, targetSlots, desired, size);
            return;
        }

        // Nothing is sent when the server has not registered a receiver for this payload.
        if (!ClientPlayNetworking.canSend(ApplySortLayoutPayload.ID)) {
            SelreRix.LOGGER.warn("[{}][DEBUG] Cannot send ApplySortLayoutPayload (server missing receiver?)", "selrerix");
            return;
        }

        int[] slotIds = new int[size];
        ItemStack[] stacks = new ItemStack[size];
        for (int i = 0; i < size; i++) {
            Slot slot = targetSlots.get(i);
            ItemStack want = desired.get(i);
            // The menu slot number is sent here, not the container slot index that the creative
            // path uses.
            slotIds[i] = slot.index;
            stacks[i] = want;
        }

        SelreRix.LOGGER.info("[{}][DEBUG] Sending ApplySortLayoutPayload (syncId={}, slots={})",
                "selrerix",
                handler.containerId,
                size);

        // The arrays are paired by position: slotIds[i] is meant to receive stacks[i].
        ClientPlayNetworking.send(new ApplySortLayoutPayload(handler.containerId, slotIds, stacks));
    }

    /**
     * Applies a sorted layout in the creative inventory side without relying on repeated clicks.
     */
    private static void applyCreative(
            net.minecraft.client.Minecraft client,
            List<Slot> targetSlots,
            List<ItemStack> desired,
            int size
    ) {
        var player = client.player;
        if (player == null || client.gameMode == null) {
            return;
        }

        var inv = player.getInventory();

        for (int i = 0; i < size; i++) {
            Slot slot = targetSlots.get(i);
            ItemStack want = desired.get(i);

            // The creative path works with the slot's index inside its own container. Negative
            // indices are skipped.
            int rawIndex = slot.getContainerSlot();
            if (rawIndex < 0) {
                continue;
            }

            int invIndex = mapCreativePlayerInventoryIndex(rawIndex);
            // Indices that fall outside the player inventory after mapping are logged and skipped.
            if (invIndex < 0 || invIndex >= inv.getContainerSize()) {
                SelreRix.LOGGER.warn(
                        "[{}][DEBUG] Creative apply: skipping unmappable slot (rawIndex={}, mappedIndex={}, invSize={})",
                        "selrerix",
                        rawIndex,
                        invIndex,
                        inv.getContainerSize()
                );
                continue;
            }

            // A null entry clears the slot. Other stacks are copied, so the caller's list objects
            // do not end up in the inventory.
            ItemStack toSet = (want == null) ? ItemStack.EMPTY : want.copy();

            // Update the local inventory immediately.
            inv.setItem(invIndex, toSet);

            // Tell the server about the creative slot change by its inventory-menu slot: the raw
            // index, except a hotbar slot's 0-8, which the inventory menu holds at 36-44.
            client.gameMode.handleCreativeModeItemAdd(toSet, rawIndex <= 8 ? rawIndex + 36 : rawIndex);
            SelreRix.LOGGER.info("[{}][DEBUG] Creative apply: rawIndex={} mappedIndex={} stack={}",
                    "selrerix",
                    rawIndex,
                    invIndex,
                    toSet.getItem().toString());
        }

        inv.setChanged();
        SelreRix.LOGGER.info("[{}][DEBUG] Applied creative sorted layout (slots={})",
                "selrerix",
                size);
    }

    private static int mapCreativePlayerInventoryIndex(int rawIndex) {
        // 36..44 map to hotbar slots 0..8; everything else is returned unchanged.

        if (rawIndex >= 36 && rawIndex <= 44) {
            // For example, raw index 40 becomes hotbar slot 4, while raw index 12 stays 12.
            return rawIndex - 36;
        }

        return rawIndex;
    }
}
