/* Plain stand-in for Minecraft's ClientboundContainerSetDataPacket: not the real class. One value of
   a menu's data, such as a brewing stand's fuel or brewing time. */
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;

public record ClientboundContainerSetDataPacket(int containerId, int id, int value) implements Packet<ClientPacketListener> {
    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleContainerSetData(this);
    }
}
