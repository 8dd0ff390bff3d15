/*
 * Defines the payload for a click on a storage entry, carrying syncId, storageIndex and a
 * quickMove flag, and the StreamCodec that writes and reads it. On the wire the fields appear in
 * declaration order: two VarInts, then one boolean.
 */
package com.selrerix.feature.storage.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record StorageClickPayload(int syncId, int storageIndex, boolean quickMove) implements CustomPacketPayload {
    public static final Type<StorageClickPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("selrerix", "storage_click_v1"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StorageClickPayload> CODEC = new StreamCodec<>() {
        @Override
        public StorageClickPayload decode(RegistryFriendlyByteBuf buf) {
            // Reads must follow the exact order that encode writes, or every later field would be
            // misread.
            int syncId = buf.readVarInt();
            int storageIndex = buf.readVarInt();
            boolean quickMove = buf.readBoolean();
            return new StorageClickPayload(syncId, storageIndex, quickMove);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, StorageClickPayload value) {
            buf.writeVarInt(value.syncId);
            buf.writeVarInt(value.storageIndex);
            buf.writeBoolean(value.quickMove);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
