/*
 * Defines the payload for a drop from a storage entry, with syncId, storageIndex and a fullStack
 * flag, and the StreamCodec for it.
 */
package com.selrerix.feature.storage.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record StorageDropPayload(int syncId, int storageIndex, boolean fullStack) implements CustomPacketPayload {
    public static final Type<StorageDropPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("selrerix", "storage_drop_v1"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StorageDropPayload> CODEC = new StreamCodec<>() {
        @Override
        public StorageDropPayload decode(RegistryFriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, so the reads happen in the order
            // encode writes: syncId, storageIndex, fullStack.
            return new StorageDropPayload(buf.readVarInt(), buf.readVarInt(), buf.readBoolean());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, StorageDropPayload value) {
            buf.writeVarInt(value.syncId);
            buf.writeVarInt(value.storageIndex);
            buf.writeBoolean(value.fullStack);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
