/*
 * Builds sorted item layouts for one group of menu slots without changing the slots.
 * resolveTargetSlots picks the hotbar, main-inventory or non-player slots. Each layout builder
 * merges equal stacks, orders them with its comparator and pads the list back to the slot count,
 * so entry i is meant for slot i of the same slot list.
 */
package com.selrerix.feature.sorting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class SortingLogic {

	private SortingLogic() {
	}

	public enum SortMode {
		BASELINE,
		AZ,
		TYPE;

		/**
		 * Cycles BASELINE, AZ, TYPE and back to BASELINE.
		 */
		public SortMode next() {
			return switch (this) {
				case BASELINE -> AZ;
				case AZ -> TYPE;
				case TYPE -> BASELINE;
			};
		}
	}

	public enum SortTarget {
		HOTBAR,
		PLAYER_MAIN,
		CONTAINER
	}

	/**
	 * Slots come back in handler.slots order. Player Inventory indexes 0-8 are the hotbar and 9-35
	 * the main grid, so other player indexes such as armour fall in neither group. Every slot of
	 * any other container counts as CONTAINER.
	 */
	public static List<Slot> resolveTargetSlots(AbstractContainerMenu handler, SortTarget target) {
		List<Slot> result = new ArrayList<>();

		for (Slot slot : handler.slots) {
			switch (target) {
				case HOTBAR -> {
					if (slot.container instanceof Inventory && slot.getContainerSlot() >= 0 && slot.getContainerSlot() <= 8) {
						result.add(slot);
					}
				}
				case PLAYER_MAIN -> {
					if (slot.container instanceof Inventory && slot.getContainerSlot() >= 9 && slot.getContainerSlot() <= 35) {
						result.add(slot);
					}
				}
				case CONTAINER -> {
					if (!(slot.container instanceof Inventory)) {
						result.add(slot);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Copies each stack so the result does not follow later slot changes, and keeps one entry per
	 * slot, empty ones included.
	 */
	public static List<ItemStack> snapshot(List<Slot> slots) {
		List<ItemStack> snap = new ArrayList<>(slots.size());
		for (Slot slot : slots) {
			snap.add(slot.getItem().copy());
		}
		return snap;
	}

	/**
	 * Real stacks come first and ItemStack.EMPTY fills the rest up to slots.size().
	 */
	public static List<ItemStack> buildAlphabeticalLayout(List<Slot> slots) {
		List<ItemStack> stacks = consolidate(slots);
		stacks.sort(ALPHABETICAL_COMPARATOR);
		return padWithEmpty(stacks, slots.size());
	}

	public static List<ItemStack> buildTypeLayout(List<Slot> slots) {
		List<ItemStack> stacks = consolidate(slots);
		stacks.sort(TYPE_COMPARATOR);
		return padWithEmpty(stacks, slots.size());
	}

	/**
	 * Adds up the counts of stacks with the same Item and equal components, then splits each total
	 * into stacks of at most the item's max size. For example, 40 + 30 cobblestone with a max of
	 * 64 becomes 64 and 6. Output order follows HashMap iteration, which is why callers sort
	 * afterwards.
	 */
	private static List<ItemStack> consolidate(List<Slot> slots) {
		// Merge by item + component map.
		// Use the component map itself as a stable key.
		final class StackKey {
			private final Item item;
			private final Object components; // ItemStack#getComponents() (DataComponentMap)

			private StackKey(Item item, Object components) {
				this.item = item;
				this.components = components;
			}

			@Override
			public boolean equals(Object o) {
				if (this == o) return true;
				if (!(o instanceof StackKey other)) return false;
				return this.item == other.item && this.components.equals(other.components);
			}

			@Override
			public int hashCode() {
				// Uses the identity hash because equals compares items with ==, which keeps
				// hashCode consistent with equals.
				return 31 * System.identityHashCode(item) + components.hashCode();
			}
		}

		Map<StackKey, Integer> totals = new HashMap<>();
		Map<StackKey, ItemStack> prototype = new HashMap<>();

		for (Slot slot : slots) {
			ItemStack stack = slot.getItem();
			if (stack.isEmpty()) {
				continue;
			}

			StackKey key = new StackKey(stack.getItem(), stack.getComponents());
			totals.merge(key, stack.getCount(), Integer::sum);

			// The first stack seen for a key is kept uncopied as a template, and only copies of it
			// are changed.
			prototype.putIfAbsent(key, stack);
		}

		List<ItemStack> result = new ArrayList<>();

		for (Map.Entry<StackKey, Integer> entry : totals.entrySet()) {
			ItemStack proto = prototype.get(entry.getKey());
			int remaining = entry.getValue();
			int max = proto.getMaxStackSize();

			while (remaining > 0) {
				ItemStack out = proto.copy();
				out.setCount(Math.min(max, remaining));
				remaining -= out.getCount();
				result.add(out);
			}
		}

		return result;
	}

	/**
	 * Changes the given list in place, and returns a list that is already long enough unchanged.
	 */
	private static List<ItemStack> padWithEmpty(List<ItemStack> stacks, int targetSize) {
		while (stacks.size() < targetSize) {
			stacks.add(ItemStack.EMPTY);
		}
		return stacks;
	}

	/**
	 * Orders by name. Registry id and component hash then keep different items with the same name
	 * from interleaving, and larger stacks of one item come first.
	 */
	private static final Comparator<ItemStack> ALPHABETICAL_COMPARATOR =
		Comparator.comparing(SortingLogic::displaySortName)
			.thenComparing(SortingLogic::registryId)
			.thenComparing(SortingLogic::componentHash)
			.thenComparing(ItemStack::getCount, Comparator.reverseOrder());

	/**
	 * Logs 10, planks 11, leaves 12 and saplings 13 come before shaped blocks 40-44, other block
	 * items 50 and non-block items 90. Registry id then keeps each item together before name,
	 * components and count break ties.
	 */
	private static final Comparator<ItemStack> TYPE_COMPARATOR =
		Comparator.comparingInt(SortingLogic::categoryOrder)
			.thenComparingInt(SortingLogic::subOrder)
			.thenComparing(SortingLogic::registryId)
			.thenComparing(SortingLogic::displaySortName)
			.thenComparing(SortingLogic::componentHash)
			.thenComparing(ItemStack::getCount, Comparator.reverseOrder());

	/**
	 * The tag checks run before the BlockItem check, so a log ranks 10 even though it is also a
	 * block item.
	 */
	private static int categoryOrder(ItemStack stack) {
		Item item = stack.getItem();

		if (stack.is(net.minecraft.tags.ItemTags.LOGS)) return 10;
		if (stack.is(net.minecraft.tags.ItemTags.PLANKS)) return 11;
		if (stack.is(net.minecraft.tags.ItemTags.LEAVES)) return 12;
		if (stack.is(net.minecraft.tags.ItemTags.SAPLINGS)) return 13;

		if (item instanceof net.minecraft.world.item.BlockItem) {
			if (stack.is(net.minecraft.tags.BlockItemTags.SLABS.item())) return 40;
			if (stack.is(net.minecraft.tags.BlockItemTags.STAIRS.item())) return 41;
			if (stack.is(net.minecraft.tags.ItemTags.WALLS)) return 42;
			if (stack.is(net.minecraft.tags.BlockItemTags.FENCES.item())) return 43;
			if (stack.is(net.minecraft.tags.ItemTags.FENCE_GATES)) return 44;
			return 50;
		}

		return 90;
	}

	private static int subOrder(ItemStack stack) {
		if (stack.is(net.minecraft.tags.BlockItemTags.SLABS.item())) return 1;
		if (stack.is(net.minecraft.tags.BlockItemTags.STAIRS.item())) return 2;
		if (stack.is(net.minecraft.tags.ItemTags.WALLS)) return 3;
		if (stack.is(net.minecraft.tags.BlockItemTags.FENCES.item())) return 4;
		if (stack.is(net.minecraft.tags.ItemTags.FENCE_GATES)) return 5;
		return 0;
	}

	/**
	 * Falls back to the empty string when there is no key, which sorts ahead of every real id.
	 */
	private static String registryId(ItemStack stack) {
		net.minecraft.resources.Identifier id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
		return id == null ? "" : id.toString();
	}

	/**
	 * Stored enchantments are appended as sorted id:level pairs, such as "minecraft:sharpness:5",
	 * so stacks sharing a name are further ordered by enchantment. A holder without a resource key
	 * uses its toString.
	 */
	private static String displaySortName(ItemStack stack) {
		String base = stack.getHoverName().getString().toLowerCase(java.util.Locale.ROOT);

		net.minecraft.world.item.enchantment.ItemEnchantments stored = stack.get(net.minecraft.core.component.DataComponents.STORED_ENCHANTMENTS);
		if (stored == null || stored.isEmpty()) {
			return base;
		}

		String enchantments = stored.entrySet().stream()
			.map(entry -> entry.getKey().unwrapKey()
				.map(key -> key.identifier().toString())
				.orElse(entry.getKey().toString()) + ":" + entry.getIntValue())
			.sorted()
			.collect(Collectors.joining(","));

		return base + " " + enchantments;
	}

	private static int componentHash(ItemStack stack) {
		// Deterministic tie-breaker to avoid nondeterministic ordering across equal items
		return stack.getComponents().hashCode();
	}
}
