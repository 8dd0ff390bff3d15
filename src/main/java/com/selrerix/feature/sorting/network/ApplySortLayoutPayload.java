/*
 * Carries a requested slot layout to the server: a menu sync id plus parallel arrays of slot
 * indexes and the stacks wanted in them. The codec writes a varint sync id, then a varint length
 * and that many varint slot ids, then a varint length and that many optional stacks.
 */
package com.selrerix.feature.sorting.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public record ApplySortLayoutPayload(
	int syncId,
	int[] slotIds,
	ItemStack[] stacks
) implements CustomPacketPayload {

	/**
	 * Maximum slots we will safely sort at once (hard cap for server validation and networking).
	 * Tweak if needed, but keep it bounded to avoid memory/DoS footguns.
	 */
	public static final int MAX_SORT_SLOTS = 128;

	public static final Type<ApplySortLayoutPayload> ID = new Type<>(
		Identifier.fromNamespaceAndPath("selrerix", "apply_sort_layout_v1")
	);

	public static final StreamCodec<RegistryFriendlyByteBuf, ApplySortLayoutPayload> CODEC =
		new StreamCodec<>() {
			@Override
			public ApplySortLayoutPayload decode(RegistryFriendlyByteBuf buf) {
				int syncId = buf.readVarInt();

				int slotCount = buf.readVarInt();
				// Checked before allocating, so a huge declared count never reaches new int[]. The
				// two lengths are checked separately here and may differ.
				if (slotCount < 0 || slotCount > MAX_SORT_SLOTS) {
					throw new IllegalArgumentException("Invalid sort slot count: " + slotCount);
				}

				int[] slotIds = new int[slotCount];
				for (int i = 0; i < slotCount; i++) {
					slotIds[i] = buf.readVarInt();
				}

				int stackCount = buf.readVarInt();
				if (stackCount < 0 || stackCount > MAX_SORT_SLOTS) {
					throw new IllegalArgumentException("Invalid sort stack count: " + stackCount);
				}

				ItemStack[] stacks = new ItemStack[stackCount];
				for (int i = 0; i < stackCount; i++) {
					// The optional codec lets empty stacks through, which is how a layout marks
					// slots to clear.
					stacks[i] = ItemStack.OPTIONAL_UNTRUSTED_STREAM_CODEC.decode(buf);
				}

				return new ApplySortLayoutPayload(syncId, slotIds, stacks);
			}

			@Override
			public void encode(RegistryFriendlyByteBuf buf, ApplySortLayoutPayload value) {
				buf.writeVarInt(value.syncId());

				int[] slotIds = value.slotIds();
				// A null array is written as length 0. Nothing caps the length here, so arrays
				// over MAX_SORT_SLOTS encode but are refused on decode.
				if (slotIds == null) {
					buf.writeVarInt(0);
				} else {
					buf.writeVarInt(slotIds.length);
					for (int slotId : slotIds) {
						buf.writeVarInt(slotId);
					}
				}

				ItemStack[] stacks = value.stacks();
				if (stacks == null) {
					buf.writeVarInt(0);
				} else {
					buf.writeVarInt(stacks.length);
					for (ItemStack stack : stacks) {
						// Defensive: if someone manages to pass a null element, encode it as EMPTY
						ItemStack.OPTIONAL_UNTRUSTED_STREAM_CODEC.encode(buf, stack == null ? ItemStack.EMPTY : stack);
					}
				}
			}
		};

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
