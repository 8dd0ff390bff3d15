/*
 * Client-to-server request, registered as serverbound, asking for a brewing guide placement in the
 * container identified by syncId. It names the input, ingredient and output stacks involved. The
 * requestId is sent back unchanged in the matching acknowledgement payload.
 */
package com.selrerix.feature.crafting.brewing_stand.network;

import com.selrerix.SelreRix;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public record BrewingGuidePlaceRequestPayload(
        int syncId,
        int requestId,
        ItemStack input,
        ItemStack ingredient,
        ItemStack output) implements CustomPacketPayload {
    public static final Type<BrewingGuidePlaceRequestPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath(SelreRix.MODID, "brewing_guide_place_v1"));

    /**
     * Each stack goes through the optional codec, which allows empty stacks. It also uses the
     * untrusted variant, the one vanilla applies to item data coming from clients.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BrewingGuidePlaceRequestPayload> CODEC = new StreamCodec<>() {
        @Override
        public BrewingGuidePlaceRequestPayload decode(RegistryFriendlyByteBuf buf) {
            // The read order is syncId, requestId, input, ingredient, output, and encode writes
            // the same order. Swapping any two stack lines on only one side would silently
            // exchange those roles.
            return new BrewingGuidePlaceRequestPayload(
                    buf.readVarInt(),
                    buf.readVarInt(),
                    ItemStack.OPTIONAL_UNTRUSTED_STREAM_CODEC.decode(buf),
                    ItemStack.OPTIONAL_UNTRUSTED_STREAM_CODEC.decode(buf),
                    ItemStack.OPTIONAL_UNTRUSTED_STREAM_CODEC.decode(buf));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, BrewingGuidePlaceRequestPayload value) {
            buf.writeVarInt(value.syncId());
            buf.writeVarInt(value.requestId());
            ItemStack.OPTIONAL_UNTRUSTED_STREAM_CODEC.encode(buf, value.input());
            ItemStack.OPTIONAL_UNTRUSTED_STREAM_CODEC.encode(buf, value.ingredient());
            ItemStack.OPTIONAL_UNTRUSTED_STREAM_CODEC.encode(buf, value.output());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // The returned ID lets the registry match this record to the codec registered under it.
        return ID;
    }
}
