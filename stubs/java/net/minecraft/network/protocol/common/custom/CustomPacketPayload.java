/* Plain stand-in for Minecraft's CustomPacketPayload: not the real class. */
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }

    record TypeAndCodec<B, T extends CustomPacketPayload>(Type<T> type, StreamCodec<? super B, T> codec) {
    }
}
