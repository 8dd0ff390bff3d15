/*
 * Handles a client request to fill an open brewing stand for a chosen brew, checking the mix on
 * the server and answering every request with an acknowledgement. The receiver hands work to the
 * server thread, where `place` checks that the open menu matches and `placeValidated` does the
 * transfer. Before anything moves, the inventory and the five stand slots are copied. Each failing
 * step then calls `restore`, so a rejected request leaves both as they were. On success the old
 * stand contents are in the inventory, and the stand holds up to three bottles, one ingredient
 * and, if needed, one blaze powder.
 */
package com.selrerix.feature.crafting.brewing_stand.server;

import com.selrerix.SelreRix;
import com.selrerix.feature.crafting.brewing_stand.network.BrewingGuidePlaceAckPayload;
import com.selrerix.feature.crafting.brewing_stand.network.BrewingGuidePlaceRequestPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;

public final class BrewingGuideNetworkServer {
    /**
     * Slots 0 to 4 of the stand menu; also the number of stand slots copied before a placement and
     * written back on rollback.
     */
    private static final int BREWING_SLOT_COUNT = 5;

    private BrewingGuideNetworkServer() {
    }

    public static void register() {
        // Packet handlers are not run on the server thread, so `execute` defers the work there
        // before any menu or inventory is touched.
        ServerPlayNetworking.registerGlobalReceiver(BrewingGuidePlaceRequestPayload.ID, (payload, context) ->
                context.server().execute(() -> place(context.player(), payload)));
    }

    private static void place(ServerPlayer player, BrewingGuidePlaceRequestPayload payload) {
        // Short-circuit order matters: validation and its inventory changes run only when the open
        // menu is a brewing stand whose `containerId` equals the request's `syncId`. A stale
        // request for a closed or different menu fails without side effects, yet is still
        // acknowledged.
        boolean placed = player.containerMenu instanceof BrewingStandMenu menu
                && menu.containerId == payload.syncId()
                && placeValidated(player, menu, payload);
        ServerPlayNetworking.send(player, new BrewingGuidePlaceAckPayload(payload.syncId(), payload.requestId(), placed));
    }

    private static boolean placeValidated(ServerPlayer player, BrewingStandMenu menu, BrewingGuidePlaceRequestPayload payload) {
        // Each stack is reduced to a count-one copy so later comparisons ignore stack size; a null
        // or empty field turns into EMPTY and the request is rejected.
        ItemStack input = one(payload.input());
        ItemStack ingredient = one(payload.ingredient());
        ItemStack requestedOutput = one(payload.output());
        if (input.isEmpty() || ingredient.isEmpty() || requestedOutput.isEmpty()) {
            return false;
        }

        PotionBrewing brewing = player.level().potionBrewing();
        if (!brewing.hasMix(input, ingredient)) {
            return false;
        }
        // `mix` takes the ingredient first and the input second, the reverse of `hasMix`. Its
        // result must equal the requested output in item and components, so a request naming an
        // output the mix does not produce fails.
        ItemStack actualOutput = brewing.mix(ingredient, input);
        if (!ItemStack.isSameItemSameComponents(actualOutput, requestedOutput)) {
            return false;
        }

        Inventory inventory = player.getInventory();
        // Taken before any slot changes, because every later failure rolls back to these copies.
        List<ItemStack> inventoryBefore = snapshotInventory(inventory);
        ItemStack[] standBefore = new ItemStack[BREWING_SLOT_COUNT];
        for (int i = 0; i < BREWING_SLOT_COUNT; i++) {
            standBefore[i] = menu.getSlot(i).getItem().copy();
        }

        // The stand is emptied into the inventory first so the slots are free to refill. If room
        // runs out partway, the slots already moved are put back by `restore`.
        if (!returnStandContents(inventory, menu)) {
            restore(inventory, inventoryBefore, menu, standBefore);
            return false;
        }

        // Counted after the stand was emptied, so bottles and powder that were just in the stand
        // count as available.
        int bottleCount = countMatching(inventory, input);
        boolean hasIngredient = countMatching(inventory, ingredient) > 0;
        // A blaze powder is only required when the stand has no fuel left. For example, fuel 0
        // needs one powder in the inventory, while fuel 5 skips that check and leaves slot 4
        // alone.
        boolean needsFuelItem = menu.getFuel() <= 0;
        boolean hasFuel = !needsFuelItem || countMatching(inventory, new ItemStack(Items.BLAZE_POWDER)) > 0;
        if (bottleCount <= 0 || !hasIngredient || !hasFuel) {
            restore(inventory, inventoryBefore, menu, standBefore);
            return false;
        }

        // Slots 0-2 hold bottles, 3 the ingredient, 4 the fuel.
        int bottlesToPlace = Math.min(3, bottleCount);
        for (int slot = 0; slot < bottlesToPlace; slot++) {
            ItemStack taken = takeOneMatching(inventory, input);
            // Counts were checked above, but an empty take still rolls everything back rather than
            // leaving a partial fill.
            if (taken.isEmpty()) {
                restore(inventory, inventoryBefore, menu, standBefore);
                return false;
            }
            menu.getSlot(slot).set(taken);
        }

        ItemStack takenIngredient = takeOneMatching(inventory, ingredient);
        if (takenIngredient.isEmpty()) {
            restore(inventory, inventoryBefore, menu, standBefore);
            return false;
        }
        menu.getSlot(3).set(takenIngredient);
        if (needsFuelItem) {
            ItemStack fuel = takeOneMatching(inventory, new ItemStack(Items.BLAZE_POWDER));
            if (fuel.isEmpty()) {
                restore(inventory, inventoryBefore, menu, standBefore);
                return false;
            }
            menu.getSlot(4).set(fuel);
        }

        // Marks the inventory dirty and pushes the new slot contents to the client.
        inventory.setChanged();
        menu.broadcastChanges();
        SelreRix.LOGGER.info(
                "[SelreRix/BrewingGuide][DEBUG] placed {} bottle(s), input={}, ingredient={}, output={}",
                bottlesToPlace,
                input.getHoverName().getString(),
                ingredient.getHoverName().getString(),
                requestedOutput.getHoverName().getString());
        return true;
    }

