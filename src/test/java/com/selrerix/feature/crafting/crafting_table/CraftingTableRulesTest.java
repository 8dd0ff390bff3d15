/*
 * Checks four rules of placing a recipe, using a fresh ServerHarness whose player opens menus and
 * receives payloads through send. The grid-clear test reads the server's reply with lastSent. The
 * token test sends a named-placement payload and then calls the server's consume directly. The
 * pending-request and name-context tests call their classes directly, without server traffic. The
 * name context is reached through static methods, so its test brings the depth back to zero at the
 * end of each part.
 */
package com.selrerix.feature.crafting.crafting_table;

import static com.selrerix.ServerHarness.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selrerix.ServerHarness;
import com.selrerix.feature.crafting.crafting_table.client.PendingRecipePlacement;
import com.selrerix.feature.crafting.crafting_table.network.CraftingGridClearAckPayload;
import com.selrerix.feature.crafting.crafting_table.network.CraftingGridClearRequestPayload;
import com.selrerix.feature.crafting.crafting_table.network.NamedRecipePlacementPayload;
import com.selrerix.feature.crafting.crafting_table.server.NamedRecipePlacementServer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * The rules behind placing a recipe from the browser: the server's grid clear and its ack, the
 * client's pending request, the single-use named-placement token and the name context's nesting.
 */
class CraftingTableRulesTest {
    /**
     * JUnit creates a new test instance for each test method by default, so each test gets its own
     * harness and player.
     */
    private final ServerHarness harness = new ServerHarness();

    /**
     * The opened menu is read back from containerMenu. Calling this again replaces the open menu,
     * which the token test uses to retire the first menu's token.
     */
    private CraftingMenu openCraftingTable() {
        harness.player.openMenu(CraftingMenu::new, "crafting");
        return (CraftingMenu) harness.player.containerMenu;
    }

    @Test
    void clearIsRefusedForAnotherMenuOrWithoutRoom() {
        CraftingMenu menu = openCraftingTable();
        int id = menu.containerId;
        // A log in the input grid gives each clear attempt something to move, so a refused clear
        // shows as the log still at index 4.
        menu.getInputGridSlots().get(4).set(stack("minecraft:oak_log", 1));

        // The request names container id + 1, which is not the open menu. The ack repeats that id
        // and request number 7, and carries false.
        harness.send(new CraftingGridClearRequestPayload(id + 1, 7));
        assertEquals(new CraftingGridClearAckPayload(id + 1, 7, false), harness.lastSent(CraftingGridClearAckPayload.class));
        assertEquals("1 minecraft:oak_log", menu.getInputGridSlots().get(4).getItem().toString(), "the grid is kept");

        // With no room the ack refuses the clear and the log stays in the grid, and only there.
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) harness.player.getInventory().setItem(i, stack("minecraft:cobblestone", 64));
        // Every one of the Inventory.INVENTORY_SIZE slots now holds 64 cobblestone, so the log has
        // nowhere to go. Request 8 names the real menu and is still refused.
        harness.send(new CraftingGridClearRequestPayload(id, 8));
        assertEquals(new CraftingGridClearAckPayload(id, 8, false), harness.lastSent(CraftingGridClearAckPayload.class));
        assertEquals("1 minecraft:oak_log", menu.getInputGridSlots().get(4).getItem().toString());
        // A refused clear must not fall back to dropping the log, so the level's item list stays
        // empty.
        assertTrue(harness.player.level().items.isEmpty(), "nothing is dropped in the world");
    }

    @Test
    void anAckIsTakenOnlyOnceAndOnlyForTheLatestRequest() {
        PendingRecipePlacement<String> pending = new PendingRecipePlacement<>();
        pending.begin(3, 1, "oak_planks", false);
        // A second begin for menu 3 replaces the first request, so only request 2 can still be
        // matched.
        pending.begin(3, 2, "stick", true);
        assertNull(pending.consume(3, 1), "an ack for a replaced request");
        assertNull(pending.consume(4, 2), "an ack for another menu");
        // A consume matches only when both the container id and the request number agree. It then
        // returns the whole request, recipe and flag included, and clears it, so the repeat gets
        // null.
        assertEquals(new PendingRecipePlacement.Request<>(3, 2, "stick", true), pending.consume(3, 2));
        assertNull(pending.consume(3, 2), "the same ack again");
    }

    @Test
    void namedPlacementTokenIsSingleUseForItsMenuWithinFiveSeconds() throws InterruptedException {
        int id = openCraftingTable().containerId;

        harness.send(new NamedRecipePlacementPayload(id));
        // The token is bound to the menu id it was sent for. Consuming it with id + 1 fails and
        // also discards it, so the right id then fails too.
        assertFalse(NamedRecipePlacementServer.consume(harness.player, id + 1), "another syncId");
        assertFalse(NamedRecipePlacementServer.consume(harness.player, id), "a mismatch discards the token");

        harness.send(new NamedRecipePlacementPayload(id));
        assertTrue(NamedRecipePlacementServer.consume(harness.player, id));
        assertFalse(NamedRecipePlacementServer.consume(harness.player, id), "used twice");

        harness.send(new NamedRecipePlacementPayload(id));
        // Opening a new crafting table retires the token sent for the old menu.
        int reopened = openCraftingTable().containerId;
        assertFalse(NamedRecipePlacementServer.consume(harness.player, id), "the menu has been replaced");

        harness.send(new NamedRecipePlacementPayload(reopened));
        // Sleeping 5.1 seconds passes the five-second lifetime named by the test, so this test
        // takes over five seconds.
        Thread.sleep(5_100);
        assertFalse(NamedRecipePlacementServer.consume(harness.player, reopened), "expired");
    }

    @Test
    void nameContextNestsAndNeverGoesBelowZero() {
        ItemStack renamed = stack("minecraft:oak_log", 1);
        renamed.set(DataComponents.CUSTOM_NAME, Component.literal("Heirloom"));
        assertFalse(RecipePlacementNameContext.retryWithoutCustomName(renamed), "outside a placement");

        RecipePlacementNameContext.enter();
        RecipePlacementNameContext.enter();
        // Depth is counted: two enters and one exit leave the context active. A retry is offered
        // only for a stack carrying CUSTOM_NAME.
        RecipePlacementNameContext.exit();
        assertTrue(RecipePlacementNameContext.retryWithoutCustomName(renamed), "still inside the outer placement");
        assertFalse(RecipePlacementNameContext.retryWithoutCustomName(stack("minecraft:oak_log", 1)), "only a named stack");
        RecipePlacementNameContext.exit();
        assertFalse(RecipePlacementNameContext.active());

        // An exit at depth zero is ignored rather than going negative, so a single enter
        // afterwards makes the context active again.
        RecipePlacementNameContext.exit();
        RecipePlacementNameContext.enter();
        assertTrue(RecipePlacementNameContext.active(), "an extra exit left the depth at zero");
        RecipePlacementNameContext.exit();
        assertFalse(RecipePlacementNameContext.active());
    }
}
