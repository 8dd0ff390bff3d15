/*
 * Payload asking for a crafting grid to be cleared. It carries the menu sync id and a request id,
 * the same pair of fields the ack payload carries, under its own `selrerix` channel id.
 */
package com.selrerix.feature.crafting.crafting_table.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CraftingGridClearRequestPayload(int syncId, int requestId) implements CustomPacketPayload {
    public static final Type<CraftingGridClearRequestPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("selrerix", "crafting_grid_clear_request_v1"));

    /**
     * Both ints are written as var ints, so small non-negative ids take one byte while negative
     * values take five. `encode` and `decode` must keep the order syncId, then requestId.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CraftingGridClearRequestPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public CraftingGridClearRequestPayload decode(RegistryFriendlyByteBuf buf) {
                    return new CraftingGridClearRequestPayload(buf.readVarInt(), buf.readVarInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, CraftingGridClearRequestPayload value) {
                    buf.writeVarInt(value.syncId());
                    buf.writeVarInt(value.requestId());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Returns the shared `ID`, which is what receivers register against to handle this
        // payload.
        return ID;
    }
}
