/*
 * Defines the storage state payload that the client receives and hands to StorageController. On
 * the wire it carries, in order: the open flag, the anchor slot id, the anchor player index, the
 * allowed item identifier, a VarInt count followed by that many optional item stacks, and the
 * occupied-slots mask as a VarInt.
 */
package com.selrerix.feature.storage.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public record StorageSyncPayload(
        boolean open,
        int anchorSlotId,
        int anchorPlayerIndex,
        Identifier allowedItemId,
        ItemStack[] stacks,
        int occupiedPlayerSlotsMask
) implements CustomPacketPayload {
    public static final Type<StorageSyncPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("selrerix", "storage_sync_v1"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StorageSyncPayload> CODEC = new StreamCodec<>() {
        @Override
        public StorageSyncPayload decode(RegistryFriendlyByteBuf buf) {
            boolean open = buf.readBoolean();
            int anchorSlotId = buf.readVarInt();
            int anchorPlayerIndex = buf.readVarInt();
            Identifier allowedItemId = buf.readIdentifier();
            int count = buf.readVarInt();
            // A negative count would make the array allocation throw, so it is clamped to zero;
            // the result is an empty stacks array, and the mask is still read afterwards.
            if (count < 0) count = 0;
            ItemStack[] stacks = new ItemStack[count];
            for (int i = 0; i < count; i++) {
                // The optional codec accepts empty stacks, so entries that encode wrote as EMPTY
                // decode as EMPTY.
                stacks[i] = ItemStack.OPTIONAL_UNTRUSTED_STREAM_CODEC.decode(buf);
            }
            int occupiedPlayerSlotsMask = buf.readVarInt();
            return new StorageSyncPayload(open, anchorSlotId, anchorPlayerIndex, allowedItemId, stacks, occupiedPlayerSlotsMask);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, StorageSyncPayload value) {
            buf.writeBoolean(value.open);
            buf.writeVarInt(value.anchorSlotId);
            buf.writeVarInt(value.anchorPlayerIndex);
            buf.writeIdentifier(value.allowedItemId);
            ItemStack[] stacks = value.stacks;
            // A null array is sent as count 0, so the receiver gets an empty, non-null array; null
            // entries are sent as ItemStack.EMPTY.
            if (stacks == null) {
                buf.writeVarInt(0);
            } else {
                buf.writeVarInt(stacks.length);
                for (ItemStack stack : stacks) {
                    ItemStack.OPTIONAL_UNTRUSTED_STREAM_CODEC.encode(buf, stack == null ? ItemStack.EMPTY : stack);
                }
            }
            buf.writeVarInt(value.occupiedPlayerSlotsMask);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
