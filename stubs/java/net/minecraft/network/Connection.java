/* Plain stand-in for Minecraft's Connection: not the real class. Client and server share one JVM.
   A game packet is handled as a task on the receiving side's queue, in the order it was sent; a
   custom payload reaches Fabric API's receivers at once, as on the real network thread. */
package net.minecraft.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class Connection {
    private final MinecraftServer server;
    private final Minecraft client;
    private ServerGamePacketListenerImpl serverListener;
    private ClientPacketListener clientListener;

    public Connection(MinecraftServer server, Minecraft client) {
        this.server = server;
        this.client = client;
    }

    public void setListeners(ServerGamePacketListenerImpl serverListener, ClientPacketListener clientListener) {
        this.serverListener = serverListener;
        this.clientListener = clientListener;
    }

    public void sendToServer(Packet<ServerGamePacketListenerImpl> packet) {
        if (packet instanceof ServerboundCustomPayloadPacket) packet.handle(serverListener);
        else server.execute(() -> packet.handle(serverListener));
    }

    public void sendToClient(Packet<ClientPacketListener> packet) {
        if (packet instanceof ClientboundCustomPayloadPacket) packet.handle(clientListener);
        else client.execute(() -> packet.handle(clientListener));
    }
}
