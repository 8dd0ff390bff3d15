/* Plain stand-in for Minecraft's ServerboundContainerClickPacket: not the real class. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.ContainerInput;

/**
 * Lacks the real packet's state id and changed slots.
 */
public record ServerboundContainerClickPacket(int containerId, int slotNum, int buttonNum, ContainerInput input)
        implements Packet<ServerGamePacketListenerImpl> {
    @Override
    public void handle(ServerGamePacketListenerImpl listener) {
        listener.handleContainerClick(this);
    }
}
