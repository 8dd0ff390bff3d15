/*
 * Handles a client request to empty a 3x3 crafting grid. register installs a receiver that hands
 * the work to the server thread. clearGrid checks that the player's open menu matches the
 * request's sync id and is a 3x3 crafting menu, and returnIngredients moves each input stack into
 * the player's inventory, leaving whatever didn't fit in its slot. An ack with the sync id,
 * request id and success flag is sent back even when the checks fail, so the client always gets an
 * answer.
 */
package com.selrerix.feature.crafting.crafting_table.server;

import com.selrerix.SelreRix;
import com.selrerix.feature.crafting.crafting_table.network.CraftingGridClearAckPayload;
import com.selrerix.feature.crafting.crafting_table.network.CraftingGridClearRequestPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractCraftingMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side receiver for crafting-table grid clear requests.
 *
 * <p>The server validates the active menu, clears only the crafting input grid,
 * returns those pieces to the player inventory, and acknowledges the request
 * with whether everything was returned.</p>
 */
public final class CraftingTableNetworkServer {

    private CraftingTableNetworkServer() {
    }

    public static void register() {
        // The receiver runs off the server thread, so the clearing is queued with server().execute
        // before it touches menus or inventories.
        ServerPlayNetworking.registerGlobalReceiver(CraftingGridClearRequestPayload.ID,
                (payload, context) -> context.server().execute(() -> clearGrid(context.player(), payload)));
    }

    private static void clearGrid(ServerPlayer player, CraftingGridClearRequestPayload payload) {
        boolean cleared = false;

        // A 2x2 grid, another menu type or a stale container id leaves cleared false and changes
        // nothing.
        if (player.containerMenu instanceof AbstractCraftingMenu menu
                && menu.containerId == payload.syncId()
                && menu.getGridWidth() == 3
                && menu.getGridHeight() == 3) {
            cleared = returnIngredients(player, menu);
        }

        ServerPlayNetworking.send(player, new CraftingGridClearAckPayload(payload.syncId(), payload.requestId(), cleared));
    }

    private static boolean returnIngredients(ServerPlayer player, AbstractCraftingMenu menu) {
        boolean allReturned = true;

        for (Slot slot : menu.getInputGridSlots()) {
            ItemStack existing = slot.getItem();
            if (existing.isEmpty()) {
                continue;
            }

            // Inventory.add shrinks the stack it is given by what it absorbs, so adding a copy and
            // writing it back leaves only the leftover in the slot: 64 planks with room for 40
            // leaves 24 in the grid and reports false.
            ItemStack remainder = existing.copy();
            player.getInventory().add(remainder);
            slot.set(remainder);

            if (!remainder.isEmpty()) {
                allReturned = false;
            }
        }

        player.getInventory().setChanged();
        // Pushes the changed slot contents to the client.
        menu.broadcastChanges();

        SelreRix.LOGGER.info("[SelreRix/CraftingTable][DEBUG] grid clear syncId={} success={}",
                menu.containerId, allReturned);

        return allReturned;
    }
}