    /**
     * Returns a count-one copy, leaving the caller's stack unchanged; null or empty input gives
     * EMPTY.
     */
    private static ItemStack one(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack copy = stack.copy();
        copy.setCount(1);
        return copy;
    }

    private static List<ItemStack> snapshotInventory(Inventory inventory) {
        List<ItemStack> snapshot = new ArrayList<>(inventory.getContainerSize());
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            snapshot.add(inventory.getItem(i).copy());
        }
        return snapshot;
    }

    /**
     * add shrinks the copy by what it stores, so a leftover means no room. A slot is cleared only
     * after its whole stack fits. Slots already moved stay moved, and the caller restores them.
     */
    private static boolean returnStandContents(Inventory inventory, BrewingStandMenu menu) {
        for (int i = 0; i < BREWING_SLOT_COUNT; i++) {
            ItemStack existing = menu.getSlot(i).getItem();
            if (existing.isEmpty()) {
                continue;
            }
            ItemStack remainder = existing.copy();
            inventory.add(remainder);
            if (!remainder.isEmpty()) {
                return false;
            }
            menu.getSlot(i).set(ItemStack.EMPTY);
        }
        return true;
    }

    /**
     * Sums counts over every inventory slot whose item and components match `wanted`; the count of
     * `wanted` itself is ignored.
     */
    private static int countMatching(Inventory inventory, ItemStack wanted) {
        int count = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (ItemStack.isSameItemSameComponents(stack, wanted)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Removes one item from the first matching slot in index order, and returns EMPTY when nothing
     * matches.
     */
    private static ItemStack takeOneMatching(Inventory inventory, ItemStack wanted) {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (ItemStack.isSameItemSameComponents(stack, wanted)) {
                ItemStack removed = inventory.removeItem(i, 1);
                if (!removed.isEmpty()) {
                    removed.setCount(1);
                    return removed;
                }
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Writes copies of the snapshots back into the inventory, up to the smaller of the two sizes,
     * and into all five stand slots, then syncs both to the client.
     */
    private static void restore(Inventory inventory, List<ItemStack> inventoryBefore, BrewingStandMenu menu, ItemStack[] standBefore) {
        int count = Math.min(inventory.getContainerSize(), inventoryBefore.size());
        for (int i = 0; i < count; i++) {
            inventory.setItem(i, inventoryBefore.get(i).copy());
        }
        for (int i = 0; i < BREWING_SLOT_COUNT; i++) {
            menu.getSlot(i).set(standBefore[i].copy());
        }
        inventory.setChanged();
        menu.broadcastChanges();
    }
}
