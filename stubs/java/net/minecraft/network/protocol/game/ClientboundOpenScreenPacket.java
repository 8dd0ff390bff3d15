/* Plain stand-in for Minecraft's ClientboundOpenScreenPacket: not the real class. The menu type is
   named by a plain string: "chest", "crafting" or "brewing". */
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;

public record ClientboundOpenScreenPacket(int containerId, String type) implements Packet<ClientPacketListener> {
    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleOpenScreen(this);
    }
}
