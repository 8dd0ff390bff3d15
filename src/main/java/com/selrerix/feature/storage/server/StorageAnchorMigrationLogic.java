/*
 * Makes sure that items sitting on player-main inventory slots whose overlay is non-empty
 * ("anchors") are only picked up or moved as an exact stack, and moves each overlay along with its
 * item. A caller takes snapshotPreClick before a click, parks it with setThreadLocalSnapshot,
 * takes it back with takeThreadLocalSnapshot afterwards and passes it to
 * enforceAndMigratePostClick or its creative variant, which compares player slots 9–35 before and
 * after the click. Allowed moves update PlayerOverlayStorage and notify StorageNetworkServer;
 * denied clicks restore every slot and the cursor from the snapshot and return false. A full
 * anchor lifted onto the cursor is tracked per player in the static HELD maps until a later click
 * places it or returnHeldOverlayAnchorBeforeClose puts it back.
 */
package com.selrerix.feature.storage.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the actual moved item (by scanning actual player-main slots) and migrates overlays to their new player-main slots.
 *
 * Adds a dedicated HELD state:
 * - setHeld(fromMain, stack): store pre-carried stack + its anchor source.
 * - If after click heldStack appears in exactly one changed player-main slot -> migrate overlays fromMain->toMain.
 * - If the held stack leaves player main or lands in more than one slot, the click is rolled back.
 *
 * Logging: [DENY], [MOVE], plus [HELD][SET]/[HELD][CLEAR] and [SNAP][PRE]/[SNAP][POST] trace.
 */
public final class StorageAnchorMigrationLogic {

    /**
     * Static-only helper; no instances are created.
     */
    private StorageAnchorMigrationLogic() {
    }

    private static final Logger LOG = LoggerFactory.getLogger("SelreRix/StorageAnchorMigration");

    // Tracks stacks currently “held” after a pickup from a player-main overlay base.
    private static final Map<UUID, Integer> HELD_FROM_MAIN = new HashMap<>();
    /**
     * Both HELD maps are keyed by player UUID and are written and removed together by setHeld and
     * clearHeld; HELD_STACK keeps a copy, so later changes to the live cursor stack do not alter
     * it.
     */
    private static final Map<UUID, ItemStack> HELD_STACK = new HashMap<>();

    // Per-thread snapshot taken before a click and consumed after it.
    private static final ThreadLocal<ScreenHandlerClickSnapshot> TL_SNAPSHOT = new ThreadLocal<>();

    /**
     * Store a snapshot into this thread (server thread) for later comparison after the click.
     */
    public static void setThreadLocalSnapshot(ScreenHandlerClickSnapshot snap) {
        // Overwrites any snapshot on this thread that has not yet been taken.
        TL_SNAPSHOT.set(snap);
    }

    /**
     * Retrieve and clear the snapshot from this thread.
     */
    public static ScreenHandlerClickSnapshot takeThreadLocalSnapshot() {
        ScreenHandlerClickSnapshot s = TL_SNAPSHOT.get();
        // Removing the value means a later click on this thread cannot read a stale snapshot; the
        // method returns null when nothing was set.
        TL_SNAPSHOT.remove();
        return s;
    }

    // Inventory helpers
    private static boolean isPlayerMainIndex(int idx) {
        // Covers 27 indices: 8 and 36 both return false, 9 and 35 return true.
        return idx >= 9 && idx <= 35;
    }

    private static boolean isPlayerMainSlot(Slot s) {
        if (s == null) {
            return false;
        }
        // A chest or other container slot is never player-main, even when its own index falls in
        // 9–35.
        if (!(s.container instanceof Inventory)) {
            return false;
        }
        return isPlayerMainIndex(s.getContainerSlot());
    }

