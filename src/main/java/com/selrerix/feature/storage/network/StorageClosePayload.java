/*
 * Defines the payload registered under storage_close_v1, which carries only a syncId, with a codec
 * that writes it as a single VarInt and reads it back.
 */
package com.selrerix.feature.storage.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record StorageClosePayload(int syncId) implements CustomPacketPayload {
    public static final Type<StorageClosePayload> ID = new Type<>(Identifier.fromNamespaceAndPath("selrerix", "storage_close_v1"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StorageClosePayload> CODEC = new StreamCodec<>() {
        @Override
        public StorageClosePayload decode(RegistryFriendlyByteBuf buf) {
            // As a VarInt, a syncId from 0 to 127 takes one byte, and 128 takes two.
            int syncId = buf.readVarInt();
            return new StorageClosePayload(syncId);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, StorageClosePayload value) {
            buf.writeVarInt(value.syncId);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
