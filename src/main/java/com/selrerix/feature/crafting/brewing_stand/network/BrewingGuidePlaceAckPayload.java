/*
 * Server-to-client reply, registered as clientbound, that reports whether a brewing guide
 * placement was done. It carries the container syncId and the requestId of the request being
 * answered, plus a placed flag. The two ints travel as varints, so small ids take a single byte
 * each.
 */
package com.selrerix.feature.crafting.brewing_stand.network;

import com.selrerix.SelreRix;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record BrewingGuidePlaceAckPayload(int syncId, int requestId, boolean placed) implements CustomPacketPayload {
    public static final Type<BrewingGuidePlaceAckPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath(SelreRix.MODID, "brewing_guide_place_ack_v1"));

    /**
     * Decode must read fields in exactly the order encode writes them: syncId, then requestId,
     * then placed. Reordering only one side would shift every field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BrewingGuidePlaceAckPayload> CODEC = new StreamCodec<>() {
        @Override
        public BrewingGuidePlaceAckPayload decode(RegistryFriendlyByteBuf buf) {
            return new BrewingGuidePlaceAckPayload(buf.readVarInt(), buf.readVarInt(), buf.readBoolean());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, BrewingGuidePlaceAckPayload value) {
            buf.writeVarInt(value.syncId());
            buf.writeVarInt(value.requestId());
            buf.writeBoolean(value.placed());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // The registry uses the returned type to pick this record's codec when sending.
        return ID;
    }
}