    /**
     * Returns the first menu slot backed by an Inventory at the given container index, or null
     * when the menu has none.
     */
    private static Slot findPlayerSlot(AbstractContainerMenu handler, int playerInvIndex) {
        if (handler == null) {
            return null;
        }
        int count = handler.slots.size();
        for (int i = 0; i < count; i++) {
            Slot s = handler.getSlot(i);
            if (s == null) {
                continue;
            }
            if (s.container instanceof Inventory && s.getContainerSlot() == playerInvIndex) {
                return s;
            }
        }
        return null;
    }

    /**
     * Same search as findPlayerSlot, but returns the slot's menu position (or -1), because
     * snapshot arrays are indexed by menu position, not by inventory index.
     */
    private static int findScreenSlotIdForPlayerIndex(AbstractContainerMenu handler, int playerInvIndex) {
        if (handler == null) {
            return -1;
        }
        int count = handler.slots.size();
        for (int i = 0; i < count; i++) {
            Slot s = handler.getSlot(i);
            if (s == null) {
                continue;
            }
            if (s.container instanceof Inventory && s.getContainerSlot() == playerInvIndex) {
                return i;
            }
        }
        return -1;
    }

    // Overlay storage
    private static PlayerOverlayStorage storage(ServerPlayer sp) {
        // Without a stored overlay this returns a fresh PlayerOverlayStorage that is not kept
        // anywhere, so any moveOverlay recorded on it is not retained.
        if (sp instanceof OverlayStorageAccess access) {
            PlayerOverlayStorage s = access.selrerix$getOverlayStorage();
            return s == null ? new PlayerOverlayStorage() : s;
        }
        return new PlayerOverlayStorage();
    }

    // HELD state
    private static void setHeld(ServerPlayer sp, int fromMainIndex, ItemStack heldStack) {
        // Null players, sources outside 9–35 and empty stacks are ignored, which leaves any
        // earlier hold as it was.
        if (sp == null) {
            return;
        }
        if (!isPlayerMainIndex(fromMainIndex)) {
            return;
        }
        if (heldStack == null || heldStack.isEmpty()) {
            return;
        }

        HELD_FROM_MAIN.put(sp.getUUID(), fromMainIndex);
        HELD_STACK.put(sp.getUUID(), heldStack.copy());

        LOG.info("[HELD][SET] player={} fromMain={} heldStack={}",
                safePlayer(sp), fromMainIndex, stackDebug(heldStack));
    }

    private static int getHeldFromMain(ServerPlayer sp) {
        if (sp == null) {
            return -1;
        }
        Integer v = HELD_FROM_MAIN.get(sp.getUUID());
        // -1 stands for "no hold"; isPlayerMainIndex(-1) is false, so callers treat it as absent.
        return v == null ? -1 : v;
    }

    private static ItemStack getHeldStack(ServerPlayer sp) {
        if (sp == null) {
            return ItemStack.EMPTY;
        }
        ItemStack s = HELD_STACK.get(sp.getUUID());
        return s == null ? ItemStack.EMPTY : s;
    }

    /** Whether the stack is exactly the anchor this player picked up and still holds. */
    public static boolean isHeldAnchor(ServerPlayer sp, ItemStack stack) {
        ItemStack held = getHeldStack(sp);
        // An empty hold never matches, even though stackExact would call two empty stacks equal.
        return !held.isEmpty() && stackExact(stack, held);
    }

    private static void clearHeld(ServerPlayer sp) {
        if (sp == null) {
            return;
        }
        // Both entries are removed even if only one exists; the log shows null when there was no
        // hold.
        Integer from = HELD_FROM_MAIN.remove(sp.getUUID());
        ItemStack st = HELD_STACK.remove(sp.getUUID());
        LOG.info("[HELD][CLEAR] player={} fromMain={} heldStack={}",
                safePlayer(sp), from, stackDebug(st));
    }

