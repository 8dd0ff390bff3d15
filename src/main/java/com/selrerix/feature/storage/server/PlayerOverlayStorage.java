/*
 * Keeps up to five extra item stacks for each of the 27 main-inventory slots, indexes 9 through
 * 35, and saves and loads them with player data. A slot index maps to row key 0 to 26 by
 * subtracting 9. Every accessor ignores indexes outside that range and returns EMPTY or false, and
 * the setters never store null. Stacks can be moved or swapped between slots, reads can take
 * copies, and writeToPlayerData and readFromPlayerData produce and consume the same nested list
 * layout.
 */
package com.selrerix.feature.storage.server;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class PlayerOverlayStorage {
    private static final int STORAGE_SIZE = 5;
    private static final int PLAYER_MAIN_MIN = 9;
    /**
     * The bound is inclusive, so 35 - 9 + 1 = 27, which matches PLAYER_MAIN_COUNT and keeps every
     * key inside the array.
     */
    private static final int PLAYER_MAIN_MAX = 35;
    private static final int PLAYER_MAIN_COUNT = 27;

    private static final String NBT_ROOT = "selrerix_overlay_storage";
    private static final String NBT_SLOTS = "slots";
    private static final String NBT_SLOT_INDEX = "slot";
    private static final String NBT_ITEMS = "items";
    private static final String NBT_PRESENT = "ie_present";

    /**
     * Rows are keyed by playerIndex - 9 and columns are overlay positions 0 to 4; the constructor
     * fills every cell with EMPTY.
     */
    private final ItemStack[][] overlays = new ItemStack[PLAYER_MAIN_COUNT][STORAGE_SIZE];

    public PlayerOverlayStorage() {
        for (int s = 0; s < PLAYER_MAIN_COUNT; s++) {
            for (int i = 0; i < STORAGE_SIZE; i++) overlays[s][i] = ItemStack.EMPTY;
        }
    }

    public static boolean isPlayerMainIndex(int playerIndex) {
        return playerIndex >= PLAYER_MAIN_MIN && playerIndex <= PLAYER_MAIN_MAX;
    }

    /**
     * For example, player index 9 gives key 0 and 35 gives key 26; callers check isPlayerMainIndex
     * first, because indexes out of range give keys outside the array.
     */
    public static int keyFromPlayerIndex(int playerIndex) {
        return playerIndex - PLAYER_MAIN_MIN;
    }

    public static int playerIndexFromKey(int key) {
        return key + PLAYER_MAIN_MIN;
    }

    public void clearOverlay(int playerIndex) {
        if (!isPlayerMainIndex(playerIndex)) return;
        int key = keyFromPlayerIndex(playerIndex);
        for (int i = 0; i < STORAGE_SIZE; i++) {
            overlays[key][i] = ItemStack.EMPTY;
        }
    }

    public boolean isOverlayNonEmpty(int playerIndex) {
        if (!isPlayerMainIndex(playerIndex)) return false;
        int key = keyFromPlayerIndex(playerIndex);
        for (int i = 0; i < STORAGE_SIZE; i++) {
            ItemStack s = overlays[key][i];
            if (s != null && !s.isEmpty()) return true;
        }
        return false;
    }

    /**
     * Returns a new array of copies, so changes to it leave the stored stacks alone; an index out
     * of range yields five EMPTY entries, not null.
     */
    public ItemStack[] copyOverlay(int playerIndex) {
        ItemStack[] out = new ItemStack[STORAGE_SIZE];
        if (!isPlayerMainIndex(playerIndex)) {
            for (int i = 0; i < STORAGE_SIZE; i++) out[i] = ItemStack.EMPTY;
            return out;
        }
        int key = keyFromPlayerIndex(playerIndex);
        for (int i = 0; i < STORAGE_SIZE; i++) {
            ItemStack s = overlays[key][i];
            out[i] = s == null ? ItemStack.EMPTY : s.copy();
        }
        return out;
    }

    /**
     * Unlike copyOverlay, this returns the stored instance itself, so mutating the result changes
     * the overlay.
     */
    public ItemStack getStack(int playerIndex, int overlayIndex) {
        if (!isPlayerMainIndex(playerIndex)) return ItemStack.EMPTY;
        if (overlayIndex < 0 || overlayIndex >= STORAGE_SIZE) return ItemStack.EMPTY;
        int key = keyFromPlayerIndex(playerIndex);
        ItemStack s = overlays[key][overlayIndex];
        return s == null ? ItemStack.EMPTY : s;
    }

    public void setStack(int playerIndex, int overlayIndex, ItemStack stack) {
        if (!isPlayerMainIndex(playerIndex)) return;
        if (overlayIndex < 0 || overlayIndex >= STORAGE_SIZE) return;
        int key = keyFromPlayerIndex(playerIndex);
        // Stores the given instance without copying it, and turns null into EMPTY.
        overlays[key][overlayIndex] = stack == null ? ItemStack.EMPTY : stack;
    }

    public void moveOverlay(int fromPlayerIndex, int toPlayerIndex) {
        if (!isPlayerMainIndex(fromPlayerIndex)) return;
        if (!isPlayerMainIndex(toPlayerIndex)) return;
        // Without this check, equal indexes would copy the row onto itself and then clear it,
        // losing its contents.
        if (fromPlayerIndex == toPlayerIndex) return;

        int fromKey = keyFromPlayerIndex(fromPlayerIndex);
        int toKey = keyFromPlayerIndex(toPlayerIndex);
        // Overwrites whatever the destination held, then empties the source row.
        for (int i = 0; i < STORAGE_SIZE; i++) {
            ItemStack s = overlays[fromKey][i];
            overlays[toKey][i] = s == null ? ItemStack.EMPTY : s.copy();
        }
        for (int i = 0; i < STORAGE_SIZE; i++) {
            overlays[fromKey][i] = ItemStack.EMPTY;
        }
    }

    /**
     * Exchanges the stored instances position by position without copying them; equal indexes do
     * nothing.
     */
    public void swapOverlays(int aPlayerIndex, int bPlayerIndex) {
        if (!isPlayerMainIndex(aPlayerIndex)) return;
        if (!isPlayerMainIndex(bPlayerIndex)) return;
        if (aPlayerIndex == bPlayerIndex) return;

        int aKey = keyFromPlayerIndex(aPlayerIndex);
        int bKey = keyFromPlayerIndex(bPlayerIndex);
        for (int i = 0; i < STORAGE_SIZE; i++) {
            ItemStack tmp = overlays[aKey][i];
            overlays[aKey][i] = overlays[bKey][i];
            overlays[bKey][i] = tmp;
        }
    }

    public void writeToPlayerData(ValueOutput playerData) {
        if (playerData == null) return;
        // Writes all 27 rows, each with its player slot index and exactly five item entries; empty
        // cells still get an entry whose presence flag is false, so positions stay aligned on
        // load.
        ValueOutput root = playerData.child(NBT_ROOT);
        ValueOutput.ValueOutputList slots = root.childrenList(NBT_SLOTS);
        for (int key = 0; key < PLAYER_MAIN_COUNT; key++) {
            ValueOutput slotData = slots.addChild();
            slotData.putInt(NBT_SLOT_INDEX, playerIndexFromKey(key));
            ValueOutput.ValueOutputList items = slotData.childrenList(NBT_ITEMS);
            for (int i = 0; i < STORAGE_SIZE; i++) {
                ItemStack s = overlays[key][i];
                if (s == null || s.isEmpty()) {
                    ValueOutput empty = items.addChild();
                    empty.putBoolean(NBT_PRESENT, false);
                    continue;
                }
                ValueOutput stackData = items.addChild();
                // If storing a stack throws, the entry is marked not present, so only that stack
                // is saved as absent and the rest of the save goes on.
                try {
                    stackData.putBoolean(NBT_PRESENT, true);
                    stackData.store(ItemStack.MAP_CODEC, s);
                } catch (Throwable t) {
                    stackData.putBoolean(NBT_PRESENT, false);
                }
            }
        }
    }

    /**
     * A missing root or slots list leaves the current contents unchanged; rows without a valid
     * main-inventory slot index or an items list are skipped.
     */
    public void readFromPlayerData(ValueInput playerData) {
        if (playerData == null) return;
        Optional<ValueInput> rootOpt = playerData.child(NBT_ROOT);
        if (rootOpt.isEmpty()) return;
        Optional<ValueInput.ValueInputList> slotsOpt = rootOpt.get().childrenList(NBT_SLOTS);
        if (slotsOpt.isEmpty()) return;

        for (ValueInput slotData : slotsOpt.get()) {
            Optional<Integer> playerIndexOpt = slotData.getInt(NBT_SLOT_INDEX);
            if (playerIndexOpt.isEmpty()) continue;
            int playerIndex = playerIndexOpt.get();
            if (!isPlayerMainIndex(playerIndex)) continue;
            Optional<ValueInput.ValueInputList> itemsOpt = slotData.childrenList(NBT_ITEMS);
            if (itemsOpt.isEmpty()) continue;

            int key = keyFromPlayerIndex(playerIndex);
            // Positions fill in list order, so the placeholders that writeToPlayerData writes keep
            // each stack at its original position; entries past the fifth are ignored, and a
            // shorter list leaves the later positions as they were.
            int i = 0;
            for (ValueInput stackData : itemsOpt.get()) {
                if (i >= STORAGE_SIZE) break;
                ItemStack decoded = ItemStack.EMPTY;
                // An entry with a missing or false flag becomes EMPTY, and so does one that fails
                // to decode or throws.
                if (stackData.getBooleanOr(NBT_PRESENT, false)) {
                    try {
                        decoded = stackData.read(ItemStack.MAP_CODEC).orElse(ItemStack.EMPTY);
                    } catch (Throwable t) {
                        decoded = ItemStack.EMPTY;
                    }
                }
                overlays[key][i] = decoded == null ? ItemStack.EMPTY : decoded;
                i++;
            }
        }
    }
}
