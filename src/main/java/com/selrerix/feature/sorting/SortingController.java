/*
 * Keeps sorting state for each open container screen, keyed by the menu's container id. It
 * rearranges three slot groups: the container, the player main inventory and the hotbar. This
 * happens automatically on open and close, or by a middle-click that moves to the next sort mode.
 * onScreenInit must run first, because sorting and status drawing do nothing without a ScreenState
 * for the id, and onScreenClosing removes that state. Each sort resolves a slot list, builds a
 * list of stacks of the same length, gives both to SlotClickApplier and records the result.
 * renderStatus also watches for manual edits and resets the baseline when it sees one.
 */
package com.selrerix.feature.sorting;

import com.selrerix.SelreRix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class SortingController {

    /**
     * Holds one ScreenState per open menu. onScreenInit adds entries and onScreenClosing removes
     * them, so if an id is reused while its entry still exists, the older state is kept.
     */
    private static final Map<Integer, ScreenState> SCREEN_STATES = new HashMap<>();

    private SortingController() {
    }

    /**
     * The autoSort flags and mode read in this class come from this configuration.
     */
    public static void init() {
        // Load config once
        SelreRixConfig.load();
    }

    /* =========================
       AUTO-SORT ENTRYPOINTS
       ========================= */

    public static void onScreenOpened(AbstractContainerScreen<?> screen) {
        if (!SelreRixConfig.autoSortOnOpen) {
            return;
        }
        applyConfiguredAutoSort(screen, "open");
    }

    /**
     * Sorts before the state is removed, because applyConfiguredAutoSort needs the ScreenState and
     * skips when it is gone.
     */
    public static void onScreenClosing(AbstractContainerScreen<?> screen) {
        // Apply auto-sort on close
        if (SelreRixConfig.autoSortOnClose) {
            applyConfiguredAutoSort(screen, "close");
        }

        // Cleanup
        SCREEN_STATES.remove(screen.getMenu().containerId);
    }

    /**
     * Runs the configured mode over each enabled area in order: container, player main, hotbar.
     * The status message is set even when an area had no slots or its layout was skipped.
     */
    private static void applyConfiguredAutoSort(AbstractContainerScreen<?> screen, String trigger) {
        AbstractContainerMenu handler = screen.getMenu();
        ScreenState state = SCREEN_STATES.get(handler.containerId);
        if (state == null) {
            return;
        }

        // Container area (only if the menu has container slots)
        if (SelreRixConfig.autoSortContainers) {
            // Uses the standard resolver even on creative screens. An empty result means the menu
            // has no container area; applyMode would also return on an empty list.
            if (!SortingLogic.resolveTargetSlots(handler, SortingLogic.SortTarget.CONTAINER).isEmpty()) {
                applyMode(screen, state, SortingLogic.SortTarget.CONTAINER, SelreRixConfig.autoSortMode);
            }
        }

        // Player inventory main (9-35)
        if (SelreRixConfig.autoSortPlayerInventory) {
            applyMode(screen, state, SortingLogic.SortTarget.PLAYER_MAIN, SelreRixConfig.autoSortMode);
        }

        // Hotbar
        if (SelreRixConfig.autoSortHotbar) {
            applyMode(screen, state, SortingLogic.SortTarget.HOTBAR, SelreRixConfig.autoSortMode);
        }

        // Status message
        state.setStatus(Component.literal("Auto-sort (" + trigger + "): " + (SelreRixConfig.autoSortMode == SortingLogic.SortMode.AZ ? "A-Z" : "Type")));
    }

    /**
     * Resolves the slots, arms the soft baseline if needed, then builds and applies the layout.
     * Unlike onMiddleClick it leaves the stored per-target mode unchanged, so the next
     * middle-click continues from that mode.
     */
    private static void applyMode(
            AbstractContainerScreen<?> screen,
            ScreenState state,
            SortingLogic.SortTarget target,
            SortingLogic.SortMode mode
    ) {
        boolean creative = screen instanceof CreativeModeInventoryScreen;

        // On creative screens the player slots come from the creative resolver, which splits
        // hotbar and main by inventory index. The container target always uses the standard
        // resolver.
        List<Slot> slots = (creative && (target == SortingLogic.SortTarget.HOTBAR || target == SortingLogic.SortTarget.PLAYER_MAIN))
                ? resolveCreativePlayerSlots(screen.getMenu(), target)
                : SortingLogic.resolveTargetSlots(screen.getMenu(), target);

        if (slots.isEmpty()) {
            return;
        }

        // The pre-sort layout is captured only once per arming, so repeated sorts keep the first
        // captured layout as the one BASELINE restores.
        if (!state.isSoftBaselineArmed(target)) {
            state.captureSoftBaseline(target, slots);
        }

        List<ItemStack> desired = (mode == SortingLogic.SortMode.AZ)
                ? SortingLogic.buildAlphabeticalLayout(slots)
                : SortingLogic.buildTypeLayout(slots);

        // A layout whose length differs from the slot list cannot be mapped slot for slot, so
        // nothing is clicked.
        if (desired.size() != slots.size()) {
            return;
        }

        SlotClickApplier.apply(screen, slots, desired);
        // Opens the 650 ms ignore window so observeForManualChanges does not mistake the sort's
        // own slot updates for a manual edit.
        state.noteApplied(target, desired);
    }

    /**
     * Creates state only for a container id not yet present. A second init for the same id keeps
     * the existing state and its baselines.
     */
    public static void onScreenInit(AbstractContainerScreen<?> screen) {
        AbstractContainerMenu handler = screen.getMenu();
        int syncId = handler.containerId;
        if (SCREEN_STATES.containsKey(syncId)) {
            return;
        }

        boolean isCreativeScreen = screen instanceof CreativeModeInventoryScreen;

        ScreenState state = new ScreenState(handler, isCreativeScreen);
        SCREEN_STATES.put(syncId, state);

        SelreRix.LOGGER.debug("[Sorting] Captured baseline for syncId={}", syncId);
    }

    /**
     * Moves the hovered area to its next mode and applies it. Returns true only when a layout was
     * applied.
     */
    public static boolean onMiddleClick(AbstractContainerScreen<?> screen, Slot hoveredSlot) {
        if (hoveredSlot == null) return false;

        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gameMode == null) return false;

        // Safety: never sort while item is on cursor
        if (!client.player.containerMenu.getCarried().isEmpty()) return false;

        boolean isCreativeScreen = screen instanceof CreativeModeInventoryScreen;

        AbstractContainerMenu handler = screen.getMenu();
        ScreenState state = SCREEN_STATES.get(handler.containerId);
        if (state == null) return false;

        // Null means the hovered slot belongs to no sortable area, such as a non-inventory slot on
        // a creative screen.
        SortingLogic.SortTarget target = resolveTarget(hoveredSlot, isCreativeScreen);
        if (target == null) return false;

        // Creative split for player inventory: main 9–35, hotbar 0–8 + 36–44
        final List<Slot> targetSlots;
        if (isCreativeScreen && (target == SortingLogic.SortTarget.HOTBAR || target == SortingLogic.SortTarget.PLAYER_MAIN)) {
            targetSlots = resolveCreativePlayerSlots(handler, target);
        } else {
            targetSlots = SortingLogic.resolveTargetSlots(handler, target);
        }

        if (targetSlots.isEmpty()) return false;

        // The mode advances before the layout is checked, so a skipped layout still moves this
        // target on to the following mode.
        SortingLogic.SortMode nextMode = state.advanceMode(target);

        // Moving into a sort mode first stores the current layout so BASELINE can restore it
        // later. Moving into BASELINE captures nothing, so the stored layout is kept.
        if (nextMode != SortingLogic.SortMode.BASELINE && !state.isSoftBaselineArmed(target)) {
            state.captureSoftBaseline(target, targetSlots);
        }

        final List<ItemStack> desired;
        switch (nextMode) {
            case BASELINE -> desired = state.getBaselineOrSnapshot(targetSlots, target);
            case AZ -> desired = SortingLogic.buildAlphabeticalLayout(targetSlots);
            case TYPE -> desired = SortingLogic.buildTypeLayout(targetSlots);
            default -> { return false; }
        }

        if (desired == null || desired.size() != targetSlots.size()) {
            SelreRix.LOGGER.debug("[Sorting] Layout not applicable (target={}, mode={}, slots={}, desired={})",
                    target, nextMode, targetSlots.size(), (desired == null ? -1 : desired.size()));
            return false;
        }

        SlotClickApplier.apply(screen, targetSlots, desired);
        state.noteApplied(target, desired);

        // After a restore the soft baseline is disarmed, so the next sort mode captures a fresh
        // layout from the slots as they are then.
        if (nextMode == SortingLogic.SortMode.BASELINE) {
            state.disarmSoftBaseline(target);
        }

        // Key built from the mode name. For example, AZ gives
        // "selrerix.sort.mode.az".
        Component msg = Component.translatable("selrerix.sort.mode." + nextMode.name().toLowerCase(Locale.ROOT));

        state.setStatus(msg);
        return true;
    }

    /**
     * Runs manual-change detection, then draws the active status centred horizontally at y 6. For
     * example, a 400-wide screen and 100-wide text give x 150.
     */
    public static void renderStatus(AbstractContainerScreen<?> screen, GuiGraphicsExtractor context) {
        AbstractContainerMenu handler = screen.getMenu();
        ScreenState state = SCREEN_STATES.get(handler.containerId);
        if (state == null) return;

        Minecraft client = Minecraft.getInstance();

        // Without a player the cursor counts as empty, so the empty-cursor checks still run.
        boolean cursorEmpty = true;
        if (client.player != null) {
            cursorEmpty = client.player.containerMenu.getCarried().isEmpty();
        }

        state.observeForManualChanges(handler, cursorEmpty);

        Component msg = state.getStatusIfActive();
        // Messages expire 1200 ms after setStatus, after which nothing is drawn.
        if (msg == null) return;

        int y = 6;
        int x = (screen.width - client.font.width(msg)) / 2;

        context.nextStratum();
        context.text(client.font, msg, x, y, 0xFFFFFFFF);
    }

    /* -------------------------------------------------
       Per-screen runtime state
       ------------------------------------------------- */

    private static final class ScreenState {

        /**
         * Set from the screen type; makes getSlots use the creative resolver for the hotbar and
         * main targets.
         */
        private final boolean isCreative;

        /**
         * Current mode per target, starting at BASELINE. advanceMode moves it on, and a manual
         * edit resets it.
         */
        private final Map<SortingLogic.SortTarget, SortingLogic.SortMode> modes =
                new EnumMap<>(SortingLogic.SortTarget.class);

        private Component lastStatus;
        private long lastStatusUntilMs;

        /**
         * The layout BASELINE restores. It starts as the opening snapshot and is replaced by a
         * soft capture before sorting or by a manual edit.
         */
        private final Map<SortingLogic.SortTarget, List<ItemStack>> baselines =
                new EnumMap<>(SortingLogic.SortTarget.class);

        /**
         * True while baselines holds a capture taken before sorting. Cleared after BASELINE is
         * restored or on a manual edit.
         */
        private final Map<SortingLogic.SortTarget, Boolean> softBaselineArmed =
                new EnumMap<>(SortingLogic.SortTarget.class);

        /**
         * The last layout accepted as current for each target; detection compares the live slots
         * against it.
         */
        private final Map<SortingLogic.SortTarget, List<ItemStack>> lastObserved =
                new EnumMap<>(SortingLogic.SortTarget.class);

        /**
         * Per-target deadline, 650 ms after each applied layout. Before it passes, slot changes
         * are followed rather than treated as manual edits.
         */
        private final Map<SortingLogic.SortTarget, Long> ignoreDetectUntilMs =
                new EnumMap<>(SortingLogic.SortTarget.class);

        /**
         * Cursor state seen on the previous observe call, used to detect pickup and drop.
         */
        private boolean cursorWasEmpty = true;

        /**
         * Layouts recorded when an item is picked up. They are compared on drop to tell a put-back
         * from a real move, and cleared after each drop.
         */
        private final Map<SortingLogic.SortTarget, List<ItemStack>> prePickupLayouts =
                new EnumMap<>(SortingLogic.SortTarget.class);

        /**
         * Targets without slots get no map entries, so later lookups rely on getOrDefault or null
         * checks. The same snapshot list goes into both baselines and lastObserved.
         */
        ScreenState(AbstractContainerMenu handler, boolean isCreative) {
            this.isCreative = isCreative;

            for (SortingLogic.SortTarget target : SortingLogic.SortTarget.values()) {
                List<Slot> slots = getSlots(handler, target);
                if (slots.isEmpty()) continue;

                List<ItemStack> snap = SortingLogic.snapshot(slots);
                baselines.put(target, snap);
                lastObserved.put(target, snap);
                modes.put(target, SortingLogic.SortMode.BASELINE);
                softBaselineArmed.put(target, Boolean.FALSE);
                ignoreDetectUntilMs.put(target, 0L);
            }
        }

        /**
         * Stores and returns current.next(); a target without an entry starts from BASELINE.
         */
        SortingLogic.SortMode advanceMode(SortingLogic.SortTarget target) {
            SortingLogic.SortMode current = modes.getOrDefault(target, SortingLogic.SortMode.BASELINE);
            SortingLogic.SortMode next = current.next();
            modes.put(target, next);
            return next;
        }

        boolean isSoftBaselineArmed(SortingLogic.SortTarget target) {
            return softBaselineArmed.getOrDefault(target, Boolean.FALSE);
        }

        void captureSoftBaseline(SortingLogic.SortTarget target, List<Slot> currentSlots) {
            baselines.put(target, SortingLogic.snapshot(currentSlots));
            softBaselineArmed.put(target, Boolean.TRUE);
            SelreRix.LOGGER.info("[{}][DEBUG] Baseline armed (target={}, slots={})",
                    "selrerix", target, currentSlots.size());
        }

        void disarmSoftBaseline(SortingLogic.SortTarget target) {
            softBaselineArmed.put(target, Boolean.FALSE);
        }

        /**
         * lastObserved gets copies of the stacks, not the desired list itself.
         */
        void noteApplied(SortingLogic.SortTarget target, List<ItemStack> desired) {
            lastObserved.put(target, deepCopy(desired));
            ignoreDetectUntilMs.put(target, System.currentTimeMillis() + 650L);
        }

        /**
         * Each call works in three steps. Inside the ignore window it follows slot changes; then
         * it handles a cursor pickup or drop; then, with an empty cursor, it flags any other
         * difference from lastObserved as a manual edit. Example: after a sort applied at time T,
         * a slot change seen at T+300 ms only updates lastObserved, while the same change at T+700
         * ms resets the baseline.
         */
        void observeForManualChanges(AbstractContainerMenu handler, boolean cursorEmpty) {
            long now = System.currentTimeMillis();

            // Only targets inside the ignore window follow the slots here; for the others a change
            // is left to the manual-edit check at the end.
            if (cursorEmpty) {
                for (SortingLogic.SortTarget target : SortingLogic.SortTarget.values()) {
                    List<Slot> slots = getSlots(handler, target);
                    if (slots.isEmpty() || now >= ignoreDetectUntilMs.getOrDefault(target, 0L)) continue;

                    List<ItemStack> cur = SortingLogic.snapshot(slots);
                    List<ItemStack> prev = lastObserved.get(target);
                    if (prev == null || !sameLayout(prev, cur)) {
                        lastObserved.put(target, cur);
                    }
                }
            }

            // On pickup, remembers each target's accepted layout, or a fresh snapshot when none is
            // recorded, so the drop can be compared against it.
            if (cursorWasEmpty && !cursorEmpty) {
                for (SortingLogic.SortTarget target : SortingLogic.SortTarget.values()) {
                    List<ItemStack> prev = lastObserved.get(target);
                    if (prev != null) {
                        prePickupLayouts.put(target, deepCopy(prev));
                    } else {
                        List<Slot> slots = getSlots(handler, target);
                        if (!slots.isEmpty()) {
                            prePickupLayouts.put(target, SortingLogic.snapshot(slots));
                        }
                    }
                }
            } else if (!cursorWasEmpty && cursorEmpty) {
                // On drop, a layout equal to the one before pickup means the item went back where
                // it came from, which only updates lastObserved. Any other result becomes the new
                // baseline.
                for (SortingLogic.SortTarget target : SortingLogic.SortTarget.values()) {
                    List<Slot> slots = getSlots(handler, target);
                    if (slots.isEmpty()) continue;

                    long ignoreUntil = ignoreDetectUntilMs.getOrDefault(target, 0L);
                    if (now < ignoreUntil) continue;

                    List<ItemStack> before = prePickupLayouts.get(target);
                    List<ItemStack> after = SortingLogic.snapshot(slots);

                    if (before != null && sameLayout(before, after)) {
                        lastObserved.put(target, after);
                        continue;
                    }

                    refreshBaselineFromManualEdit(target, after);
                }
                prePickupLayouts.clear();
            }

            // Updated before the final check so the next call compares against this call's cursor
            // state.
            cursorWasEmpty = cursorEmpty;

            // While an item is on the cursor the slots are mid-move, so no manual edit is flagged
            // until it is placed.
            if (!cursorEmpty) return;

            for (SortingLogic.SortTarget target : SortingLogic.SortTarget.values()) {
                List<Slot> slots = getSlots(handler, target);
                if (slots.isEmpty()) continue;

                long ignoreUntil = ignoreDetectUntilMs.getOrDefault(target, 0L);
                if (now < ignoreUntil) continue;

                List<ItemStack> current = SortingLogic.snapshot(slots);
                List<ItemStack> prev = lastObserved.get(target);

                // After a drop this compares against the lastObserved just set above, so the same
                // change is not reported twice.
                if (prev == null || !sameLayout(prev, current)) {
                    refreshBaselineFromManualEdit(target, current);
                }
            }
        }

        private List<Slot> getSlots(AbstractContainerMenu handler, SortingLogic.SortTarget target) {
            if (isCreative && (target == SortingLogic.SortTarget.HOTBAR || target == SortingLogic.SortTarget.PLAYER_MAIN)) {
                return resolveCreativePlayerSlots(handler, target);
            }
            return SortingLogic.resolveTargetSlots(handler, target);
        }

        /**
         * Makes the current layout the new baseline, disarms the soft baseline and returns the
         * target to BASELINE, so the next middle-click advances from BASELINE.
         */
        private void refreshBaselineFromManualEdit(SortingLogic.SortTarget target, List<ItemStack> newLayout) {
            baselines.put(target, newLayout);
            lastObserved.put(target, newLayout);
            softBaselineArmed.put(target, Boolean.FALSE);
            modes.put(target, SortingLogic.SortMode.BASELINE);

            setStatus(Component.literal("Baseline reset"));
            SelreRix.LOGGER.info("[{}][DEBUG] Manual change detected -> baseline refreshed (target={}, slots={})",
                    "selrerix", target, newLayout.size());
        }

        /**
         * Copies each stack and turns null into EMPTY, so the returned list shares no ItemStack
         * objects with its input.
         */
        private static List<ItemStack> deepCopy(List<ItemStack> in) {
            List<ItemStack> out = new ArrayList<>(in.size());
            for (ItemStack s : in) {
                out.add(s == null ? ItemStack.EMPTY : s.copy());
            }
            return out;
        }

        /**
         * Compares position by position; lists of different length never match. Example: stone x64
         * against stone x32 at index 0 fails there.
         */
        private static boolean sameLayout(List<ItemStack> a, List<ItemStack> b) {
            if (a.size() != b.size()) return false;
            for (int i = 0; i < a.size(); i++) {
                ItemStack sa = a.get(i);
                ItemStack sb = b.get(i);

                if (!ItemStack.matches(sa, sb)) return false;
                if ((sa == null) != (sb == null)) return false;
                if (sa != null && sb != null && sa.getCount() != sb.getCount()) return false;
            }
            return true;
        }

        /**
         * Falls back to a live snapshot when no baseline exists or its length differs, for example
         * a 27-entry baseline against 54 slots. Restoring that snapshot leaves the slots as they
         * are.
         */
        List<ItemStack> getBaselineOrSnapshot(List<Slot> currentSlots, SortingLogic.SortTarget target) {
            List<ItemStack> baseline = baselines.get(target);
            if (baseline != null && baseline.size() == currentSlots.size()) {
                return baseline;
            }
            return SortingLogic.snapshot(currentSlots);
        }

        void setStatus(Component msg) {
            this.lastStatus = msg;
            this.lastStatusUntilMs = System.currentTimeMillis() + 1200; // ~1.2s
        }

        /**
         * Returns null when no message was set or its deadline has passed.
         */
        Component getStatusIfActive() {
            if (lastStatus == null) return null;
            if (System.currentTimeMillis() > lastStatusUntilMs) return null;
            return lastStatus;
        }
    }

        /**
         * Maps a slot to a sort area by its index in the player Inventory. On creative screens
         * only inventory slots count, and indices 36 to 44 also count as hotbar. On other screens
         * any non-inventory slot is the container area, and inventory indices above 35 give null.
         */
        private static SortingLogic.SortTarget resolveTarget(Slot slot, boolean isCreativeScreen) {
            if (isCreativeScreen) {
                if (!(slot.container instanceof Inventory)) return null;

                int index = slot.getContainerSlot();
                if ((index >= 0 && index <= 8) || (index >= 36 && index <= 44)) return SortingLogic.SortTarget.HOTBAR;
                if (index >= 9 && index <= 35) return SortingLogic.SortTarget.PLAYER_MAIN;
                return null;
            }

            if (slot.container instanceof Inventory) {
                int index = slot.getContainerSlot();
                if (index >= 0 && index <= 8) return SortingLogic.SortTarget.HOTBAR;
                if (index >= 9 && index <= 35) return SortingLogic.SortTarget.PLAYER_MAIN;
                return null;
            }

            return SortingLogic.SortTarget.CONTAINER;
        }

        /**
         * Collects player inventory slots by index and sorts them by that index, so the result
         * follows inventory order rather than menu order. Main covers 9 to 35. The hotbar uses 36
         * to 44 when all nine are present and 0 to 8 otherwise; a menu exposing only 0 to 8
         * returns those nine.
         */
        private static List<Slot> resolveCreativePlayerSlots(AbstractContainerMenu handler, SortingLogic.SortTarget target) {
            if (target == SortingLogic.SortTarget.PLAYER_MAIN) {
                List<Slot> out = new ArrayList<>();
                for (Slot s : handler.slots) {
                    if (!(s.container instanceof Inventory)) continue;
                    int idx = s.getContainerSlot();
                    if (idx >= 9 && idx <= 35) out.add(s);
                }
                out.sort(Comparator.comparingInt(Slot::getContainerSlot));
                return out;
            }

            if (target == SortingLogic.SortTarget.HOTBAR) {
                List<Slot> hotbar3644 = new ArrayList<>();
                List<Slot> hotbar08 = new ArrayList<>();

                for (Slot s : handler.slots) {
                    if (!(s.container instanceof Inventory)) continue;
                    int idx = s.getContainerSlot();
                    if (idx >= 36 && idx <= 44) hotbar3644.add(s);
                    else if (idx >= 0 && idx <= 8) hotbar08.add(s);
                }

                if (hotbar3644.size() == 9) {
                    hotbar3644.sort(Comparator.comparingInt(Slot::getContainerSlot));
                    return hotbar3644;
                }

                hotbar08.sort(Comparator.comparingInt(Slot::getContainerSlot));
                return hotbar08;
            }

            // Any other target, such as CONTAINER, has no creative player slots.
            return List.of();
        }

}
