/*
 * Payload carrying only a menu sync id, under the `named_recipe_placement_v1` channel id.
 */
package com.selrerix.feature.crafting.crafting_table.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record NamedRecipePlacementPayload(int syncId) implements CustomPacketPayload {
    public static final Type<NamedRecipePlacementPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("selrerix", "named_recipe_placement_v1"));

    /**
     * The whole wire form is one var int holding the sync id, read back in `decode` with the
     * matching `readVarInt`.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NamedRecipePlacementPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public NamedRecipePlacementPayload decode(RegistryFriendlyByteBuf buf) {
                    return new NamedRecipePlacementPayload(buf.readVarInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, NamedRecipePlacementPayload value) {
                    buf.writeVarInt(value.syncId());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Returns the shared `ID` so the networking layer can find the handler registered for this
        // payload type.
        return ID;
    }
}
