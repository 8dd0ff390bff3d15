/*
 * Defines the payload registered under storage_open_v1, carrying a syncId, an anchor slot id and
 * the item identifier allowed in the storage, together with its codec.
 */
package com.selrerix.feature.storage.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record StorageOpenPayload(int syncId, int anchorSlotId, Identifier allowedItemId) implements CustomPacketPayload {
    public static final Type<StorageOpenPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("selrerix", "storage_open_v1"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StorageOpenPayload> CODEC = new StreamCodec<>() {
        @Override
        public StorageOpenPayload decode(RegistryFriendlyByteBuf buf) {
            int syncId = buf.readVarInt();
            int anchorSlotId = buf.readVarInt();
            // The identifier comes after the two VarInts on the wire, so encode and decode must
            // keep this order.
            Identifier allowedItemId = buf.readIdentifier();
            return new StorageOpenPayload(syncId, anchorSlotId, allowedItemId);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, StorageOpenPayload value) {
            buf.writeVarInt(value.syncId);
            buf.writeVarInt(value.anchorSlotId);
            buf.writeIdentifier(value.allowedItemId);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