    /**
     * Puts a held anchor back into its source slot before the menu closes, so that it does not end
     * the session on the cursor away from its overlay.
     */
    public static void returnHeldOverlayAnchorBeforeClose(ServerPlayer sp) {
        if (sp == null) {
            return;
        }

        int sourceIndex = getHeldFromMain(sp);
        ItemStack heldStack = getHeldStack(sp);
        if (!isPlayerMainIndex(sourceIndex) || heldStack.isEmpty()) {
            return;
        }

        AbstractContainerMenu handler = sp.containerMenu;
        // If the cursor no longer carries exactly the held stack, the hold is dropped and nothing
        // is moved.
        if (handler == null || !stackExact(handler.getCarried(), heldStack)) {
            clearHeld(sp);
            return;
        }

        // Copied before the source slot is overwritten, so whatever now occupies that slot is not
        // lost.
        ItemStack displaced = sp.getInventory().getItem(sourceIndex);
        displaced = displaced == null ? ItemStack.EMPTY : displaced.copy();

        // The stack goes back into the slot first and the cursor is emptied next, so the item is
        // never on both at once.
        sp.getInventory().setItem(sourceIndex, heldStack.copy());
        handler.setCarried(ItemStack.EMPTY);
        clearHeld(sp);

        if (!displaced.isEmpty()) {
            // The displaced stack is handed to placeItemBackInInventory instead of being
            // discarded.
            sp.getInventory().placeItemBackInInventory(displaced);
        }

        // Equal from and to indices tell StorageNetworkServer that the overlay stayed at its
        // source.
        StorageNetworkServer.onOverlayMoved(sp, sourceIndex, sourceIndex);
        handler.broadcastChanges();
        sp.inventoryMenu.broadcastChanges();

        LOG.info("[MOVE][HELD_RETURN_ON_CLOSE] player={} sourceMain={} stack={}",
                safePlayer(sp), sourceIndex, stackDebug(heldStack));
    }

    // Rollback
    private static void restoreSnapshot(ServerPlayer sp, AbstractContainerMenu handler, ScreenHandlerClickSnapshot snap, String reason) {
        // Restoring the slots does not touch the HELD maps; a hold that existed before the click
        // stays in place.
        LOG.warn("[DENY][RESTORE] player={} handler={} reason={} slotCount={} cursorPre={} heldFrom={} heldStack={}",
                safePlayer(sp),
                handlerName(handler),
                reason,
                snap == null ? -1 : snap.slotCount,
                stackDebug(snap == null ? null : snap.cursor),
                getHeldFromMain(sp),
                stackDebug(getHeldStack(sp)));

        // Only positions present in both the live menu and the snapshot are restored.
        int n = Math.min(handler.slots.size(), snap.slotCount);
        for (int i = 0; i < n; i++) {
            Slot s = handler.getSlot(i);
            if (s == null) {
                continue;
            }
            ItemStack restored = snap.slotStacks[i];
            // Each slot receives a copy, so the live slot and the snapshot array never share an
            // ItemStack.
            s.setByPlayer(restored == null ? ItemStack.EMPTY : restored.copy());
        }
        // The cursor is restored as well, so an item taken in the denied click returns to where it
        // was.
        handler.setCarried(snap.cursor == null ? ItemStack.EMPTY : snap.cursor.copy());
        handler.broadcastChanges();
        sp.inventoryMenu.broadcastChanges();
    }

    // Logging helpers (defensive against broken toString)
    private static String safePlayer(ServerPlayer sp) {
        // Catches everything so that a failure while building a log string cannot break click
        // handling.
        try {
            return sp.getScoreboardName() + "/" + sp.getStringUUID();
        } catch (Throwable t) {
            return "<player?>";
        }
    }

