/* Plain stand-in for Fabric API's PayloadTypeRegistry: not the real class. Each direction keeps its
   own payload codecs, and a type may be registered only once per direction. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>();

    private final Map<Identifier, CustomPacketPayload.TypeAndCodec<B, ?>> types = new LinkedHashMap<>();

    private PayloadTypeRegistry() {
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    public <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super B, T> register(
            CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (types.containsKey(type.id())) throw new IllegalArgumentException("Packet type " + type.id() + " is already registered!");
        CustomPacketPayload.TypeAndCodec<B, T> entry = new CustomPacketPayload.TypeAndCodec<>(type, codec);
        types.put(type.id(), entry);
        return entry;
    }

    /** The payload's bytes, written with the codec registered for its type. */
    public byte[] encode(CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec(payload.type().id()).encode(buf, payload);
        return buf.toByteArray();
    }

    /** The payload read from the bytes with the codec registered for the id. */
    public CustomPacketPayload decode(Identifier id, byte[] data) {
        return codec(id).decode(new RegistryFriendlyByteBuf(data));
    }

    @SuppressWarnings("unchecked")
    private StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec(Identifier id) {
        CustomPacketPayload.TypeAndCodec<B, ?> entry = types.get(id);
        if (entry == null) throw new IllegalArgumentException("Payload type " + id + " is not registered in this direction");
        return (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) entry.codec();
    }

    public Set<Identifier> ids() {
        return Collections.unmodifiableSet(types.keySet());
    }
}
