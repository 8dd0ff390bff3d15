/*
 * Drives a client-side, five-cell storage overlay that attaches to an item in the player's main
 * inventory while a container screen is open. A shift+right-click on a full stack, or resting the
 * cursor on a slot marked occupied, sends an open request. The overlay appears only after the
 * server's sync payload confirms it; that payload also supplies the stored stacks and a bitmask of
 * occupied slots. Input hooks read the shared static state to send clicks and drops inside the
 * overlay to the server and to keep them away from vanilla slots underneath. Render hooks draw the
 * overlay, its highlight and tooltip, and animated frames around occupied anchors. Screen init and
 * removal reset all of this state.
 */
package com.selrerix.feature.storage.client;

import com.selrerix.feature.storage.network.StorageClickPayload;
import com.selrerix.feature.storage.network.StorageClosePayload;
import com.selrerix.feature.storage.network.StorageDropPayload;
import com.selrerix.feature.storage.network.StorageOpenPayload;
import com.selrerix.feature.storage.network.StorageSyncPayload;
import com.selrerix.mixin.storage.client.HandledScreenAccessor;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StorageController {

    /**
     * Static-only holder; the private constructor stops instantiation.
     */
    private StorageController() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("selrerix");

    /**
     * Only logs; all state is initialised in the static fields.
     */
    public static void init() {
        LOGGER.info("[selrerix][DEBUG] StorageController.init() ready");
    }

    // Vanilla hotbar texture path.
    private static final Identifier TEX = Identifier.withDefaultNamespace("textures/gui/sprites/hud/hotbar.png");

    // Standard Minecraft hotbar skin
    private static final int HOTBAR_FULL_W = 182;
    /**
     * Size of the whole hotbar texture, passed to every blit as the texture size that the u/v
     * offsets are measured against.
     */
    private static final int HOTBAR_FULL_H = 22;
    /**
     * Width of one overlay cell; the cell index under the mouse is (relX - EDGE) / CELL.
     */
    private static final int CELL = 20;
    /**
     * Number of stored stacks the overlay shows; a sync array of any other length is replaced by
     * five empties.
     */
    private static final int TOTAL_SLOTS = 5;
    /**
     * Border in pixels around the cell row, used both horizontally and at the top.
     */
    private static final int EDGE = 1;
    private static final int UI_W = 2 * EDGE + TOTAL_SLOTS * CELL; // 102
    /**
     * Equals HOTBAR_FULL_H, so the texture is drawn at its own height.
     */
    private static final int UI_H = 22;
    /**
     * How long the cursor may stay away from a hover preview and its anchor before the preview
     * requests a close.
     */
    private static final long HOVER_CLOSE_DELAY_MILLIS = 1000L;
    /**
     * How long the cursor must rest on a different occupied anchor before a hover preview jumps to
     * it.
     */
    private static final long HOVER_SWITCH_DELAY_MILLIS = 250L;

    // Item sprite offsets inside each 20px cell
    private static final int ITEM_OX = 3;
    /**
     * Together with EDGE, this puts item i at x = uiX + 1 + 20*i + 3 and y = uiY + 3; for example,
     * item 2 lands at uiX + 44.
     */
    private static final int ITEM_OY = 3;

    // Horizontal alignment adjustment for overlay contents.
    private static final int CONTENT_ADJ_X = 0;

    // Fixed section widths
    private static final int CAP_W = 21;
    /**
     * The caps plus the middle add up to UI_W (21 + 60 + 21 = 102), so the three blits tile the
     * overlay with no gap or overlap.
     */
    private static final int MID_W = 60;

    // Opaque black backing fill
    private static final int BACKING_COLOR = 0xFF000000;

    // Only player main inventory rows (9..35 in the player inventory)
    private static final int PLAYER_MAIN_MIN = 9;
    /**
     * Inclusive range of Inventory container indices that can carry an anchor: 27 indices,
     * matching the 27 mask bits and the per-slot glint arrays.
     */
    private static final int PLAYER_MAIN_MAX = 35;
    /**
     * Colour of the one-pixel frame drawn around each occupied anchor slot.
     */
    private static final int ANCHOR_INDICATOR_COLOR = 0xFF163CCF;
    /**
     * Glint colours from tail to head; the middle entry is drawn at the head position and the
     * others spread four pixels to either side of it.
     */
    private static final int[] ANCHOR_GLINT_GRADIENT = {
            0xFF1C47DA,
            0xFF2859E7,
            0xFF3A72F2,
            0xFF5791FA,
            0xFF82B9FF,
            0xFF5791FA,
            0xFF3A72F2,
            0xFF2859E7,
            0xFF1C47DA
    };
    /**
     * Number of border pixels around a 16x16 slot (16 + 15 + 15 + 14), which is the range of glint
     * positions.
     */
    private static final int ANCHOR_BORDER_PERIMETER = 60;
    /**
     * A glint advances one border pixel per step, so one lap takes 60 * 6 = 360 ms.
     */
    private static final long ANCHOR_GLINT_STEP_MILLIS = 6L;
    /**
     * The synchronized glint sweeps during the first 360 ms of each 3500 ms period and is idle for
     * the rest.
     */
    private static final long ANCHOR_GLINT_PERIOD_MILLIS = 3500L;
    /**
     * Bounds of the random pause before an independent glint starts; randomAnchorGlintWait
     * includes both ends.
     */
    private static final long ANCHOR_GLINT_WAIT_MIN_MILLIS = 250L;
    private static final long ANCHOR_GLINT_WAIT_MAX_MILLIS = 1500L;
    /**
     * Per anchor slot, indexed by container index minus 9: the time the independent lap began, or
     * 0 when none is running.
     */
    private static final long[] anchorGlintStartedAt = new long[27];
    /**
     * Per anchor slot: the time the next independent lap may start, or 0 when none is scheduled
     * yet.
     */
    private static final long[] anchorGlintNextStartAt = new long[27];
    /**
     * Start of the synchronized glint timeline; 0 disables it, and it is set only when a sync
     * arrives after screen init.
     */
    private static long synchronizedAnchorGlintStartedAt = 0L;
    /**
     * Index of the synchronized period whose sweep has already requeued the independent glints, so
     * the requeue happens once per period.
     */
    private static long lastRequeuedSynchronizedCycle = Long.MIN_VALUE;
    /**
     * Set by onScreenInit so that the first sync afterwards restarts every glint together.
     */
    private static boolean triggerAllAnchorGlintsOnNextSync = false;
    private static final int OVERLAY_CENTER_INDEX = 2;

    // Client-side state
    private static boolean open = false;
    /**
     * True after an open request is sent and until a sync is applied; open stays false meanwhile.
     */
    private static boolean pendingOpen = false;
    /**
     * Set when a press lands on the overlay. It keeps releases and drags consumed, and vanilla
     * slot clicks blocked, until the next release.
     */
    private static boolean overlayPointerCaptured = false;
    /**
     * True while the cursor stack was picked up from the overlay. Such a stack never counts as a
     * tracked anchor, and clicks outside the container background are blocked while it is held.
     */
    private static boolean cursorCameFromOverlay = false;
    /**
     * Marks an overlay opened by shift+right-click; the hover timers leave it alone.
     */
    private static boolean persistentOpen = false;
    /**
     * Marks an overlay opened by resting on an occupied anchor; the hover timers close it or
     * switch it to another anchor.
     */
    private static boolean hoverPreview = false;
    /**
     * Deadline for closing a hover preview after the cursor leaves it; -1 means no countdown is
     * running.
     */
    private static long hoverCloseDeadline = -1L;
    /**
     * Occupied anchor the cursor is resting on during a hover preview, or -1; the next field holds
     * when it was first seen.
     */
    private static int hoverSwitchCandidatePlayerIndex = -1;
    private static long hoverSwitchCandidateStartedAt = -1L;
    private static long missingAnchorCloseDeadline = -1L;
    /**
     * Inventory index and item id of a stored anchor that was picked up with a left click; used to
     * block placing it into the hotbar.
     */
    private static int heldOverlaySourcePlayerIndex = -1;
    private static Identifier heldOverlayItemId = Identifier.withDefaultNamespace("air");
    /**
     * Bit (i - 9) is set when container index i holds stored contents, as reported by the server.
     */
    private static int occupiedPlayerSlotsMask = 0;
    /**
     * Menu slot id of the anchor as sent to the server; this is not the same number as the
     * inventory index.
     */
    private static int anchorSlotId = -1;
    /**
     * Inventory container index (9..35) of the anchor, used to find its slot again on each frame.
     */
    private static int anchorPlayerIndex = -1;
    /**
     * containerId of the menu the open request was sent for. Click, drop and close payloads carry
     * it, and -1 stops them from being sent.
     */
    private static int netSyncId = -1;
    /**
     * Item id the anchor had when opened; the overlay closes if the anchor slot later holds
     * another item. Air disables the check.
     */
    private static Identifier allowedItemId = Identifier.withDefaultNamespace("air");
    /**
     * Copies of the five stored stacks from the last sync; they are drawn, and they decide whether
     * a click or drop has something to act on.
     */
    private static ItemStack[] stacks = new ItemStack[]{
            ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY
    };

    // Computed UI position
    private static int uiX = 0;
    /**
     * Top-left corner of the overlay in GUI-scaled screen coordinates, recomputed from the anchor
     * on every rendered frame while open.
     */
    private static int uiY = 0;

    /**
     * Mouse position from the last renderOverlay call; key events carry no position, so
     * onKeyPressed reads it from here.
     */
    private static int lastMouseX = Integer.MIN_VALUE;
    private static int lastMouseY = Integer.MIN_VALUE;

    // Warn once if the screen layout fields could not be read
    private static boolean warnedReflection = false;

    /**
     * Anchor-side preference:
     *  0 = default (above)
     *  1 = flipped (below)
     */
    private static int preferredSide = 0;

    /**
     * Shift+right-click cycle step for the currently open anchor.
     * Counts only shift+right-click actions while that anchor is toggled.
     */
    private static int cycleStep = 0;

    public static boolean isOpen() { return open; }

    /**
     * Hit test on the half-open rectangle [uiX, uiX+102) x [uiY, uiY+22). It returns false
     * whenever the overlay is not confirmed open, including while an open request is still
     * pending.
     */
    public static boolean isPointInsideOverlay(double mouseX, double mouseY) {
        if (!open) return false;
        return mouseX >= uiX && mouseX < uiX + UI_W && mouseY >= uiY && mouseY < uiY + UI_H;
    }

    /**
     * Applies the server's state. The occupancy mask is taken first, even from syncs that are
     * otherwise dropped, so the indicators and the held-anchor check stay current.
     */
    public static void onSync(StorageSyncPayload payload) {
        occupiedPlayerSlotsMask = payload.occupiedPlayerSlotsMask();

        // A picked-up anchor whose source slot is no longer occupied stops being tracked.
        if (isPlayerMainIndex(heldOverlaySourcePlayerIndex) && !hasStoredOverlayAt(heldOverlaySourcePlayerIndex)) {
            clearHeldOverlayClientState();
        }

        // While our open request is pending, a sync that reports an open overlay on a different
        // anchor slot is dropped; a closed sync, or one for our anchor, is applied.
        if (pendingOpen && payload.open() && payload.anchorSlotId() != anchorSlotId) return;
        pendingOpen = false;
        open = payload.open();

        anchorSlotId = payload.anchorSlotId();
        anchorPlayerIndex = payload.anchorPlayerIndex();
        allowedItemId = payload.allowedItemId();
        missingAnchorCloseDeadline = -1L;
        // The first sync after screen init starts the synchronized glint timeline at now and
        // clears every independent glint, so they all wait for it.
        if (triggerAllAnchorGlintsOnNextSync) {
            long now = System.currentTimeMillis();
            synchronizedAnchorGlintStartedAt = now;
            lastRequeuedSynchronizedCycle = Long.MIN_VALUE;
            Arrays.fill(anchorGlintStartedAt, 0L);
            Arrays.fill(anchorGlintNextStartAt, 0L);
            triggerAllAnchorGlintsOnNextSync = false;
        }

        // A closed sync clears the anchor index, sync id and hover state, but keeps anchorSlotId
        // as the payload gave it.
        if (!open) {
            anchorPlayerIndex = -1;
            netSyncId = -1;
            allowedItemId = Identifier.withDefaultNamespace("air");
            cursorCameFromOverlay = false;
            persistentOpen = false;
            hoverPreview = false;
            hoverCloseDeadline = -1L;
            resetHoverSwitchCandidate();
            missingAnchorCloseDeadline = -1L;
        }

        ItemStack[] in = payload.stacks();
        // Each stack is copied into a new array; a missing or wrong-length array shows five empty
        // cells, and null entries become EMPTY.
        if (in != null && in.length == TOTAL_SLOTS) {
            ItemStack[] copy = new ItemStack[TOTAL_SLOTS];
            for (int i = 0; i < TOTAL_SLOTS; i++) {
                ItemStack s = in[i];
                copy[i] = (s == null) ? ItemStack.EMPTY : s.copy();
            }
            stacks = copy;
        } else {
            stacks = new ItemStack[]{
                    ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY
            };
        }
    }

    /**
     * Runs when a container screen opens. It sends a close payload for the new menu's containerId,
     * then resets all overlay, hover and held-anchor state.
     */
    public static void onScreenInit(AbstractContainerScreen<?> screen) {
        // Arms the glint restart for the next sync.
        triggerAllAnchorGlintsOnNextSync = true;

        AbstractContainerMenu handler = getActiveMenu(screen);
        if (handler != null) {
            ClientPlayNetworking.send(new StorageClosePayload(handler.containerId));
        }

        open = false;
        pendingOpen = false;
        overlayPointerCaptured = false;
        cursorCameFromOverlay = false;
        anchorSlotId = -1;
        anchorPlayerIndex = -1;
        netSyncId = -1;
        allowedItemId = Identifier.withDefaultNamespace("air");
        stacks = new ItemStack[]{
                ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY
        };
        preferredSide = 0;
        cycleStep = 0;
        persistentOpen = false;
        hoverPreview = false;
        hoverCloseDeadline = -1L;
        resetHoverSwitchCandidate();
        missingAnchorCloseDeadline = -1L;
        clearHeldOverlayClientState();
    }

    /**
     * Runs when the screen goes away. A close is sent only if an open or pending overlay has a
     * known sync id; then the same full reset as onScreenInit is applied.
     */
    public static void onScreenRemoved() {
        if ((open || pendingOpen) && netSyncId >= 0) {
            ClientPlayNetworking.send(new StorageClosePayload(netSyncId));
        }

        open = false;
        pendingOpen = false;
        overlayPointerCaptured = false;
        cursorCameFromOverlay = false;
        anchorSlotId = -1;
        anchorPlayerIndex = -1;
        netSyncId = -1;
        allowedItemId = Identifier.withDefaultNamespace("air");
        stacks = new ItemStack[]{
                ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY
        };
        preferredSide = 0;
        cycleStep = 0;
        persistentOpen = false;
        hoverPreview = false;
        hoverCloseDeadline = -1L;
        resetHoverSwitchCandidate();
        missingAnchorCloseDeadline = -1L;
        clearHeldOverlayClientState();
    }

    /**
     * Returns true to consume the key. The drop key is consumed over the overlay, and also over an
     * occupied anchor slot, so the anchor itself is not dropped. Escape and the inventory key
     * request a close but return false, so vanilla still handles them.
     */
    public static boolean onKeyPressed(AbstractContainerScreen<?> screen, int keyCode, int scanCode, int modifiers) {
        Minecraft client = Minecraft.getInstance();
        if (client == null) return false;

        boolean isDropKey = false;
        if (client.options != null && client.options.keyDrop != null) {
            try {
                // Any failure while matching counts as not the drop key.
                isDropKey = client.options.keyDrop.matches(new KeyEvent(keyCode, scanCode, modifiers));
            } catch (Throwable ignored) {}
        }

        if (isDropKey) {
            if (open && isPointInsideOverlay(lastMouseX, lastMouseY)) {
                int slotIndex = overlaySlotAt(lastMouseX, lastMouseY);

                AbstractContainerMenu handler = getActiveMenu(screen);
                // A drop is sent only for a valid cell, a known sync id and an empty cursor;
                // whether shift is held goes into the payload.
                if (slotIndex >= 0 && slotIndex < TOTAL_SLOTS && handler != null && netSyncId >= 0 && handler.getCarried().isEmpty()) {
                    // An empty cell sends nothing, but the key is still consumed below.
                    if (stacks != null && slotIndex < stacks.length && stacks[slotIndex] != null && !stacks[slotIndex].isEmpty()) {
                        ClientPlayNetworking.send(new StorageDropPayload(netSyncId, slotIndex, client.hasShiftDown()));
                    }
                }
                return true;
            }

            Slot hovered = null;
            try {
                // The hovered slot comes from the screen accessor; if reading it fails, hovered
                // stays null and nothing is blocked.
                hovered = ((HandledScreenAccessor) (Object) screen).selrerix$getFocusedSlot();
            } catch (Throwable ignored) {}

            if (isPlayerMainSlot(hovered) && hasStoredOverlayAt(hovered.getContainerSlot())) {
                return true;
            }
        }

        // The remaining keys matter only while the overlay is confirmed open.
        if (!open) return false;

        boolean isEsc = keyCode == GLFW.GLFW_KEY_ESCAPE;
        boolean isInventoryKey = false;
        if (client.options != null && client.options.keyInventory != null) {
            try {
                isInventoryKey = client.options.keyInventory.matches(new KeyEvent(keyCode, scanCode, modifiers));
            } catch (Throwable ignored) {}
        }

        if (isEsc || isInventoryKey) {
            requestCloseOverlay();
            return false;
        }
        return false;
    }

    /**
     * Tests the container index, not the menu slot index, so any menu that shows the player
     * Inventory gives the same 9..35 range.
     */
    private static boolean isPlayerMainSlot(Slot slot) {
        if (slot == null) return false;
        if (!(slot.container instanceof Inventory)) return false;
        int idx = slot.getContainerSlot();
        return idx >= PLAYER_MAIN_MIN && idx <= PLAYER_MAIN_MAX;
    }

    /**
     * Any main-inventory slot is allowed as an anchor; no further condition applies.
     */
    private static boolean isAllowedAnchorSlot(Slot hovered) {
        return isPlayerMainSlot(hovered);
    }

    /**
     * Inventory container indices 0..8 of the player inventory.
     */
    private static boolean isPlayerHotbarSlot(Slot slot) {
        if (slot == null || !(slot.container instanceof Inventory)) return false;
        int idx = slot.getContainerSlot();
        return idx >= 0 && idx <= 8;
    }

    /**
     * For example, index 12 tests bit 3 of occupiedPlayerSlotsMask; indices outside 9..35 are
     * never occupied.
     */
    private static boolean hasStoredOverlayAt(int playerIndex) {
        if (playerIndex < PLAYER_MAIN_MIN || playerIndex > PLAYER_MAIN_MAX) return false;
        int bit = 1 << (playerIndex - PLAYER_MAIN_MIN);
        return (occupiedPlayerSlotsMask & bit) != 0;
    }

    private static void clearHeldOverlayClientState() {
        heldOverlaySourcePlayerIndex = -1;
        heldOverlayItemId = Identifier.withDefaultNamespace("air");
    }

    /**
     * True when the cursor holds the same item type as a stored anchor picked up from a slot that
     * is still occupied. A stack taken from the overlay never counts, and an empty cursor also
     * clears the tracked state.
     */
    private static boolean isCarryingTrackedOverlayAnchor(AbstractContainerScreen<?> screen) {
        if (cursorCameFromOverlay) return false;
        if (!isPlayerMainIndex(heldOverlaySourcePlayerIndex) || !hasStoredOverlayAt(heldOverlaySourcePlayerIndex)) return false;

        AbstractContainerMenu handler = getActiveMenu(screen);
        if (handler == null) return false;

        ItemStack carried = handler.getCarried();
        if (carried == null || carried.isEmpty()) {
            clearHeldOverlayClientState();
            return false;
        }

        // Only the item type is compared, not the count or components.
        return BuiltInRegistries.ITEM.getKey(carried.getItem()).equals(heldOverlayItemId);
    }

    /**
     * Decides, before vanilla processes a slot click, whether to block it. Three cases block: a
     * press already captured by the overlay, a slot lying under the overlay, or placing a tracked
     * anchor into the hotbar.
     */
    public static boolean shouldBlockVanillaSlotClick(AbstractContainerScreen<?> screen, Slot slot) {
        if (overlayPointerCaptured) return true;

        if (isVanillaSlotCoveredByOverlay(screen, slot)) {
            LOGGER.info("[selrerix][storage] Blocked click-through to covered vanilla slot {}", slot == null ? -1 : slot.index);
            return true;
        }

        if (isPlayerHotbarSlot(slot) && isCarryingTrackedOverlayAnchor(screen)) {
            LOGGER.info("[selrerix][storage] Blocked overlay anchor placement into hotbar slot {} before vanilla processing", slot.getContainerSlot());
            return true;
        }
        return false;
    }

    /**
     * Overlap test between the slot's 16x16 screen rectangle and the overlay rectangle; touching
     * edges do not count. For example, an overlay spanning x 66..168 and a slot starting at x 168
     * do not overlap.
     */
    private static boolean isVanillaSlotCoveredByOverlay(AbstractContainerScreen<?> screen, Slot slot) {
        if (!open || screen == null || slot == null || !slot.isActive()) return false;

        int left;
        int top;
        // The screen origin comes from the accessor; if that fails, the fields are read by
        // reflection, which gives 0 when they cannot be found.
        try {
            HandledScreenAccessor acc = (HandledScreenAccessor) (Object) screen;
            left = acc.selrerix$getX();
            top = acc.selrerix$getY();
        } catch (Throwable t) {
            left = reflectInt(screen, "x");
            top = reflectInt(screen, "y");
        }

        int slotLeft = left + slot.x;
        int slotTop = top + slot.y;
        int slotRight = slotLeft + 16;
        int slotBottom = slotTop + 16;

        return slotLeft < uiX + UI_W
                && slotRight > uiX
                && slotTop < uiY + UI_H
                && slotBottom > uiY;
    }

    private static boolean isPlayerMainIndex(int playerIndex) {
        return playerIndex >= PLAYER_MAIN_MIN && playerIndex <= PLAYER_MAIN_MAX;
    }

    /**
     * Finds the active slot under the mouse by testing each slot's 16x16 box in screen
     * coordinates. It walks the slots from last to first, so the later slot wins where boxes
     * overlap; returns null when none matches.
     */
    public static Slot findSlotAt(AbstractContainerScreen<?> screen, double mouseX, double mouseY) {
        if (screen == null) return null;

        int left;
        int top;
        try {
            HandledScreenAccessor acc = (HandledScreenAccessor) (Object) screen;
            left = acc.selrerix$getX();
            top = acc.selrerix$getY();
        } catch (Throwable t) {
            left = reflectInt(screen, "x");
            top = reflectInt(screen, "y");
        }

        NonNullList<Slot> slots = screen.getMenu().slots;
        for (int i = slots.size() - 1; i >= 0; i--) {
            Slot slot = slots.get(i);
            if (slot == null || !slot.isActive()) continue;

            double x = left + slot.x;
            double y = top + slot.y;

            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                return slot;
            }
        }

        return null;
    }

    private static boolean isCreative(AbstractContainerScreen<?> screen) {
        return screen instanceof CreativeModeInventoryScreen;
    }

    /**
     * In creative the player's inventory menu replaces the screen's menu as the source of the
     * carried stack and containerId.
     */
    private static AbstractContainerMenu getActiveMenu(AbstractContainerScreen<?> screen) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null) return null;
        if (isCreative(screen)) return client.player.inventoryMenu;
        return screen.getMenu();
    }

    /**
     * True when the active menu has a non-empty carried stack.
     */
    private static boolean isCarryingCursorStack(AbstractContainerScreen<?> screen) {
        AbstractContainerMenu handler = getActiveMenu(screen);
        if (handler == null) return false;

        ItemStack cursor = handler.getCarried();
        return cursor != null && !cursor.isEmpty();
    }

    /**
     * Click hook for container screens; true consumes the click. The checks run in this order:
     * overlay clicks, the hotbar guard, recording a picked-up anchor, closing on an empty slot,
     * and finally the shift+right-click open and cycle logic.
     */
    public static boolean onMouseClicked(AbstractContainerScreen<?> screen, Slot hovered, double mouseX, double mouseY, int button) {
        if (screen == null) return false;

        if (open && onMouseClickedOverlay(screen, mouseX, mouseY, button)) {
            return true;
        }

        if (isPlayerHotbarSlot(hovered) && isCarryingTrackedOverlayAnchor(screen)) {
            return true;
        }

        AbstractContainerMenu handler = getActiveMenu(screen);
        // The carried stack is read before vanilla handles the click, so an empty cursor here
        // means this left click is picking the anchor up.
        ItemStack carriedBeforeClick = handler == null ? ItemStack.EMPTY : handler.getCarried();
        if ((carriedBeforeClick == null || carriedBeforeClick.isEmpty()) && button == 0 && isPlayerMainSlot(hovered) && hasStoredOverlayAt(hovered.getContainerSlot())) {
            ItemStack anchor = hovered.getItem();
            if (anchor != null && !anchor.isEmpty()) {
                heldOverlaySourcePlayerIndex = hovered.getContainerSlot();
                heldOverlayItemId = BuiltInRegistries.ITEM.getKey(anchor.getItem());
            }
        }

        // Clicking an empty main-inventory slot with an empty cursor closes the overlay, and the
        // click still goes on to vanilla.
        if (open && isPlayerMainSlot(hovered)) {
            ItemStack hoveredStack = hovered.getItem();
            if ((hoveredStack == null || hoveredStack.isEmpty()) && !isCarryingCursorStack(screen)) {
                requestCloseOverlay();
                return false;
            }
        }

        // Only intercept right-click
        if (button != 1) return false;
        // Only shift+right-click (button 1) continues past this point.
        if (!Minecraft.getInstance().hasShiftDown()) return false;

        if (!isAllowedAnchorSlot(hovered)) return false;

        // If overlay is open and user right-clicks the SAME anchor slot, cycle sides
        if (open && hovered.getContainerSlot() == anchorPlayerIndex) {
            // Shift+right-click on the anchor of a hover preview turns it into a persistent
            // overlay instead of cycling.
            if (hoverPreview) {
                hoverPreview = false;
                persistentOpen = true;
                cycleStep = 0;
                return true;
            }
            // cycleStep counts shift+right-clicks on the same anchor: the first flips the overlay
            // between above and below, the second closes it.
            cycleStep++;

            if (cycleStep == 1) {
                preferredSide = 1 - preferredSide;
                computeUiFromAnchor(screen, hovered);
                return true;
            }

            // Second shift+right-click toggles the same slot off.
            requestCloseOverlay();
            return true;
        }

        // Otherwise open (or re-anchor) on the clicked non-empty slot.
        ItemStack clicked = hovered.getItem();
        // An empty slot cannot be an anchor; the click goes on to vanilla.
        if (clicked == null || clicked.isEmpty()) return false;

        // A new anchor starts above the slot with a fresh cycle.
        preferredSide = 0;
        cycleStep = 0;

        persistentOpen = true;
        hoverPreview = false;
        openOverlay(screen, hovered);
        return true;
    }

    /**
     * While the cursor holds a stack taken from the overlay, clicks outside the screen's
     * background rectangle are blocked. Once the cursor is empty the flag clears, and if the
     * layout cannot be read nothing is blocked.
     */
    public static boolean shouldBlockOutsideClick(AbstractContainerScreen<?> screen, double mouseX, double mouseY) {
        if (!open || !cursorCameFromOverlay || screen == null) return false;
        AbstractContainerMenu handler = getActiveMenu(screen);
        if (handler == null || handler.getCarried().isEmpty()) {
            cursorCameFromOverlay = false;
            return false;
        }

        try {
            HandledScreenAccessor acc = (HandledScreenAccessor) (Object) screen;
            int left = acc.selrerix$getX();
            int top = acc.selrerix$getY();
            int right = left + acc.selrerix$getBackgroundWidth();
            int bottom = top + acc.selrerix$getBackgroundHeight();
            return mouseX < left || mouseX >= right || mouseY < top || mouseY >= bottom;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Stores the frame's mouse position first, then draws only when the server has confirmed the
     * open and the anchor still passes its checks.
     */
    public static void renderOverlay(AbstractContainerScreen<?> screen, GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        lastMouseX = mouseX;
        lastMouseY = mouseY;

        if (!open || screen == null) return;

        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null) return;

        // Revalidates the anchor and repositions the overlay every frame; a failing check closes
        // the overlay.
        if (!updateAnchorAndPosition(screen)) return;

        ctx.nextStratum();

        // Backing fill to obscure slot ghosts behind transparent regions of hotbar.png
        ctx.fill(uiX, uiY, uiX + UI_W, uiY + UI_H, BACKING_COLOR);

        // Left cap
        ctx.blit(
                RenderPipelines.GUI_TEXTURED,
                TEX,
                uiX, uiY,
                0f, 0f,
                CAP_W, HOTBAR_FULL_H,
                HOTBAR_FULL_W, HOTBAR_FULL_H
        );

        // Middle stretch: sample ONLY column u=CAP_W..u=CAP_W+MID_W
        ctx.blit(
                RenderPipelines.GUI_TEXTURED,
                TEX,
                uiX + CAP_W, uiY,
                (float) CAP_W, 0f,
                MID_W, HOTBAR_FULL_H,
                HOTBAR_FULL_W, HOTBAR_FULL_H
        );

        // Right cap
        int rightSrcU = HOTBAR_FULL_W - CAP_W;
        // The right cap samples the last 21 texture columns (u 161..182) and is drawn at uiX + 81,
        // so the left cap, middle and right cap cover x 0..21, 21..81 and 81..102.
        ctx.blit(
                RenderPipelines.GUI_TEXTURED,
                TEX,
                uiX + UI_W - CAP_W, uiY,
                (float) rightSrcU, 0f,
                CAP_W, HOTBAR_FULL_H,
                HOTBAR_FULL_W, HOTBAR_FULL_H
        );


        // Items
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            // Missing or null entries are drawn as empty stacks.
            ItemStack s = (stacks != null && i < stacks.length && stacks[i] != null) ? stacks[i] : ItemStack.EMPTY;
            int sx = uiX + EDGE + i * CELL + ITEM_OX + CONTENT_ADJ_X;
            int sy = uiY + ITEM_OY;
            ctx.item(s, sx, sy);
            ctx.itemDecorations(client.font, s, sx, sy);
        }
    }

    /**
     * Draws a one-pixel frame around a main-inventory slot whose mask bit is set, then a moving
     * glint on that frame. It uses slot.x and slot.y without adding the screen origin, unlike
     * findSlotAt.
     */
    public static void renderAnchorIndicatorUnderItem(GuiGraphicsExtractor ctx, Slot slot) {
        if (ctx == null || !isPlayerMainSlot(slot)) return;

        int bit = 1 << (slot.getContainerSlot() - PLAYER_MAIN_MIN);
        if ((occupiedPlayerSlotsMask & bit) == 0) return;

        int x = slot.x;
        int y = slot.y;
        ctx.fill(x, y, x + 16, y + 1, ANCHOR_INDICATOR_COLOR);
        ctx.fill(x, y + 15, x + 16, y + 16, ANCHOR_INDICATOR_COLOR);
        ctx.fill(x, y, x + 1, y + 16, ANCHOR_INDICATOR_COLOR);
        ctx.fill(x + 15, y, x + 16, y + 16, ANCHOR_INDICATOR_COLOR);

        long now = System.currentTimeMillis();
        // While the synchronized sweep runs, it overrides every slot's own glint and pushes the
        // independent schedules back until after the sweep; otherwise each slot runs its own
        // timer.
        int synchronizedHead = getSynchronizedAnchorGlintHead(now);
        int head;
        if (synchronizedHead >= 0) {
            requeueIndependentGlintsAfterSynchronizedPulse(now);
            head = synchronizedHead;
        } else {
            head = getIndependentAnchorGlintHead(slot.getContainerSlot(), now);
        }
        if (head < 0) return;

        // half is 4, so a head at 0 lights positions 56..59 and 0..4, wrapped around the 60-pixel
        // border by floorMod.
        int half = ANCHOR_GLINT_GRADIENT.length / 2;
        for (int i = 0; i < ANCHOR_GLINT_GRADIENT.length; i++) {
            drawAnchorGlintPixel(ctx, x, y, Math.floorMod(head + i - half, ANCHOR_BORDER_PERIMETER), ANCHOR_GLINT_GRADIENT[i]);
        }
    }

    /**
     * Returns the head position of the shared sweep, or -1 when it is disabled or in the idle part
     * of the period. For example, 3700 ms after the start: 3700 % 3500 = 200, and 200 / 6 = 33.
     */
    private static int getSynchronizedAnchorGlintHead(long now) {
        if (synchronizedAnchorGlintStartedAt <= 0L) return -1;
        long elapsed = Math.max(0L, now - synchronizedAnchorGlintStartedAt);
        long cycleElapsed = elapsed % ANCHOR_GLINT_PERIOD_MILLIS;
        int position = (int) (cycleElapsed / ANCHOR_GLINT_STEP_MILLIS);
        return position < ANCHOR_BORDER_PERIMETER ? position : -1;
    }

    /**
     * Once per period, resets every slot's lap and schedules each to start a random 250 to 1500 ms
     * after the sweep ends. For example, with the timeline started at T, period 1's sweep ends at
     * T + 3500 + 360.
     */
    private static void requeueIndependentGlintsAfterSynchronizedPulse(long now) {
        if (synchronizedAnchorGlintStartedAt <= 0L) return;

        long elapsed = Math.max(0L, now - synchronizedAnchorGlintStartedAt);
        long cycle = elapsed / ANCHOR_GLINT_PERIOD_MILLIS;
        if (cycle == lastRequeuedSynchronizedCycle) return;

        long cycleStartedAt = synchronizedAnchorGlintStartedAt + cycle * ANCHOR_GLINT_PERIOD_MILLIS;
        long synchronizedFinishedAt = cycleStartedAt + ANCHOR_BORDER_PERIMETER * ANCHOR_GLINT_STEP_MILLIS;
        for (int i = 0; i < anchorGlintStartedAt.length; i++) {
            anchorGlintStartedAt[i] = 0L;
            anchorGlintNextStartAt[i] = synchronizedFinishedAt + randomAnchorGlintWait();
        }
        lastRequeuedSynchronizedCycle = cycle;
    }

    /**
     * Runs the per-slot glint state machine. A running lap returns its position until 60 steps
     * pass, then schedules the next start. An unscheduled slot gets a start time, and a due slot
     * begins a lap at position 0. Returns -1 whenever no glint shows.
     */
    private static int getIndependentAnchorGlintHead(int playerSlotIndex, long now) {
        int animationIndex = playerSlotIndex - PLAYER_MAIN_MIN;
        if (animationIndex < 0 || animationIndex >= anchorGlintStartedAt.length) return -1;

        long startedAt = anchorGlintStartedAt[animationIndex];
        if (startedAt > 0L) {
            long elapsed = Math.max(0L, now - startedAt);
            int position = (int) (elapsed / ANCHOR_GLINT_STEP_MILLIS);
            if (position < ANCHOR_BORDER_PERIMETER) return position;

            anchorGlintStartedAt[animationIndex] = 0L;
            anchorGlintNextStartAt[animationIndex] = now + randomAnchorGlintWait();
            return -1;
        }

        long nextStart = anchorGlintNextStartAt[animationIndex];
        if (nextStart == 0L) {
            anchorGlintNextStartAt[animationIndex] = now + randomAnchorGlintWait();
            return -1;
        }
        if (now >= nextStart) {
            anchorGlintStartedAt[animationIndex] = now;
            anchorGlintNextStartAt[animationIndex] = 0L;
            return 0;
        }
        return -1;
    }

    private static long randomAnchorGlintWait() {
        // The upper bound of nextLong is exclusive, hence the + 1.
        return ThreadLocalRandom.current().nextLong(ANCHOR_GLINT_WAIT_MIN_MILLIS, ANCHOR_GLINT_WAIT_MAX_MILLIS + 1L);
    }

    /**
     * Maps a position 0..59 to a border pixel, going clockwise from the top-left corner: 0..15
     * along the top row, 16..30 down the right column, 31..45 leftward along the bottom row, and
     * 46..59 up the left column. For example, 40 gives px 5, py 15.
     */
    private static void drawAnchorGlintPixel(GuiGraphicsExtractor ctx, int x, int y, int position, int color) {
        int px;
        int py;
        if (position < 16) {
            px = position;
            py = 0;
        } else if (position < 31) {
            px = 15;
            py = position - 15;
        } else if (position < 46) {
            px = 45 - position;
            py = 15;
        } else {
            px = 0;
            py = 60 - position;
        }
        ctx.fill(x + px, y + py, x + px + 1, y + py + 1, color);
    }

    /**
     * Runs the hover-preview logic each frame. With no overlay open or pending, resting on an
     * occupied anchor opens a hover preview.
     */
    public static void renderAnchorIndicatorsAndPreview(AbstractContainerScreen<?> screen, GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        if (screen == null) return;

        Slot hovered = findSlotAt(screen, mouseX, mouseY);
        boolean hoveringOccupiedAnchor = false;
        if (isPlayerMainSlot(hovered)) {
            int bit = 1 << (hovered.getContainerSlot() - PLAYER_MAIN_MIN);
            hoveringOccupiedAnchor = (occupiedPlayerSlotsMask & bit) != 0;
        }
        boolean overCurrentAnchor = hovered != null
                && hovered.getContainerSlot() == anchorPlayerIndex
                && hovered.container instanceof Inventory;
        boolean overDifferentOccupiedAnchor = hoveringOccupiedAnchor
                && hovered.getContainerSlot() != anchorPlayerIndex;
        boolean overOverlay = isPointInsideOverlay(mouseX, mouseY);
        long now = System.currentTimeMillis();

        // Within an existing hover preview, staying on the anchor or the overlay cancels both
        // timers. Resting on another occupied anchor switches to it after 250 ms. Anywhere else
        // starts a 1000 ms countdown that then closes the preview.
        if (!persistentOpen && hoverPreview && (open || pendingOpen)) {
            if (!overCurrentAnchor && !overOverlay) {
                if (overDifferentOccupiedAnchor) {
                    hoverCloseDeadline = -1L;
                    int candidate = hovered.getContainerSlot();
                    // A new candidate restarts the 250 ms wait; the same candidate on a later
                    // frame opens once it has waited long enough.
                    if (hoverSwitchCandidatePlayerIndex != candidate) {
                        hoverSwitchCandidatePlayerIndex = candidate;
                        hoverSwitchCandidateStartedAt = now;
                    } else if (hoverSwitchCandidateStartedAt >= 0L
                            && now - hoverSwitchCandidateStartedAt >= HOVER_SWITCH_DELAY_MILLIS) {
                        preferredSide = 0;
                        cycleStep = 0;
                        resetHoverSwitchCandidate();
                        openOverlay(screen, hovered);
                    }
                } else {
                    resetHoverSwitchCandidate();
                    // The countdown starts once and is not extended by further movement; only
                    // returning to the anchor or the overlay cancels it.
                    if (hoverCloseDeadline < 0L) {
                        hoverCloseDeadline = now + HOVER_CLOSE_DELAY_MILLIS;
                    } else if (now >= hoverCloseDeadline) {
                        requestCloseOverlay();
                    }
                }
            } else {
                hoverCloseDeadline = -1L;
                resetHoverSwitchCandidate();
            }
        } else if (!persistentOpen && !open && !pendingOpen && hoveringOccupiedAnchor) {
            preferredSide = 0;
            cycleStep = 0;
            hoverPreview = true;
            hoverCloseDeadline = -1L;
            resetHoverSwitchCandidate();
            openOverlay(screen, hovered);
        }
    }

    private static void resetHoverSwitchCandidate() {
        hoverSwitchCandidatePlayerIndex = -1;
        hoverSwitchCandidateStartedAt = -1L;
    }

    /**
     * Draws a white 20x20 frame around the hovered cell, starting one pixel in from the overlay's
     * top and left edges.
     */
    public static void renderOverlayHoverHighlight(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        if (!open) return;
        if (!isPointInsideOverlay(mouseX, mouseY)) return;

        int relX = mouseX - uiX;
        int slotIndex = (relX - EDGE) / CELL;
        if (slotIndex < 0 || slotIndex >= TOTAL_SLOTS) return;

        int x0 = uiX + EDGE + slotIndex * CELL + CONTENT_ADJ_X;
        int y0 = uiY + EDGE;
        int x1 = x0 + CELL;
        int y1 = y0 + CELL;

        ctx.nextStratum();

        // White border highlight
        int border = 0xFFFFFFFF;

        ctx.fill(x0, y0, x1, y0 + 1, border);
        ctx.fill(x0, y1 - 1, x1, y1, border);
        ctx.fill(x0, y0, x0 + 1, y1, border);
        ctx.fill(x1 - 1, y0, x1, y1, border);
    }

    /**
     * Shows the stored stack's tooltip only when the mouse is in the cell row (rows 1..20 of the
     * overlay) over a non-empty cell; advanced tooltips follow the client option.
     */
    public static void renderOverlayTooltip(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        if (!open) return;
        if (!isPointInsideOverlay(mouseX, mouseY)) return;

        int relX = mouseX - uiX;
        int relY = mouseY - uiY;

        // Only tooltip when hovering within the slot row
        if (relY < EDGE || relY >= EDGE + CELL) return;

        // Integer division truncates toward zero, so relX 0 also maps to cell 0; relX 101 gives 5
        // and is rejected.
        int slotIndex = (relX - EDGE) / CELL;
        if (slotIndex < 0 || slotIndex >= TOTAL_SLOTS) return;
        if (stacks == null || slotIndex >= stacks.length) return;

        ItemStack stack = stacks[slotIndex];
        if (stack == null || stack.isEmpty()) return;

        Minecraft client = Minecraft.getInstance();
        if (client == null) return;

        TooltipFlag tooltipType = client.options.advancedItemTooltips
                ? TooltipFlag.ADVANCED
                : TooltipFlag.NORMAL;

        ctx.setTooltipForNextFrame(
                client.font,
                stack.getTooltipLines(Item.TooltipContext.EMPTY, client.player, tooltipType),
                stack.getTooltipImage(),
                mouseX, mouseY
        );
    }

    /**
     * Handles a press on the overlay. Every press inside the overlay is consumed and captured,
     * even when no action follows. Only left and middle clicks on a cell, with a known sync id,
     * send a click payload, and the server decides the result.
     */
    public static boolean onMouseClickedOverlay(AbstractContainerScreen<?> screen, double mouseX, double mouseY, int button) {
        if (!open) return false;
        if (!isPointInsideOverlay(mouseX, mouseY)) return false;

        // Capture interactions over overlay so they never reach vanilla slots.
        overlayPointerCaptured = true;

        int relX = (int) mouseX - uiX;
        int relY = (int) mouseY - uiY;

        // Only interact within row
        if (relY < EDGE || relY >= EDGE + CELL) return true;

        int slotIndex = (relX - EDGE) / CELL;
        if (slotIndex < 0 || slotIndex >= TOTAL_SLOTS) return true;

        // only allow left-click / middle-click
        if (button != 0 && button != 2) return true;

        // Without a sync id there is no menu to address, so nothing is sent.
        if (netSyncId < 0) return true;

        AbstractContainerMenu handler = getActiveMenu(screen);
        if (handler == null) return true;

        ItemStack cursor = handler.getCarried();

        // Picking up a stored stack: remember that the cursor stack came from the overlay.
        if (cursor.isEmpty()) {
            // Picking up a non-empty stored stack marks the cursor as coming from the overlay and
            // drops any held-anchor tracking.
            if (stacks != null && slotIndex < stacks.length && !stacks[slotIndex].isEmpty()) {
                cursorCameFromOverlay = true;
                clearHeldOverlayClientState();
            }
        }

        ClientPlayNetworking.send(
                new StorageClickPayload(netSyncId, slotIndex, Minecraft.getInstance().hasShiftDown()));

        return true;
    }

    /**
     * Returns the cell index under a point, or -1 outside the overlay or its cell row;
     * onKeyPressed uses it to choose the stack to drop.
     */
    private static int overlaySlotAt(double mouseX, double mouseY) {
        if (!isPointInsideOverlay(mouseX, mouseY)) return -1;

        int relX = (int) mouseX - uiX;
        int relY = (int) mouseY - uiY;

        if (relY < EDGE || relY >= EDGE + CELL) return -1;

        int slotIndex = (relX - EDGE) / CELL;
        if (slotIndex < 0 || slotIndex >= TOTAL_SLOTS) return -1;

        return slotIndex;
    }

    /**
     * A release ends the capture and is consumed if it ends a captured press or lies on the
     * overlay.
     */
    public static boolean onMouseReleasedOverlay(double mouseX, double mouseY) {
        boolean consume = overlayPointerCaptured || isPointInsideOverlay(mouseX, mouseY);
        overlayPointerCaptured = false;
        return consume;
    }

    /**
     * True means the drag should be consumed: either a captured press is still held or the pointer
     * is over the overlay.
     */
    public static boolean onMouseDraggedOverlay(double mouseX, double mouseY) {
        return overlayPointerCaptured || isPointInsideOverlay(mouseX, mouseY);
    }

    /**
     * Closes an open or pending overlay: notifies the server if a sync id is known, then resets
     * overlay and hover state. Held-anchor tracking and cursorCameFromOverlay are kept.
     */
    public static void requestCloseOverlay() {
        if (!open && !pendingOpen) return;

        if (netSyncId >= 0) {
            ClientPlayNetworking.send(new StorageClosePayload(netSyncId));
        }

        open = false;
        pendingOpen = false;
        overlayPointerCaptured = false;

        anchorSlotId = -1;
        anchorPlayerIndex = -1;
        netSyncId = -1;
        allowedItemId = Identifier.withDefaultNamespace("air");
        stacks = new ItemStack[]{
                ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY
        };

        preferredSide = 0;
        cycleStep = 0;

        persistentOpen = false;
        hoverPreview = false;
        hoverCloseDeadline = -1L;
        resetHoverSwitchCandidate();
        missingAnchorCloseDeadline = -1L;
    }

    // Open requires a full anchor stack.
    private static void openOverlay(AbstractContainerScreen<?> screen, Slot hovered) {
        // Sends an open request for a full stack in a main-inventory slot. The overlay does not
        // appear yet: pendingOpen is set and open stays false until onSync applies the server's
        // answer.
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null) return;

        ItemStack anchorStack = hovered.getItem();
        if (anchorStack == null || anchorStack.isEmpty()) return;

        // Partial stacks cannot be anchors; for example, 63 of a 64-stack is refused.
        if (anchorStack.getCount() != anchorStack.getMaxStackSize()) return;

        anchorPlayerIndex = hovered.getContainerSlot();
        hoverCloseDeadline = -1L;
        resetHoverSwitchCandidate();

        AbstractContainerMenu handler = getActiveMenu(screen);
        if (handler == null) return;

        int syncId = handler.containerId;

        int serverAnchorSlotId;
        // In creative the active menu is the player's inventory menu, so the slot id is looked up
        // there by inventory index. Otherwise the hovered slot's index in the screen's menu is
        // sent.
        if (isCreative(screen)) {
            serverAnchorSlotId = findPlayerSlotIdByPlayerIndex(handler, anchorPlayerIndex);
        } else {
            serverAnchorSlotId = hovered.index; // survival 1:1
        }
        if (serverAnchorSlotId < 0) return;

        Identifier itemId = BuiltInRegistries.ITEM.getKey(anchorStack.getItem());

        // Sets uiX and uiY now; renderOverlay recomputes them on every frame once the overlay is
        // open.
        computeUiFromAnchor(screen, hovered);

        ClientPlayNetworking.send(new StorageOpenPayload(syncId, serverAnchorSlotId, itemId));
        pendingOpen = true;
        open = false;
        anchorSlotId = serverAnchorSlotId;
        netSyncId = syncId;
        allowedItemId = itemId;
    }

    /**
     * Runs each frame before drawing and closes the overlay when any check fails: not open, anchor
     * index outside 9..35, anchor slot missing from the screen's menu, anchor empty, or the
     * anchor's item differs from allowedItemId. Otherwise it refreshes uiX and uiY and returns
     * true.
     */
    private static boolean updateAnchorAndPosition(AbstractContainerScreen<?> screen) {
        if (!open) {
            requestCloseOverlay();
            return false;
        }

        if (anchorPlayerIndex < PLAYER_MAIN_MIN || anchorPlayerIndex > PLAYER_MAIN_MAX) {
            requestCloseOverlay();
            return false;
        }

        // Searches screen.getMenu() here, even in creative, unlike getActiveMenu.
        Slot visibleAnchor = findSlotByPlayerIndex(screen.getMenu(), anchorPlayerIndex);
        if (visibleAnchor == null) {
            requestCloseOverlay();
            return false;
        }

        ItemStack anchorStack = visibleAnchor.getItem();
        if (anchorStack == null || anchorStack.isEmpty()) {
            requestCloseOverlay();
            return false;
        }
        missingAnchorCloseDeadline = -1L;

        Identifier currentId = BuiltInRegistries.ITEM.getKey(anchorStack.getItem());
        if (allowedItemId != null
                && !Identifier.withDefaultNamespace("air").equals(allowedItemId)
                && !allowedItemId.equals(currentId)) {
            requestCloseOverlay();
            return false;
        }

        computeUiFromAnchor(screen, visibleAnchor);
        return true;
    }

    /**
     * Returns the first slot, in menu order, that is backed by the player Inventory at the given
     * container index, or null.
     */
    private static Slot findSlotByPlayerIndex(AbstractContainerMenu handler, int playerIndex) {
        if (handler == null) return null;
        for (Slot s : handler.slots) {
            if (s != null && s.container instanceof Inventory && s.getContainerSlot() == playerIndex) return s;
        }
        return null;
    }

    /**
     * Same search as findSlotByPlayerIndex, but returns the slot's menu index, or -1.
     */
    private static int findPlayerSlotIdByPlayerIndex(AbstractContainerMenu handler, int playerIndex) {
        if (handler == null) return -1;
        for (Slot s : handler.slots) {
            if (s != null && s.container instanceof Inventory && s.getContainerSlot() == playerIndex) return s.index;
        }
        return -1;
    }

    /**
     * Centres the overlay on the anchor, above or below it by preferredSide, then clamps it 4 px
     * inside the GUI-scaled window. For example, left 100 and anchor.x 8 give a centre of 117 and
     * a desired x of 117 - 51 = 66. With top 50 and anchor.y 84, placed above, y is 50 + 84 - 22 -
     * 4 = 108.
     */
    private static void computeUiFromAnchor(AbstractContainerScreen<?> screen, Slot anchor) {
        int left, top, bgW, bgH;

        try {
            HandledScreenAccessor acc = (HandledScreenAccessor) (Object) screen;
            left = acc.selrerix$getX();
            top = acc.selrerix$getY();
            bgW = acc.selrerix$getBackgroundWidth();
            bgH = acc.selrerix$getBackgroundHeight();
        } catch (Throwable t) {
            left = reflectInt(screen, "x");
            top = reflectInt(screen, "y");
            bgW = reflectInt(screen, "backgroundWidth");
            bgH = reflectInt(screen, "backgroundHeight");
        }

        // An origin of 0,0 is treated as a failed read, since reflectInt returns 0 on failure; the
        // warning is logged only once.
        if (left == 0 && top == 0 && !warnedReflection) {
            warnedReflection = true;
            LOGGER.warn("[selrerix][WARN] Could not read HandledScreen layout fields; overlay positioning may be off.");
        }

        // Center the overlay horizontally over the anchor slot.
        int anchorCenterX = left + anchor.x + 9;
        int overlayCenterOffset = UI_W / 2;
        int desiredX = anchorCenterX - overlayCenterOffset;
        int desiredY;

        // Overlay is 22px tall; anchor below: itemTop + 16; above: itemTop - 22
        if (preferredSide == 1) {
            // Below the slot: 16 px slot height plus a 4 px gap.
            desiredY = top + anchor.y + 16 + 4; // below + 4px
        } else {
            desiredY = top + anchor.y - UI_H - 4; // above + 4px
        }

        Minecraft client = Minecraft.getInstance();
        int screenW = client.getWindow().getGuiScaledWidth();
        int screenH = client.getWindow().getGuiScaledHeight();

        int pad = 4;
        int minX = pad;
        // When the window is narrower than the overlay plus padding, maxX falls below minX and
        // clamp returns the minimum. For example, a width of 100 gives maxX -6, so uiX is 4.
        int maxX = screenW - UI_W - pad;
        uiX = clamp(desiredX, minX, maxX);

        int minY = pad;
        int maxY = screenH - UI_H - pad;
        uiY = clamp(desiredY, minY, maxY);
    }

    /**
     * Returns lo when the range is empty (hi < lo) instead of hi.
     */
    private static int clamp(int v, int lo, int hi) {
        if (hi < lo) return lo;
        return Math.max(lo, Math.min(v, hi));
    }

    /**
     * Looks the field up on the object's class and then on each superclass; a non-Integer value, a
     * missing field or any failure yields 0.
     */
    private static int reflectInt(Object obj, String fieldName) {
        try {
            Class<?> c = obj.getClass();
            while (c != null) {
                try {
                    Field f = c.getDeclaredField(fieldName);
                    f.setAccessible(true);
                    Object val = f.get(obj);
                    if (val instanceof Integer i) return i;
                    return 0;
                } catch (NoSuchFieldException ignored) {
                    c = c.getSuperclass();
                }
            }
            return 0;
        } catch (Throwable e) {
            return 0;
        }
    }
}
