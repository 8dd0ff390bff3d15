/* Plain stand-in for Fabric API's ServerPlayNetworking: not the real class. Payloads are encoded
   with the codec registered in PayloadTypeRegistry and decoded on the other side. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    /** False when a receiver for the type was already registered; the type must be registered. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.serverboundPlay().ids().contains(type.id())) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\" for serverbound play");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Whether the server has a receiver for the type (the channels a server announces to clients). */
    public static boolean hasGlobalReceiver(Identifier id) {
        return RECEIVERS.containsKey(id);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(new ClientboundCustomPayloadPacket(payload.type().id(), PayloadTypeRegistry.clientboundPlay().encode(payload)));
    }

    /** Decodes a payload from the client and hands it to its receiver; one without a receiver is dropped. */
    @SuppressWarnings("unchecked")
    public static void receive(MinecraftServer server, ServerPlayer player, ServerboundCustomPayloadPacket packet) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(packet.id());
        if (handler == null) return;
        handler.receive(PayloadTypeRegistry.serverboundPlay().decode(packet.id(), packet.data()), new Context() {
            @Override
            public ServerPlayer player() {
                return player;
            }

            @Override
            public MinecraftServer server() {
                return server;
            }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        ServerPlayer player();

        MinecraftServer server();
    }
}
