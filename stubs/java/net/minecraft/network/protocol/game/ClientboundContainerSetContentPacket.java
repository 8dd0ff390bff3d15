/* Plain stand-in for Minecraft's ClientboundContainerSetContentPacket: not the real class. */
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/**
 * No stream codec here, unlike the real packet; each stack is copied.
 */
public record ClientboundContainerSetContentPacket(int containerId, int stateId, List<ItemStack> items, ItemStack carried)
        implements Packet<ClientPacketListener> {
    public ClientboundContainerSetContentPacket {
        items = items.stream().map(ItemStack::copy).toList();
        carried = carried.copy();
    }

    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleContainerContent(this);
    }
}
