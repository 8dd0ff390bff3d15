/*
 * Payload answering a crafting grid clear. It carries the menu sync id, the request id and whether
 * the grid was cleared, under a fixed `selrerix` channel id.
 */
package com.selrerix.feature.crafting.crafting_table.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CraftingGridClearAckPayload(int syncId, int requestId, boolean cleared) implements CustomPacketPayload {
    public static final Type<CraftingGridClearAckPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("selrerix", "crafting_grid_clear_ack_v1"));

    /**
     * The wire layout is two var ints followed by a boolean. `decode` must read the fields in
     * exactly the order `encode` writes them, or every field after a mismatch is misread.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CraftingGridClearAckPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public CraftingGridClearAckPayload decode(RegistryFriendlyByteBuf buf) {
                    // Reads the fields in record order: syncId, requestId, then cleared.
                    return new CraftingGridClearAckPayload(buf.readVarInt(), buf.readVarInt(), buf.readBoolean());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, CraftingGridClearAckPayload value) {
                    buf.writeVarInt(value.syncId());
                    buf.writeVarInt(value.requestId());
                    buf.writeBoolean(value.cleared());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Returns the shared `ID` so the networking layer can route this payload to the receiver
        // registered for it.
        return ID;
    }
}