    private static String handlerName(AbstractContainerMenu handler) {
        if (handler == null) {
            return "<null>";
        }
        try {
            return handler.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(handler));
        } catch (Throwable t) {
            return "<handler?>";
        }
    }

    private static String stackDebug(ItemStack st) {
        if (st == null || st.isEmpty()) {
            return "<empty>";
        }
        try {
            return st.getItem().toString() + " x" + st.getCount();
        } catch (Throwable t) {
            return "<stack?>";
        }
    }

    // Exact stack equality (item+components+count).
    private static boolean stackExact(ItemStack a, ItemStack b) {
        // Null is treated as empty on either side.
        if (a == null) {
            a = ItemStack.EMPTY;
        }
        if (b == null) {
            b = ItemStack.EMPTY;
        }

        // Two empty stacks are equal; one empty and one non-empty are not.
        if (a.isEmpty() && b.isEmpty()) {
            return true;
        }
        if (a.isEmpty() != b.isEmpty()) {
            return false;
        }

        if (!ItemStack.isSameItemSameComponents(a, b)) {
            return false;
        }
        // Same item and components but 64 against 63 counts as different.
        return a.getCount() == b.getCount();
    }

    /**
     * Entry i of the array holds a copy of menu position i, and the cursor copy is never null, so
     * later comparisons see the state from before the click.
     */
    public static ScreenHandlerClickSnapshot snapshotPreClick(AbstractContainerMenu handler) {
        int count = handler.slots.size();
        ItemStack[] all = new ItemStack[count];
        for (int i = 0; i < count; i++) {
            Slot s = handler.getSlot(i);
            ItemStack st = s == null ? ItemStack.EMPTY : s.getItem();
            all[i] = st == null ? ItemStack.EMPTY : st.copy();
        }
        ItemStack cursor = handler.getCarried();
        ItemStack cursorCopy = cursor == null ? ItemStack.EMPTY : cursor.copy();

        LOG.info("[SNAP][PRE] handler={} cursorPre={}",
                handlerName(handler),
                stackDebug(cursorCopy));

        return new ScreenHandlerClickSnapshot(count, all, cursorCopy);
    }

    /**
     * Returns false when the click was denied and rolled back, true when it is allowed.
     */
    public static boolean enforceAndMigratePostClick(ServerPlayer sp, AbstractContainerMenu handler, ScreenHandlerClickSnapshot snap) {
        return enforceAndMigratePostClickInternal(sp, handler, snap, false, -1, ItemStack.EMPTY);
    }

    /**
     * Same checks as enforceAndMigratePostClick; the creative flag is shown in the [SNAP][POST]
     * log.
     */
    public static boolean enforceAndMigratePostClickCreative(
            ServerPlayer sp,
            AbstractContainerMenu handler,
            ScreenHandlerClickSnapshot snap,
            int creativePacketSlot,
            ItemStack creativePacketStack
    ) {
        return enforceAndMigratePostClickInternal(sp, handler, snap, true, creativePacketSlot, creativePacketStack);
    }

    private static boolean enforceAndMigratePostClickInternal(
            ServerPlayer sp,
            AbstractContainerMenu handler,
            ScreenHandlerClickSnapshot snap,
            boolean creativeContext,
            int creativePacketSlot,
            ItemStack creativePacketStack
    ) {
        // With a missing player, menu or snapshot nothing is checked and the click is allowed.
        if (sp == null || handler == null || snap == null) {
            return true;
        }

        PlayerOverlayStorage store = storage(sp);

        ItemStack cursorNow = handler.getCarried();
        if (cursorNow == null) {
            cursorNow = ItemStack.EMPTY;
        }

        LOG.info("[SNAP][POST] player={} handler={} cursorPost={} creativeCtx={}",
                safePlayer(sp),
                handlerName(handler),
                stackDebug(cursorNow),
                creativeContext);

        // Build maps using actual player-main slots.
        Map<Integer, ItemStack> preMain = new HashMap<>();
        Map<Integer, ItemStack> postMain = new HashMap<>();

        // "pre" comes from the snapshot through the slot's menu position and "post" from the live
        // slot; an inventory index with no slot in this menu counts as empty on both sides.
        for (int pidx = 9; pidx <= 35; pidx++) {
            int screenSlotId = findScreenSlotIdForPlayerIndex(handler, pidx);

            ItemStack pre = ItemStack.EMPTY;
            // Guards against a menu that now has more slots than the snapshot recorded.
            if (screenSlotId >= 0 && screenSlotId < snap.slotCount) {
                ItemStack ss = snap.slotStacks[screenSlotId];
                pre = ss == null ? ItemStack.EMPTY : ss.copy();
            }
            preMain.put(pidx, pre);

            Slot s = findPlayerSlot(handler, pidx);
            ItemStack post = s == null ? ItemStack.EMPTY : s.getItem();
            post = post == null ? ItemStack.EMPTY : post;
            postMain.put(pidx, post.copy());
        }

        // Block split/dup (anchor changes while anchor non-empty) -> hard deny.
        for (int pidx = 9; pidx <= 35; pidx++) {
            // Example: an anchor holding 64 that is right-click split leaves 32, so pre and post
            // are both non-empty but differ, and the click is denied. An anchor that is fully
            // emptied passes this check and is judged further down.
            if (store.isOverlayNonEmpty(pidx)) {
                ItemStack pre = preMain.getOrDefault(pidx, ItemStack.EMPTY);
                ItemStack post = postMain.getOrDefault(pidx, ItemStack.EMPTY);
                if (!pre.isEmpty() && !post.isEmpty() && !stackExact(pre, post)) {
                    LOG.warn("[DENY][SPLIT_BLOCKED_OVERLAY_NONEMPTY] player={} slotMain={} pre={} post={} cursorPre={} cursorPost={}",
                            safePlayer(sp), pidx,
                            stackDebug(pre), stackDebug(post),
                            stackDebug(snap.cursor), stackDebug(cursorNow));
                    restoreSnapshot(sp, handler, snap, "SPLIT_BLOCKED_OVERLAY_NONEMPTY");
                    return false;
                }
            }
        }

        // -----------------------------------------------------------------------
        // PICK UP FROM PLAYER MAIN ANCHOR -> set HELD
        // Condition:
        //   - cursor was EMPTY pre
        //   - some player-main slot had overlay-nonempty, pre-stack non-empty, and became empty post
        //   - cursorNow equals that moved stack EXACTLY
        // The picked-up base stack must be full.
        // -----------------------------------------------------------------------
        for (int from = 9; from <= 35; from++) {
            if (!store.isOverlayNonEmpty(from)) {
                continue;
            }

            ItemStack pre = preMain.getOrDefault(from, ItemStack.EMPTY);
            ItemStack post = postMain.getOrDefault(from, ItemStack.EMPTY);

            // Only an anchor that went from non-empty to empty can be a pickup.
            if (pre.isEmpty() || !post.isEmpty()) {
                continue;
            }
            // The cursor must now hold exactly the stack that left the slot; a partial pickup
            // fails here.
            if (!stackExact(cursorNow, pre)) {
                continue;
            }

            // Only a pickup with an empty cursor counts.
            if (!snap.cursor.isEmpty()) {
                continue;
            }

            // Example: an anchor holding 32 of an item that stacks to 64 is denied; it must hold
            // 64.
            if (pre.getCount() != pre.getMaxStackSize()) {
                LOG.warn("[DENY][PICKUP_OVERLAY_BASE_NOT_FULL] player={} fromMain={} pre={}",
                        safePlayer(sp), from, stackDebug(pre));
                restoreSnapshot(sp, handler, snap, "PICKUP_OVERLAY_BASE_NOT_FULL");
                return false;
            }

            // Set held state; the overlay moves once the stack is placed.
            setHeld(sp, from, pre);
            // Returns at once, so the later checks do not run for this click.
            return true;
        }

        // -----------------------------------------------------------------------
        // PLACE HELD
        // Condition:
        //   - we have held state (fromMain, heldStack)
        //   - the cursor no longer carries heldStack
        //
        // Returned to fromMain -> clear held.
        // Placed in exactly one other changed player-main slot -> migrate overlays fromMain->toMain and clear held.
        // Otherwise -> deny.
        // -----------------------------------------------------------------------
        int heldFrom = getHeldFromMain(sp);
        ItemStack heldStack = getHeldStack(sp);
        // A click that leaves the held stack on the cursor keeps the hold unchanged and goes on to
        // the checks of the other anchors below.
        if (isPlayerMainIndex(heldFrom) && !heldStack.isEmpty() && !stackExact(cursorNow, heldStack)) {
            ItemStack returnedToSource = postMain.getOrDefault(heldFrom, ItemStack.EMPTY);
            // Putting the stack back where it came from ends the hold; the overlay does not move.
            if (stackExact(returnedToSource, heldStack)) {
                LOG.info("[MOVE][HELD_RETURN_SOURCE] player={} sourceMain={} heldStack={}",
                        safePlayer(sp), heldFrom, stackDebug(heldStack));
                clearHeld(sp);
                StorageNetworkServer.onOverlayMoved(sp, heldFrom, heldFrom);
                return true;
            }

            int foundDest = -1;
            for (int to = 9; to <= 35; to++) {
                ItemStack preTo = preMain.getOrDefault(to, ItemStack.EMPTY);
                ItemStack postTo = postMain.getOrDefault(to, ItemStack.EMPTY);
                if (to == heldFrom) {
                    continue;
                }

                // A slot qualifies only if it now holds exactly the held stack and changed in this
                // click. Example: held 64 from slot 12 placed into empty slot 20, so post[20]
                // equals the held stack, pre[20] was empty, and 20 becomes the destination.
                if (stackExact(postTo, heldStack) && !stackExact(preTo, postTo)) {
                    if (foundDest == -1) {
                        foundDest = to;
                    } else if (foundDest != to) {
                        LOG.warn("[DENY][HELD_MULTI_DEST] player={} heldFrom={} heldStack={} destA={} destB={}",
                                safePlayer(sp), heldFrom, stackDebug(heldStack), foundDest, to);
                        restoreSnapshot(sp, handler, snap, "HELD_MULTI_DEST");
                        return false;
                    }
                }
            }

            if (foundDest != -1) {
                LOG.info("[MOVE][HELD_PLACE_MIGRATE] player={} fromMain={} toMain={} heldStack={}",
                        safePlayer(sp), heldFrom, foundDest, stackDebug(heldStack));
                store.moveOverlay(heldFrom, foundDest);
                clearHeld(sp);
                StorageNetworkServer.onOverlayMoved(sp, heldFrom, foundDest);
                return true;
            }

            // No player-main slot received the exact stack (it went into another container or was
            // partly placed), so the click is undone.
            LOG.warn("[DENY][HELD_LEFT_PLAYER_MAIN] player={} heldFrom={} heldStack={} cursorPre={} cursorPost={}",
                    safePlayer(sp), heldFrom, stackDebug(heldStack),
                    stackDebug(snap.cursor), stackDebug(cursorNow));
            restoreSnapshot(sp, handler, snap, "HELD_LEFT_PLAYER_MAIN");
            return false;
        }

        // -----------------------------------------------------------------------
        // PLACE MOUSE IMMEDIATE (SLOT-BOUND MIGRATION)
        // -----------------------------------------------------------------------
        // Find moved overlay sources: overlay-nonempty anchors that became empty and not left onto cursor.
        Map<Integer, ItemStack> emptied = new HashMap<>();
        // becameFilled holds player-main slots that were empty before and are non-empty after, the
        // only slots that can receive a whole anchor stack.
        Map<Integer, ItemStack> becameFilled = new HashMap<>();

        for (int from = 9; from <= 35; from++) {
            if (store.isOverlayNonEmpty(from)) {
                ItemStack pre = preMain.getOrDefault(from, ItemStack.EMPTY);
                ItemStack post = postMain.getOrDefault(from, ItemStack.EMPTY);
                if (pre.isEmpty() || !post.isEmpty()) {
                    continue;
                }
                // A stack that ended up on the cursor is a pickup, which the branch above already
                // handles.
                if (stackExact(cursorNow, pre)) {
                    continue;
                }
                emptied.put(from, pre);
            }
        }

        for (int to = 9; to <= 35; to++) {
            ItemStack preTo = preMain.getOrDefault(to, ItemStack.EMPTY);
            ItemStack postTo = postMain.getOrDefault(to, ItemStack.EMPTY);
            if (preTo.isEmpty() && !postTo.isEmpty()) {
                becameFilled.put(to, postTo);
            }
        }

        // No anchor was emptied, so there is nothing to migrate.
        if (emptied.isEmpty()) {
            StorageNetworkServer.validateAnchorOrClose(sp);
            return true;
        }

        // At most two anchors may leave their slots in one click; three or more are rolled back.
        if (emptied.size() > 2) {
            LOG.warn("[DENY][TOO_MANY_EMPTIED_OVERLAY_SLOTS] player={} count={}", safePlayer(sp), emptied.size());
            restoreSnapshot(sp, handler, snap, "TOO_MANY_EMPTIED_OVERLAY_SLOTS");
            return false;
        }

        // For each emptied source, find exactly one destination that received its stack (strict exact match).
        Map<Integer, Integer> mapping = new HashMap<>(); // from -> to
        for (Map.Entry<Integer, ItemStack> e : emptied.entrySet()) {
            int from = e.getKey();
            ItemStack movedPre = e.getValue();

            int foundTo = -1;
            for (Map.Entry<Integer, ItemStack> d : becameFilled.entrySet()) {
                int to = d.getKey();
                ItemStack postStack = d.getValue();

                if (to == from) {
                    continue;
                }

                // Example: a shift-click moves 64 from anchor 12 into empty slot 20, giving
                // becameFilled {20} and mapping 12→20.
                if (stackExact(movedPre, postStack)) {
                    if (foundTo == -1) {
                        foundTo = to;
                    } else if (foundTo != to) {
                        LOG.warn("[DENY][AMBIGUOUS_DEST] player={} fromMain={} movedPre={} destA={} destB={}",
                                safePlayer(sp), from, stackDebug(movedPre), foundTo, to);
                        restoreSnapshot(sp, handler, snap, "AMBIGUOUS_DEST");
                        return false;
                    }
                }
            }

            // Example: if the 64 merged into slot 20 that already held 10, slot 20 was not empty
            // before, so it is not in becameFilled and the click is denied.
            if (foundTo == -1) {
                LOG.warn("[DENY][OVERLAY_BASE_LEFT_MAIN_OR_MERGED] player={} fromMain={} movedPre={} cursorPre={} cursorPost={}",
                        safePlayer(sp), from, stackDebug(movedPre),
                        stackDebug(snap.cursor), stackDebug(cursorNow));
                restoreSnapshot(sp, handler, snap, "OVERLAY_BASE_LEFT_MAIN_OR_MERGED");
                return false;
            }

            mapping.put(from, foundTo);
        }

        // Two sources can only match one destination when their stacks were identical; that case
        // is denied because the destination of each overlay cannot be told apart.
        if (mapping.size() == 2) {
            Integer[] tos = mapping.values().toArray(new Integer[0]);
            if (tos[0].intValue() == tos[1].intValue()) {
                LOG.warn("[DENY][TWO_SOURCES_ONE_DEST] player={} map={}", safePlayer(sp), mapping.toString());
                restoreSnapshot(sp, handler, snap, "TWO_SOURCES_ONE_DEST");
                return false;
            }
        }

        for (Map.Entry<Integer, Integer> me : mapping.entrySet()) {
            int from = me.getKey();
            int to = me.getValue();
            // Sources whose overlay is empty at this point are skipped.
            if (store.isOverlayNonEmpty(from)) {
                LOG.info("[MOVE][SLOT_BOUND_MIGRATE] player={} fromMain={} toMain={}",
                        safePlayer(sp), from, to);
                store.moveOverlay(from, to);
                StorageNetworkServer.onOverlayMoved(sp, from, to);
            }
        }

        // Paths that place a held stack and deny paths return before this check; a held stack still
        // on the cursor reaches it.
        StorageNetworkServer.validateAnchorOrClose(sp);
        // Paths that place a held stack and paths that deny return earlier; a click that leaves
        // the held stack on the cursor gets here, and its hold stays unchanged.
        return true;
    }
}
