/*
 * Each test opens a brewing stand through openStand with a fixed inventory and stand content, then
 * sends place requests through the harness. state() writes the inventory, all five stand slots and
 * the dropped-item count as one string. assertRefused compares that string before and after a
 * request, and also checks that the ack carries the request id and placed=false. This way every
 * refusal proves that nothing moved, nothing was dropped and the answer matched the request.
 */
package com.selrerix.feature.crafting.brewing_stand;

import static com.selrerix.ServerHarness.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selrerix.ServerHarness;
import com.selrerix.feature.crafting.brewing_stand.network.BrewingGuidePlaceAckPayload;
import com.selrerix.feature.crafting.brewing_stand.network.BrewingGuidePlaceRequestPayload;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;

import org.junit.jupiter.api.Test;

/**
 * The server places a brew only for the open stand, for a mix its own PotionBrewing knows with the
 * output it would brew, and only with a bottle, the ingredient and fuel at hand; a refusal puts
 * inventory and stand back as they were and answers placed=false.
 */
class BrewingGuideServerRulesTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a new server, player and
     * level, and starts with an empty inventory.
     */
    private final ServerHarness harness = new ServerHarness();
    private final ServerLevel level = harness.player.level();
    private final Inventory inventory = harness.player.getInventory();

    /**
     * The potion kind is looked up by its id in the potion registry, so potion("awkward") is a
     * potion item with minecraft:awkward contents.
     */
    private static ItemStack potion(String id) {
        return PotionContents.createItemStack(Items.POTION,
                BuiltInRegistries.POTION.getHolder(Identifier.parse("minecraft:" + id)));
    }

    /** Three awkward potions, two sugar and a blaze powder; the stand holds a thick potion and a redstone. */
    private BrewingStandMenu openStand() {
        // The stand is not empty on purpose: its thick potion in slot 0 and redstone in slot 3
        // must go back into the inventory before a brew is placed, and the full-inventory case
        // depends on this.
        for (int i = 0; i < 3; i++) inventory.setItem(i, potion("awkward"));
        inventory.setItem(3, stack("minecraft:sugar", 2));
        inventory.setItem(4, stack("minecraft:blaze_powder", 1));
        level.brewingStand.setItem(0, potion("thick"));
        level.brewingStand.setItem(3, stack("minecraft:redstone", 1));
        // The menu opens on the level's single stand and its data, so changes to
        // level.brewingStandData, such as the fuel in the second test, reach this menu.
        harness.player.openMenu((id, inv) -> new BrewingStandMenu(id, inv, level.brewingStand, level.brewingStandData), "brewing");
        return (BrewingStandMenu) harness.player.containerMenu;
    }

    private String state() {
        StringBuilder text = new StringBuilder("inventory");
        // Only occupied inventory slots are listed, so the string stays short and any item that
        // moves in or out still changes it.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (!inventory.getItem(i).isEmpty()) text.append(' ').append(i).append('=').append(inventory.getItem(i));
        }
        text.append(" | stand");
        // All five stand slots are written, empty ones too, so a change in any slot shows up.
        for (int i = 0; i < 5; i++) text.append(' ').append(i).append('=').append(level.brewingStand.getItem(i));
        return text.append(" | dropped ").append(level.items.size()).toString();
    }

    private void assertRefused(int syncId, ItemStack input, ItemStack ingredient, ItemStack output, String before, String why) {
        // The fixed request id 7 is checked in the ack, so the test proves the server echoes the
        // id of the request it refused.
        harness.send(new BrewingGuidePlaceRequestPayload(syncId, 7, input, ingredient, output));
        BrewingGuidePlaceAckPayload ack = harness.lastSent(BrewingGuidePlaceAckPayload.class);
        assertEquals(7, ack.requestId(), why);
        assertFalse(ack.placed(), why);
        assertEquals(before, state(), why);
    }

    @Test
    void refusalsLeaveInventoryAndStandAsTheyWere() {
        int id = openStand().containerId;
        ItemStack sugar = stack("minecraft:sugar", 1);
        String before = state();

        // id + 1 names a menu that is not open, so the request is refused before any mix is
        // checked.
        assertRefused(id + 1, potion("awkward"), sugar, potion("swiftness"), before, "a wrong syncId");
        assertRefused(id, potion("awkward"), stack("minecraft:redstone", 1), potion("long_swiftness"), before, "a mix that does not exist");
        assertRefused(id, potion("awkward"), sugar, potion("strong_swiftness"), before, "an output that differs from the mix");
        assertRefused(id, potion("water"), sugar, potion("mundane"), before, "no water bottle");

        // Taking the blaze powder away changes the baseline, so before is taken again.
        inventory.setItem(4, ItemStack.EMPTY);
        before = state();
        assertRefused(id, potion("awkward"), sugar, potion("swiftness"), before, "no blaze powder and no fuel");

        inventory.setItem(4, stack("minecraft:blaze_powder", 1));
        // Cobblestone fills slots 5 to 35, 31 slots in all, and slots 0 to 4 are already taken, so
        // no slot in 0 to 35 is free. The stand's thick potion has nowhere to go, and "dropped 0"
        // in the state proves it was not thrown out either.
        for (int i = 5; i < 36; i++) inventory.setItem(i, stack("minecraft:cobblestone", 64));
        before = state();
        assertRefused(id, potion("awkward"), sugar, potion("swiftness"), before,
                "the stand's thick potion finds no room in a full inventory, and none is dropped");
    }

    @Test
    void aStandWithFuelLeftTakesNoBlazePowder() {
        BrewingStandMenu menu = openStand();
        // Index 0 of the stand data is set to 20, so the stand already has fuel left for this
        // test.
        level.brewingStandData[0] = 20;

        harness.send(new BrewingGuidePlaceRequestPayload(menu.containerId, 1, potion("awkward"), stack("minecraft:sugar", 1), potion("swiftness")));

        assertTrue(harness.lastSent(BrewingGuidePlaceAckPayload.class).placed());
        // In this result the three awkward potions moved to stand slots 0 to 2 and one sugar to
        // slot 3, leaving one in inventory slot 3. The blaze powder stays in inventory slot 4 and
        // stand slot 4 stays empty. The stand's thick potion and redstone went to the first free
        // inventory slots, 5 and 6, and nothing was dropped.
        assertEquals("inventory 3=1 minecraft:sugar 4=1 minecraft:blaze_powder 5=1 minecraft:potion [minecraft:thick]"
                + " 6=1 minecraft:redstone | stand 0=1 minecraft:potion [minecraft:awkward] 1=1 minecraft:potion [minecraft:awkward]"
                + " 2=1 minecraft:potion [minecraft:awkward] 3=1 minecraft:sugar 4=empty | dropped 0", state());
    }
}
