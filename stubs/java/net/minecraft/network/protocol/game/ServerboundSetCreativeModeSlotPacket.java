/* Plain stand-in for Minecraft's ServerboundSetCreativeModeSlotPacket: not the real class. The slot
   number is an InventoryMenu slot id. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;

public record ServerboundSetCreativeModeSlotPacket(short slotNum, ItemStack itemStack) implements Packet<ServerGamePacketListenerImpl> {
    public ServerboundSetCreativeModeSlotPacket {
        itemStack = itemStack.copy();
    }

    @Override
    public void handle(ServerGamePacketListenerImpl listener) {
        listener.handleSetCreativeModeSlot(this);
    }
}
