/* Plain stand-in for Minecraft's ClientboundCustomPayloadPacket: not the real class. It carries the
   payload's id and its encoded bytes. */
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;

public record ClientboundCustomPayloadPacket(Identifier id, byte[] data) implements Packet<ClientPacketListener> {
    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleCustomPayload(this);
    }
}
