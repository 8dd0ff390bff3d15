/*
 * Applies a client-sent sort layout only after checking that it rearranges what is already in the
 * menu. apply rejects any mismatch in menu id, slot set, per-slot fit or per-item totals. It then
 * works out where storage overlays tied to main-inventory cells must move, and only after that
 * writes the slots, rewrites the overlay store and syncs the client. Every check runs before the
 * first write, so a refused request changes nothing.
 */
package com.selrerix.feature.sorting.server;

import com.selrerix.SelreRix;
import com.selrerix.feature.sorting.SortingLogic;
import com.selrerix.feature.sorting.network.ApplySortLayoutPayload;
import com.selrerix.feature.storage.server.OverlayStorageAccess;
import com.selrerix.feature.storage.server.PlayerOverlayStorage;
import com.selrerix.feature.storage.server.StorageNetworkServer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class SortingNetworkServer {

	private SortingNetworkServer() {
	}

	public static void register() {
		ServerPlayNetworking.registerGlobalReceiver(ApplySortLayoutPayload.ID, (payload, context) -> {
			context.server().execute(() -> apply(context.player(), payload));
		});

		SelreRix.LOGGER.info("[{}][DEBUG] Registered sorting server receiver {}", "selrerix", ApplySortLayoutPayload.ID.id());
	}

	private static void apply(ServerPlayer player, ApplySortLayoutPayload payload) {
		var handler = player.containerMenu;
		// A packet for a menu the player has since closed or replaced carries a different
		// containerId and is dropped.
		if (handler == null || handler.containerId != payload.syncId()) {
			return;
		}

		int[] slotIds = payload.slotIds();
		ItemStack[] desiredStacks = payload.stacks();
		if (slotIds == null || desiredStacks == null || slotIds.length != desiredStacks.length) {
			return;
		}

		// Reject empty or oversized lists (DoS / abuse guard)
		if (slotIds.length == 0 || slotIds.length > ApplySortLayoutPayload.MAX_SORT_SLOTS) {
			return;
		}

		// Validate slot ids: in-range and unique
		int slotCount = handler.slots.size();
		Set<Integer> seen = new HashSet<>();
		for (int s : slotIds) {
			// The range check guards the getSlot calls below. The set is reused for the target and
			// overlay checks.
			if (s < 0 || s >= slotCount) return;
			if (!seen.add(s)) return; // duplicates not allowed
		}

		// Validate that this request matches one of the server-authoritative sortable targets.
		if (!matchesSortableTarget(handler, seen)) {
			return;
		}
		// Totals are keyed by Item and components, so stacks may move. Any change in totals, such
		// as 64 iron becoming 65, fails the equality check below.
		Map<StackKey, Integer> currentTotals = new HashMap<>();
		Map<StackKey, Integer> desiredTotals = new HashMap<>();
		for (int i = 0; i < slotIds.length; i++) {
			int slotId = slotIds[i];
			ItemStack current = handler.getSlot(slotId).getItem();
			if (!current.isEmpty()) {
				StackKey key = StackKey.of(current);
				currentTotals.merge(key, current.getCount(), Integer::sum);
			}

			ItemStack desired = desiredStacks[i];
			if (desired == null || desired.isEmpty()) {
				continue;
			}
			int count = desired.getCount();
			if (count < 0 || count > desired.getMaxStackSize()) {
				return;
			}

			Slot destination = handler.getSlot(slotId);
			// The desired stack must also pass the destination slot's own placement rule and its
			// per-slot limit.
			if (!destination.mayPlace(desired) || count > destination.getMaxStackSize(desired)) {
				return;
			}
			StackKey key = StackKey.of(desired);
			desiredTotals.merge(key, count, Integer::sum);
		}

		if (!currentTotals.equals(desiredTotals)) {
			SelreRix.LOGGER.warn("[{}][DEBUG] Sort validation failed (count mismatch)", "selrerix");
			return;
		}

		// Must run before the slots are written, because it reads the current main-inventory items
		// to identify each overlay. A null result means refuse, and an empty map means nothing
		// moves.
		Map<Integer, ItemStack[]> migratedOverlays = preparePlayerOverlayMigration(player, handler, slotIds, desiredStacks, seen);
		if (migratedOverlays == null) {
			SelreRix.LOGGER.warn(
				"[{}] Sort refused because an attached storage overlay had no safe full-stack destination",
				"selrerix"
			);
			return;
		}

		for (int i = 0; i < slotIds.length; i++) {
			int slotId = slotIds[i];
			ItemStack desired = desiredStacks[i];
			Slot destination = handler.getSlot(slotId);
			// Copies so the slot does not share the payload's stack object; a null entry clears
			// the slot.
			destination.setByPlayer(desired == null ? ItemStack.EMPTY : desired.copy());
			destination.setChanged();
		}

		if (!migratedOverlays.isEmpty() && player instanceof OverlayStorageAccess access) {
			PlayerOverlayStorage store = access.selrerix$getOverlayStorage();
			// Every main-inventory overlay is cleared before rewriting, so a cell whose overlay
			// moved away is left empty rather than duplicated.
			for (int playerIndex = 9; playerIndex <= 35; playerIndex++) {
				store.clearOverlay(playerIndex);
			}
			for (var entry : migratedOverlays.entrySet()) {
				for (int overlayIndex = 0; overlayIndex < entry.getValue().length; overlayIndex++) {
					store.setStack(entry.getKey(), overlayIndex, entry.getValue()[overlayIndex]);
				}
			}
		}

		handler.broadcastChanges();
		StorageNetworkServer.refreshClientState(player);
		SelreRix.LOGGER.info("[{}][DEBUG] Applied sorted layout (syncId={}, slots={})", "selrerix", payload.syncId(), slotIds.length);
	}

	/**
	 * Overlays move only when the request covers exactly the main-inventory slots. Each non-empty
	 * overlay is identified by the item now in its cell, or else by its first stored stack. It
	 * stays put if the layout keeps a full stack of that item there; otherwise it goes to the
	 * lowest unused index from 9 to 35 given one. Example: an overlay on 12 under 64 iron moves to
	 * 20 when 12 gets something else and 20 is the first such iron cell. One overlay without a
	 * destination refuses the whole sort.
	 */
	private static Map<Integer, ItemStack[]> preparePlayerOverlayMigration(
		ServerPlayer player,
		net.minecraft.world.inventory.AbstractContainerMenu handler,
		int[] slotIds,
		ItemStack[] desiredStacks,
		Set<Integer> receivedSlotIds
	) {
		// Only player-main sorting moves attached overlay cells; hotbar overlays stay at their
		// physical hotbar index.
		Set<Integer> playerMainIds = new HashSet<>();
		for (Slot slot : SortingLogic.resolveTargetSlots(handler, SortingLogic.SortTarget.PLAYER_MAIN)) {
			playerMainIds.add(slot.index);
		}
		if (!playerMainIds.equals(receivedSlotIds)) {
			return Map.of();
		}
		if (!(player instanceof OverlayStorageAccess access)) {
			return Map.of();
		}
		PlayerOverlayStorage store = access.selrerix$getOverlayStorage();
		Map<Integer, ItemStack> desiredByPlayerIndex = new HashMap<>();
		for (int i = 0; i < slotIds.length; i++) {
			Slot slot = handler.getSlot(slotIds[i]);
			// Keys by inventory index, the numbering the overlay store and getInventory use, not
			// by menu index.
			desiredByPlayerIndex.put(slot.getContainerSlot(), desiredStacks[i] == null ? ItemStack.EMPTY : desiredStacks[i]);
		}

		Map<Integer, ItemStack[]> result = new HashMap<>();
		Set<Integer> usedDestinations = new HashSet<>();
		for (int source = 9; source <= 35; source++) {
			if (!store.isOverlayNonEmpty(source)) {
				continue;
			}
			ItemStack[] overlay = store.copyOverlay(source);
			ItemStack identity = player.getInventory().getItem(source);
			if (identity == null || identity.isEmpty()) {
				for (ItemStack stored : overlay) {
					if (stored != null && !stored.isEmpty()) {
						identity = stored;
						break;
					}
				}
			}
			if (identity == null || identity.isEmpty()) {
				return null;
			}
			int destination = -1;
			ItemStack sameSlot = desiredByPlayerIndex.getOrDefault(source, ItemStack.EMPTY);
			if (isFullSameItem(identity, sameSlot) && !usedDestinations.contains(source)) {
				destination = source;
			} else {
				for (int candidate = 9; candidate <= 35; candidate++) {
					if (usedDestinations.contains(candidate)) {
						continue;
					}
					if (isFullSameItem(identity, desiredByPlayerIndex.getOrDefault(candidate, ItemStack.EMPTY))) {
						destination = candidate;
						break;
					}
				}
			}
			if (destination < 0) {
				return null;
			}
			usedDestinations.add(destination);
			result.put(destination, overlay);
		}
		return result;
	}

	/**
	 * Matches on Item only, ignoring components, and needs a full stack: 64 of 64 iron matches, 63
	 * does not.
	 */
	private static boolean isFullSameItem(ItemStack identity, ItemStack candidate) {
		return candidate != null
			&& !candidate.isEmpty()
			&& candidate.getItem() == identity.getItem()
			&& candidate.getCount() == candidate.getMaxStackSize();
	}

	/**
	 * A target qualifies only when its slot ids equal the received set exactly and every one of
	 * its slots accepts the item it already holds.
	 */
	private static boolean matchesSortableTarget(
		net.minecraft.world.inventory.AbstractContainerMenu handler,
		Set<Integer> receivedSlotIds
	) {
		for (SortingLogic.SortTarget target : SortingLogic.SortTarget.values()) {
			List<Slot> expectedSlots = SortingLogic.resolveTargetSlots(handler, target);
			if (expectedSlots.isEmpty() || expectedSlots.size() != receivedSlotIds.size()) {
				continue;
			}

			Set<Integer> expectedSlotIds = new HashSet<>();
			boolean allInsertable = true;
			for (Slot slot : expectedSlots) {
				expectedSlotIds.add(slot.index);
				if (!slot.mayPlace(slot.getItem())) {
					allInsertable = false;
					break;
				}
			}

			if (allInsertable && expectedSlotIds.equals(receivedSlotIds)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Compares items by identity and components by equals, with a matching identity-based hash, so
	 * the two total maps in apply can be compared with equals.
	 */
	private static final class StackKey {
		private final net.minecraft.world.item.Item item;
		private final Object components;

		private StackKey(net.minecraft.world.item.Item item, Object components) {
			this.item = item;
			this.components = components;
		}

		static StackKey of(ItemStack stack) {
			return new StackKey(stack.getItem(), stack.getComponents());
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof StackKey other)) return false;
			return this.item == other.item && this.components.equals(other.components);
		}

		@Override
		public int hashCode() {
			return 31 * System.identityHashCode(item) + components.hashCode();
		}
	}
}
