/* Plain stand-in for Minecraft's ClientboundContainerSetSlotPacket: not the real class. Slot -1 is
   the carried (cursor) stack. */
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike the real packet, this stub has no stream codec; the client's listener receives the copied
 * stack.
 */
public class ClientboundContainerSetSlotPacket implements Packet<ClientPacketListener> {
    private final int containerId;
    private final int stateId;
    private final int slot;
    private final ItemStack itemStack;

    public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack itemStack) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.slot = slot;
        this.itemStack = itemStack.copy();
    }

    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleContainerSetSlot(this);
    }

    public int getContainerId() {
        return containerId;
    }

    public int getStateId() {
        return stateId;
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return itemStack;
    }
}
