/* Plain stand-in for Fabric API's ClientPlayNetworking: not the real class. Payloads are encoded
   with the codec registered in PayloadTypeRegistry and decoded on the other side. */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    /** False when a receiver for the type was already registered; the type must be registered. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.clientboundPlay().ids().contains(type.id())) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\" for clientbound play");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean hasGlobalReceiver(Identifier id) {
        return RECEIVERS.containsKey(id);
    }

    /** True only when the server side has a receiver for the type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return ServerPlayNetworking.hasGlobalReceiver(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        Minecraft.getInstance().getConnection().send(
                new ServerboundCustomPayloadPacket(payload.type().id(), PayloadTypeRegistry.serverboundPlay().encode(payload)));
    }

    /** Decodes a payload from the server and hands it to its receiver; one without a receiver is dropped. */
    @SuppressWarnings("unchecked")
    public static void receive(Minecraft client, ClientboundCustomPayloadPacket packet) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(packet.id());
        if (handler == null) return;
        handler.receive(PayloadTypeRegistry.clientboundPlay().decode(packet.id(), packet.data()), () -> client);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();
    }
}
