/*
 * Runs the mod's server side in this JVM with one player and no client. The constructor runs the
 * mod's initializer once, then builds the connection, the player and its packet listener, and
 * links them in that order. send encodes a payload through the serverbound registry and hands it
 * to the listener as a packet. Custom payloads the server sends back are decoded through the
 * clientbound registry and appended to sentToClient, where lastSent finds them.
 */
package com.selrerix;

import com.selrerix.feature.storage.server.OverlayStorageAccess;
import com.selrerix.feature.storage.server.PlayerOverlayStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The mod's server side without a client, for testing its rules directly: payloads go in through
 * their codecs, and the payloads the server sends back are decoded and kept. The player carries the
 * overlay storage that the mod's mixin gives a real server player.
 */
public final class ServerHarness {
    /**
     * This is static, so the mod's initializer runs once per JVM however many harnesses the tests
     * build.
     */
    private static boolean initialized;

    public final MinecraftServer server = new MinecraftServer();
    public final ServerPlayer player;
    public final List<CustomPacketPayload> sentToClient = new ArrayList<>();

    public ServerHarness() {
        if (!initialized) {
            new SelreRix().onInitialize();
            initialized = true;
        }
        // Only ClientboundCustomPayloadPacket is captured; every other packet the server sends is
        // dropped. Decoding it here means tests compare typed payloads and not raw bytes.
        Connection connection = new Connection(server, null) {
            @Override
            public void sendToClient(Packet<ClientPacketListener> packet) {
                if (packet instanceof ClientboundCustomPayloadPacket payload) {
                    sentToClient.add(PayloadTypeRegistry.clientboundPlay().decode(payload.id(), payload.data()));
                }
            }
        };
        // The player must exist before its listener is built, and the listener must exist before
        // setListeners can hand it to the connection.
        player = new OverlayPlayer(server);
        player.connection = new ServerGamePacketListenerImpl(server, connection, player);
        connection.setListeners(player.connection, null);
        server.player = player;
        player.initInventoryMenu();
    }

    /** Sends a payload as the client would, then runs the server's tasks. */
    public void send(CustomPacketPayload payload) {
        // The payload goes through its codec to bytes and back in, the same path a client's packet
        // takes, so a codec that fails to round-trip shows up in the test.
        byte[] data = PayloadTypeRegistry.serverboundPlay().encode(payload);
        player.connection.handleCustomPayload(new ServerboundCustomPayloadPacket(payload.type().id(), data));
        // Running the queued tasks means work the handler put off has finished, and its reply is
        // in sentToClient by the time send returns.
        server.runAllTasks();
    }

    public <T extends CustomPacketPayload> T lastSent(Class<T> type) {
        // The search runs from the newest entry back, so after several sends it returns the most
        // recent payload of the type. An AssertionError makes a missing reply fail the test like
        // any other assertion.
        for (int i = sentToClient.size() - 1; i >= 0; i--) {
            if (type.isInstance(sentToClient.get(i))) return type.cast(sentToClient.get(i));
        }
        throw new AssertionError("the server sent no " + type.getSimpleName());
    }

    public PlayerOverlayStorage storage() {
        return ((OverlayStorageAccess) player).selrerix$getOverlayStorage();
    }

    public static ItemStack stack(String id, int count) {
        // For example, stack("minecraft:sugar", 2) gives two sugar, while an unknown id throws and
        // names the id.
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == null) throw new IllegalArgumentException(id);
        return new ItemStack(item, count);
    }

    /**
     * Gives the test player the overlay storage through OverlayStorageAccess, so storage() can use
     * the same cast the mod uses on a real player.
     */
    private static final class OverlayPlayer extends ServerPlayer implements OverlayStorageAccess {
        private final PlayerOverlayStorage storage = new PlayerOverlayStorage();

        OverlayPlayer(MinecraftServer server) {
            super(server.overworld(), UUID.randomUUID(), "Tester");
        }

        @Override
        public PlayerOverlayStorage selrerix$getOverlayStorage() {
            return storage;
        }
    }
}
