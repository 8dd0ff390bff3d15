/*
 * Runs the server side of a five-stack overlay storage tied to a full stack sitting in the
 * player's main inventory (indices 9–35). register installs four packet receivers. Each one hops
 * onto the server thread, drops packets whose syncId does not match the open menu, and then runs
 * open, close, click or drop. Per-player PlayerState in STATES records whether the overlay is open
 * and which inventory position anchors it. validateAnchorOrClose re-checks that anchor before
 * every click or drop, and sync pushes state, stack contents and an occupied mask to the client.
 * Stack contents live in PlayerOverlayStorage, reached through the OverlayStorageAccess player
 * accessor.
 */
package com.selrerix.feature.storage.server;

import com.selrerix.SelreRix;
import com.selrerix.feature.storage.network.StorageClickPayload;
import com.selrerix.feature.storage.network.StorageClosePayload;
import com.selrerix.feature.storage.network.StorageDropPayload;
import com.selrerix.feature.storage.network.StorageOpenPayload;
import com.selrerix.feature.storage.network.StorageSyncPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class StorageNetworkServer {

    /**
     * Number of overlay stacks per anchor; bounds the client-sent storageIndex in click and drop
     * and sizes the synced stack array.
     */
    private static final int STORAGE_SIZE = 5;
    /**
     * Inventory indices 9–35 are the 27 main-inventory positions above the hotbar; the occupied
     * mask in sync uses one bit per position, bits 0–26.
     */
    private static final int PLAYER_MAIN_MIN = 9;
    private static final int PLAYER_MAIN_MAX = 35;

    private static final String ANCHOR_ID_KEY = "selrerix_anchor_id";

    /**
     * Keyed by player UUID; entries are created on demand by state() and are never removed in this
     * class.
     */
    private static final Map<UUID, PlayerState> STATES = new HashMap<>();

    private StorageNetworkServer() {}

    public static void register() {
        // Each handler is deferred through server().execute so menu, inventory and STATES changes
        // happen on the server thread rather than the network thread.
        ServerPlayNetworking.registerGlobalReceiver(StorageOpenPayload.ID,
                (payload, context) -> context.server().execute(() -> open(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(StorageClosePayload.ID,
                (payload, context) -> context.server().execute(() -> close(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(StorageClickPayload.ID,
                (payload, context) -> context.server().execute(() -> click(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(StorageDropPayload.ID,
                (payload, context) -> context.server().execute(() -> drop(context.player(), payload)));

        SelreRix.LOGGER.info("[{}][DEBUG] StorageNetworkServer.register() ok", "selrerix");
    }

    /**
     * Creates a closed state on first use; the read-only helpers use STATES.get instead so they
     * never add entries.
     */
    private static PlayerState state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.getUUID(), k -> new PlayerState());
    }

    // -----------------------
    // Slot eligibility
    // -----------------------
    public static boolean isPlayerMainIndex(int idx) {
        return idx >= PLAYER_MAIN_MIN && idx <= PLAYER_MAIN_MAX;
    }

    /**
     * The client supplies the slot id, so it is bounds-checked before getSlot, which would
     * otherwise throw; the slot must be backed by the player Inventory at a main index.
     */
    private static boolean isAllowedAnchorSlot(AbstractContainerMenu handler, int anchorSlotId) {
        if (handler == null) return false;
        if (anchorSlotId < 0 || anchorSlotId >= handler.slots.size()) return false;

        Slot slot = handler.getSlot(anchorSlotId);
        if (!(slot.container instanceof Inventory)) return false;

        int playerIndex = slot.getContainerSlot();
        return isPlayerMainIndex(playerIndex);
    }

    // -----------------------
    // Slot mapping & storage access
    // -----------------------
    private static int findSlotIdForPlayerIndex(AbstractContainerMenu handler, int playerIndex) {
        if (handler == null) return -1;
        for (Slot s : handler.slots) {
            if (s == null) continue;
            if (!(s.container instanceof Inventory)) continue;
            if (s.getContainerSlot() == playerIndex) return s.index;
        }
        return -1;
    }

    /**
     * The fallback is a new instance on every call, so anything written through it is not kept by
     * this class.
     */
    private static PlayerOverlayStorage storage(ServerPlayer player) {
        if (player instanceof OverlayStorageAccess access) return access.selrerix$getOverlayStorage();
        // fallback when the player has no overlay storage accessor
        return new PlayerOverlayStorage();
    }

    // -----------------------
    // Lock check (no cross-system calls)
    // -----------------------
    public static boolean isLockedAtPlayerIndex(ServerPlayer player, int playerIndex) {
        if (!isPlayerMainIndex(playerIndex)) return false;
        return storage(player).isOverlayNonEmpty(playerIndex);
    }

    // -----------------------
    // Anchor NBT id helpers
    // -----------------------
    /**
     * The UUID stored as a string under ANCHOR_ID_KEY in the stack's custom data, or null.
     */
    public static UUID getAnchorId(ItemStack stack) {
        // UUID.fromString throws IllegalArgumentException if the stored string is not a valid
        // UUID.
        return legacyReadString(stack, ANCHOR_ID_KEY).map(UUID::fromString).orElse(null);
    }

    /**
     * Returns the stack's anchor id, first storing a new random one if it has none. An empty stack
     * gets none.
     */
    public static UUID ensureAnchorId(ItemStack stack) {
        UUID existing = getAnchorId(stack);
        if (existing != null) return existing;
        UUID created = UUID.randomUUID();
        // Returns null only when the stack is empty, because forceSetAnchorId refuses to write to
        // it.
        return forceSetAnchorId(stack, created) ? created : null;
    }

    /**
     * Overwrites any stored anchor id; false when the stack is empty.
     */
    public static boolean forceSetAnchorId(ItemStack stack, UUID id) {
        if (stack == null || stack.isEmpty()) return false;
        // Only ANCHOR_ID_KEY is written; other keys already in the stack's custom data tag are
        // left in place.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(ANCHOR_ID_KEY, id.toString()));
        return true;
    }

    // -----------------------
    // Validation
    // -----------------------
    public static void validateAnchorOrClose(ServerPlayer player) {
        // Never creates state; a player with no entry or a closed overlay is left untouched and
        // gets no sync.
        PlayerState st = STATES.get(player.getUUID());
        if (st == null || !st.open) return;

        AbstractContainerMenu handler = player.containerMenu;
        if (handler == null) {
            st.open = false;
            st.anchorSlotId = -1;
            st.anchorPlayerIndex = -1;
            sync(player, st);
            return;
        }

        // Re-resolve the anchor slot from its player inventory index; close if it can't be found.
        int pidx = st.anchorPlayerIndex;
        if (!isPlayerMainIndex(pidx)) {
            st.open = false;
            st.anchorSlotId = -1;
            st.anchorPlayerIndex = -1;
            sync(player, st);
            return;
        }

        // Each failed check below resets open and both anchor fields and syncs the closed state,
        // but keeps allowedItemId; sync masks it as air while closed. A passing run does not sync.
        int currentAnchorSlotId = findSlotIdForPlayerIndex(handler, pidx);
        if (currentAnchorSlotId < 0 || currentAnchorSlotId >= handler.slots.size()) {
            st.open = false;
            st.anchorSlotId = -1;
            st.anchorPlayerIndex = -1;
            sync(player, st);
            return;
        }

        // Stored before the eligibility check so that check and the stack read below use the slot
        // id valid in the current menu.
        st.anchorSlotId = currentAnchorSlotId;

        if (!isAllowedAnchorSlot(handler, st.anchorSlotId)) {
            st.open = false;
            st.anchorSlotId = -1;
            st.anchorPlayerIndex = -1;
            sync(player, st);
            return;
        }

        Slot anchorSlot = handler.getSlot(st.anchorSlotId);
        ItemStack anchorStack = anchorSlot.getItem();

        if (anchorStack == null || anchorStack.isEmpty()) {
            st.open = false;
            st.anchorSlotId = -1;
            st.anchorPlayerIndex = -1;
            sync(player, st);
            return;
        }

        // Only a full stack can anchor, e.g. 64 of 64; dropping to 63 closes the overlay.
        if (anchorStack.getCount() != anchorStack.getMaxStackSize()) {
            st.open = false;
            st.anchorSlotId = -1;
            st.anchorPlayerIndex = -1;
            sync(player, st);
            return;
        }
    }

    // -----------------------
    // Packet handlers
    // -----------------------
    private static void open(ServerPlayer player, StorageOpenPayload payload) {
        AbstractContainerMenu handler = player.containerMenu;
        if (handler == null || handler.containerId != payload.syncId()) return;

        int anchorSlotId = payload.anchorSlotId();

        // Rejects client-sent ids outside the menu or not on a main-inventory player slot, before
        // anything is stored.
        if (!isAllowedAnchorSlot(handler, anchorSlotId)) return;

        Slot slot = handler.getSlot(anchorSlotId);
        int playerIndex = slot.getContainerSlot();

        ItemStack anchorStack = slot.getItem();
        if (anchorStack == null || anchorStack.isEmpty()) return;
        if (anchorStack.getCount() != anchorStack.getMaxStackSize()) return;

        PlayerState st = state(player);
        st.open = true;
        st.anchorPlayerIndex = playerIndex;
        st.anchorSlotId = anchorSlotId;
        // The registry key of the anchor item goes to the client as the allowed item id.
        st.allowedItemId = BuiltInRegistries.ITEM.getKey(anchorStack.getItem());

        // Runs after the fields are set; if it closes, it has already synced, so returning here
        // avoids a second sync.
        validateAnchorOrClose(player);
        if (!st.open) return;

        sync(player, st);
    }

    private static void close(ServerPlayer player, StorageClosePayload payload) {
        AbstractContainerMenu handler = player.containerMenu;
        if (handler == null || handler.containerId != payload.syncId()) return;

        PlayerState st = state(player);
        st.open = false;
        st.anchorSlotId = -1;
        st.anchorPlayerIndex = -1;
        // Unlike validateAnchorOrClose, an explicit close also resets the allowed item to air.
        st.allowedItemId = Identifier.withDefaultNamespace("air");
        sync(player, st);
    }

    private static void sendCursorUpdate(ServerPlayer player, AbstractContainerMenu handler) {
        // Sends a copy of the carried stack with slot id -1, stamped with the menu's id and
        // current state id, so the packet does not share the live stack.
        player.connection.send(new ClientboundContainerSetSlotPacket(
                handler.containerId,
                handler.getStateId(),
                -1,
                handler.getCarried().copy()
        ));
    }

    /**
     * Order: revalidate the anchor, bound the index, vet the cursor, then quick-move, take, place,
     * merge or swap; each mutating branch resyncs the overlay, both menus and the cursor.
     */
    private static void click(ServerPlayer player, StorageClickPayload payload) {
        AbstractContainerMenu handler = player.containerMenu;
        if (handler == null || handler.containerId != payload.syncId()) return;

        PlayerState st = state(player);
        if (!st.open) return;

        validateAnchorOrClose(player);
        if (!st.open) return;
        if (!isPlayerMainIndex(st.anchorPlayerIndex)) return;

        int idx = payload.storageIndex();
        if (idx < 0 || idx >= STORAGE_SIZE) return;

        PlayerOverlayStorage store = storage(player);

        ItemStack cursor = handler.getCarried();
// A non-empty cursor must match the anchor's item type, and must not be an anchor itself;
// otherwise the click is rejected and the client is resynced.
if (!cursor.isEmpty()) {
    // Read by player inventory index rather than menu slot, so it works in any open menu.
    ItemStack base = player.getInventory().getItem(st.anchorPlayerIndex);
    if (base == null || base.isEmpty()) {
        // Anchor slot is empty: revalidate and resync so the client snaps back.
        validateAnchorOrClose(player);
        sync(player, st);
        handler.broadcastChanges();
        player.inventoryMenu.broadcastChanges();
        sendCursorUpdate(player, handler);
        return;
    }
    if (cursor.getItem() != base.getItem() || StorageAnchorMigrationLogic.isHeldAnchor(player, cursor)) {
        // Disallow holding different item types in cursor while storage is open, and a carried
        // anchor of the same type, whose own storage would be left behind on its empty slot.
        sync(player, st);
        handler.broadcastChanges();
        player.inventoryMenu.broadcastChanges();
        sendCursorUpdate(player, handler);
        return;
    }
}


        ItemStack slotStack = store.getStack(st.anchorPlayerIndex, idx);

        // Shift-click pushes the stack into non-player slots in menu order; safeInsert returns the
        // leftover. Example: 64 items, container accepts 40, so 24 stay in storage. Nothing is
        // written or synced when no slot took anything.
        if (payload.quickMove() && cursor.isEmpty() && !slotStack.isEmpty()) {
            ItemStack remaining = slotStack.copy();
            int originalCount = remaining.getCount();
            for (Slot target : handler.slots) {
                if (target == null) continue;
                if (target.container instanceof Inventory) continue;
                if (!target.mayPlace(remaining)) continue;
                remaining = target.safeInsert(remaining);
                if (remaining.isEmpty()) break;
            }
            if (remaining.getCount() != originalCount) {
                store.setStack(st.anchorPlayerIndex, idx, remaining.isEmpty() ? ItemStack.EMPTY : remaining);
                sync(player, st);
                handler.broadcastChanges();
                player.inventoryMenu.broadcastChanges();
            }
            return;
        }

        // Empty cursor takes the whole stored stack, and the storage slot becomes empty.
        if (cursor.isEmpty()) {
            if (slotStack.isEmpty()) return;
            handler.setCarried(slotStack.copy());
            store.setStack(st.anchorPlayerIndex, idx, ItemStack.EMPTY);
            sync(player, st);
            handler.broadcastChanges();
            player.inventoryMenu.broadcastChanges();
            sendCursorUpdate(player, handler);
            return;
        }

        // Empty storage slot takes the whole cursor stack.
        if (slotStack.isEmpty()) {
            store.setStack(st.anchorPlayerIndex, idx, cursor.copy());
            handler.setCarried(ItemStack.EMPTY);
            sync(player, st);
            handler.broadcastChanges();
            player.inventoryMenu.broadcastChanges();
            sendCursorUpdate(player, handler);
            return;
        }

        // Merge example: stored 50 of max 64, cursor 20 gives space 14 and move 14, leaving 64
        // stored and 6 on the cursor.
        if (ItemStack.isSameItemSameComponents(cursor, slotStack)) {
            int max = slotStack.getMaxStackSize();
            int space = max - slotStack.getCount();
            if (space <= 0) return;

            int move = Math.min(space, cursor.getCount());
            if (move <= 0) return;

            ItemStack newSlot = slotStack.copy();
            newSlot.grow(move);

            ItemStack newCursor = cursor.copy();
            newCursor.shrink(move);

            store.setStack(st.anchorPlayerIndex, idx, newSlot);
            handler.setCarried(newCursor.isEmpty() ? ItemStack.EMPTY : newCursor);
            sync(player, st);
            handler.broadcastChanges();
            player.inventoryMenu.broadcastChanges();
            sendCursorUpdate(player, handler);
            return;
        }

        // Remaining case: same item type but different components, so cursor and stored stack swap
        // places.
        ItemStack cursorCopy = cursor.copy();
        handler.setCarried(slotStack.copy());
        store.setStack(st.anchorPlayerIndex, idx, cursorCopy);
        sync(player, st);
        handler.broadcastChanges();
        player.inventoryMenu.broadcastChanges();
        sendCursorUpdate(player, handler);
    }

    private static void drop(ServerPlayer player, StorageDropPayload payload) {
        AbstractContainerMenu handler = player.containerMenu;
        if (handler == null || handler.containerId != payload.syncId()) return;

        PlayerState st = state(player);
        if (!st.open) return;

        validateAnchorOrClose(player);
        if (!st.open) return;
        if (!isPlayerMainIndex(st.anchorPlayerIndex)) return;

        // Dropping from storage is only allowed with an empty cursor; otherwise the client is
        // resynced and its cursor restored.
        if (!handler.getCarried().isEmpty()) {
            sync(player, st);
            sendCursorUpdate(player, handler);
            return;
        }

        int idx = payload.storageIndex();
        if (idx < 0 || idx >= STORAGE_SIZE) return;

        PlayerOverlayStorage store = storage(player);
        ItemStack original = store.getStack(st.anchorPlayerIndex, idx);
        if (original == null || original.isEmpty()) return;

        ItemStack remaining = original.copy();
        // fullStack drops everything, otherwise one item; split takes that many out of remaining,
        // e.g. 10 stored and a single drop leaves 9.
        int amount = payload.fullStack() ? remaining.getCount() : 1;
        ItemStack dropped = remaining.split(amount);

        store.setStack(st.anchorPlayerIndex, idx, remaining.isEmpty() ? ItemStack.EMPTY : remaining);
        // Storage is updated first; a null result from drop means no item entity came out, so the
        // original stack is put back.
        if (player.drop(dropped, true) == null) {
            store.setStack(st.anchorPlayerIndex, idx, original.copy());
        }

        sync(player, st);
        handler.broadcastChanges();
        player.inventoryMenu.broadcastChanges();
    }

    // -----------------------
    // Sync payload
    // -----------------------
    private static void sync(ServerPlayer player, PlayerState st) {
        boolean open = st.open;
        int anchorSlotId = st.anchorSlotId;
        // Closed state always sends air and five empty stacks, but still sends the occupied mask
        // for every position.
        Identifier allowedId = open ? st.allowedItemId : Identifier.withDefaultNamespace("air");

        ItemStack[] stacks = new ItemStack[STORAGE_SIZE];
        for (int i = 0; i < STORAGE_SIZE; i++) stacks[i] = ItemStack.EMPTY;

        if (open && isPlayerMainIndex(st.anchorPlayerIndex)) {
            PlayerOverlayStorage store = storage(player);
            ItemStack[] copy = store.copyOverlay(st.anchorPlayerIndex);
            for (int i = 0; i < STORAGE_SIZE; i++) {
                // copyOverlay may hold nulls, and they are sent as empty stacks.
                stacks[i] = (copy[i] == null) ? ItemStack.EMPTY : copy[i];
            }
        }

        // Build occupied mask for EVERY player *storage* position that has an overlay
        int occupiedMask = 0;
        PlayerOverlayStorage store = storage(player);
        for (int playerIndex = PLAYER_MAIN_MIN; playerIndex <= PLAYER_MAIN_MAX; playerIndex++) {
            if (store.isOverlayNonEmpty(playerIndex)) {
                // Position 9 maps to bit 0; e.g. an overlay at index 12 sets bit 3 (value 8).
                occupiedMask |= (1 << (playerIndex - PLAYER_MAIN_MIN));
            }
        }

        StorageSyncPayload out = new StorageSyncPayload(
                open,
                anchorSlotId,
                st.anchorPlayerIndex,
                allowedId,
                stacks,
                occupiedMask
        );
        ServerPlayNetworking.send(player, out);
    }

    // -----------------------
    // Public helpers
    // -----------------------
    public static boolean isOverlayOpen(ServerPlayer player) {
        // Looks up without creating state; a player with no entry reads as closed.
        PlayerState st = STATES.get(player.getUUID());
        return st != null && st.open;
    }

    public static int getOpenAnchorPlayerIndex(ServerPlayer player) {
        PlayerState st = STATES.get(player.getUUID());
        // -1 means no state yet or no anchor (closed overlays reset it to -1).
        return (st == null) ? -1 : st.anchorPlayerIndex;
    }

    /** Closes the overlay and syncs the client. */
    public static void forceClose(ServerPlayer player) {
        // Syncs even if the overlay was already closed, so the client always receives a closed
        // state.
        PlayerState st = state(player);
        st.open = false;
        st.anchorSlotId = -1;
        st.anchorPlayerIndex = -1;
        st.allowedItemId = Identifier.withDefaultNamespace("air");
        sync(player, st);
    }

    /** Re-targets the open overlay when its anchor moves to a different inventory slot. */
public static void onOverlayMoved(ServerPlayer player, int fromPlayerIndex, int toPlayerIndex) {
    PlayerState st = state(player);
    // Only an open overlay anchored at fromPlayerIndex is moved; any other call just resyncs.
    if (st.open && st.anchorPlayerIndex == fromPlayerIndex) {
        st.anchorPlayerIndex = toPlayerIndex;
        // May store -1 when the new index has no slot in the current menu; validateAnchorOrClose
        // then re-resolves it or closes the overlay.
        st.anchorSlotId = findSlotIdForPlayerIndex(player.containerMenu, toPlayerIndex);
        // Validate AFTER updating state so we can close cleanly if it's no longer eligible.
        validateAnchorOrClose(player);
    }
    // Runs unconditionally, so a close inside validation produces two syncs with the same closed
    // state.
    sync(player, st);
}

    /** Revalidates the anchor and resyncs the client. */
    public static void refreshClientState(ServerPlayer player) {
        PlayerState st = state(player);
        // Creates state if missing; validation may sync on close, and the following sync always
        // runs.
        validateAnchorOrClose(player);
        sync(player, st);
    }

    // -----------------------
    // Internal
    // -----------------------
    private static Optional<String> legacyReadString(ItemStack stack, String key) {
        if (stack == null || stack.isEmpty()) return Optional.empty();
        CustomData nbtComp = stack.get(DataComponents.CUSTOM_DATA);
        if (nbtComp == null) return Optional.empty();
        // Reads from the copied tag, leaving the stack's component untouched; getString yields
        // empty when the key is missing or not a string.
        CompoundTag tag = nbtComp.copyTag();
        if (tag == null) return Optional.empty();
        return tag.getString(key);
    }

    /**
     * Mutable per-player overlay state; -1 in either anchor field means there is no anchor.
     */
    private static final class PlayerState {
        boolean open = false;
        int anchorSlotId = -1;      // menu slot id of the anchor
        int anchorPlayerIndex = -1; // player inventory index of the anchor
        Identifier allowedItemId = Identifier.withDefaultNamespace("air");
    }
}
