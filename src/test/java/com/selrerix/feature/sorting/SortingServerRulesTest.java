/*
 * Checks that the server applies a sort layout to a chest menu only when it rearranges the chest's
 * own items, and otherwise leaves the chest unchanged. The first test opens a 27-slot chest
 * holding 10 cobblestone and 64 plus 6 oak logs. It sends one faulty layout per rule and compares
 * a text dump of the chest before and after each; a final valid layout must then be applied. The
 * second test hands raw bytes to the payload codec and expects it to reject a negative or
 * oversized count.
 */
package com.selrerix.feature.sorting;

import static com.selrerix.ServerHarness.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selrerix.ServerHarness;
import com.selrerix.feature.sorting.network.ApplySortLayoutPayload;

import java.util.Arrays;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * The server applies a sort layout only if it rearranges the same items of one whole sortable area
 * within the slots' rules.
 */
class SortingServerRulesTest {
    private final ServerHarness harness = new ServerHarness();

    /**
     * This fills the harness level's chest at slots 0, 5 and 6 and opens it as a three-row
     * ChestMenu, so chest slots 0 to 26 are menu slots 0 to 26.
     */
    private ChestMenu openChest() {
        SimpleContainer chest = harness.player.level().chest;
        chest.setItem(0, stack("minecraft:cobblestone", 10));
        chest.setItem(5, stack("minecraft:oak_log", 64));
        chest.setItem(6, stack("minecraft:oak_log", 6));
        harness.player.openMenu((id, inventory) -> new ChestMenu(id, inventory, chest, 3), "chest");
        return (ChestMenu) harness.player.containerMenu;
    }

    /** The chest's 27 slot ids, with the given stacks first and the rest empty. */
    private static ApplySortLayoutPayload layout(int syncId, ItemStack... first) {
        // Slot ids run from 0 to 26 in order, and the given stacks fill the first places, with
        // EMPTY after them. More than 27 stacks would make arraycopy throw.
        int[] ids = new int[27];
        ItemStack[] stacks = new ItemStack[27];
        Arrays.fill(stacks, ItemStack.EMPTY);
        for (int i = 0; i < 27; i++) ids[i] = i;
        System.arraycopy(first, 0, stacks, 0, first.length);
        return new ApplySortLayoutPayload(syncId, ids, stacks);
    }

    /**
     * Lists only occupied slots, as index=stack. For example, the starting chest gives 0=10
     * minecraft:cobblestone 5=64 minecraft:oak_log 6=6 minecraft:oak_log.
     */
    private static String contents(ChestMenu chest) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 27; i++) {
            if (chest.getSlot(i).hasItem()) text.append(i).append('=').append(chest.getSlot(i).getItem()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    void appliesARearrangementAndRefusesEverythingElse() {
        ChestMenu chest = openChest();
        int id = chest.containerId;
        String before = contents(chest);

        // There are 11 cobblestone where the chest holds 10, so the layout would create an item
        // and nothing changes.
        harness.send(layout(id, stack("minecraft:oak_log", 64), stack("minecraft:oak_log", 6), stack("minecraft:cobblestone", 11)));
        assertEquals(before, contents(chest), "a count changed");

        ApplySortLayoutPayload duplicate = layout(id, stack("minecraft:oak_log", 64), stack("minecraft:oak_log", 6), stack("minecraft:cobblestone", 10));
        // Slot 0 is now listed twice and slot 26 not at all, even though every stack still
        // matches.
        duplicate.slotIds()[26] = 0;
        harness.send(duplicate);
        assertEquals(before, contents(chest), "a duplicate slot id");

        ApplySortLayoutPayload outOfRange = layout(id, stack("minecraft:oak_log", 64), stack("minecraft:oak_log", 6), stack("minecraft:cobblestone", 10));
        // slots.size() is one past the last valid menu index.
        outOfRange.slotIds()[26] = chest.slots.size();
        harness.send(outOfRange);
        assertEquals(before, contents(chest), "a slot id past the menu");

        // The log total still matches (65 + 5 = 70 = 64 + 6), but 65 is over the oak log's limit
        // of 64.
        harness.send(layout(id, stack("minecraft:oak_log", 65), stack("minecraft:oak_log", 5), stack("minecraft:cobblestone", 10)));
        assertEquals(before, contents(chest), "a stack past its max size");

        harness.send(layout(id + 1, stack("minecraft:oak_log", 64), stack("minecraft:oak_log", 6), stack("minecraft:cobblestone", 10)));
        assertEquals(before, contents(chest), "a wrong syncId");

        // The payload is built directly with one slot more than allowed. send is expected to throw
        // as the payload passes through the codec, and the chest stays as it was.
        int[] tooMany = new int[ApplySortLayoutPayload.MAX_SORT_SLOTS + 1];
        ItemStack[] tooManyStacks = new ItemStack[tooMany.length];
        Arrays.fill(tooManyStacks, ItemStack.EMPTY);
        assertThrows(IllegalArgumentException.class,
                () -> harness.send(new ApplySortLayoutPayload(id, tooMany, tooManyStacks)),
                "more than MAX_SORT_SLOTS is refused as it is decoded");
        assertEquals(before, contents(chest));

        // The same three stacks in slots 0 to 2 are a pure rearrangement, so this layout is
        // applied.
        harness.send(layout(id, stack("minecraft:oak_log", 64), stack("minecraft:oak_log", 6), stack("minecraft:cobblestone", 10)));
        assertEquals("0=64 minecraft:oak_log 1=6 minecraft:oak_log 2=10 minecraft:cobblestone", contents(chest));
    }

    @Test
    void codecRefusesNegativeAndOversizedCounts() {
        for (int count : new int[] {-1, ApplySortLayoutPayload.MAX_SORT_SLOTS + 1}) {
            RegistryFriendlyByteBuf slotCount = new RegistryFriendlyByteBuf();
            // A container id of 1 comes first, then the slot-id count. The buffer ends there, so
            // the decoder must refuse the count before reading any entries.
            slotCount.writeVarInt(1).writeVarInt(count);
            assertThrows(IllegalArgumentException.class,
                    () -> ApplySortLayoutPayload.CODEC.decode(new RegistryFriendlyByteBuf(slotCount.toByteArray())));

            RegistryFriendlyByteBuf stackCount = new RegistryFriendlyByteBuf();
            // Here the slot-id count is 0, and the bad value is the stack count that follows it.
            stackCount.writeVarInt(1).writeVarInt(0).writeVarInt(count);
            assertThrows(IllegalArgumentException.class,
                    () -> ApplySortLayoutPayload.CODEC.decode(new RegistryFriendlyByteBuf(stackCount.toByteArray())));
        }
    }
}
