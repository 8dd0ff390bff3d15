package com.selrerix.feature.crafting.crafting_table.server;

import com.selrerix.feature.crafting.crafting_table.network.NamedRecipePlacementPayload;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side pending token store for named recipe placements.
 *
 * <p>A token is stored per player when the placement packet arrives and is
 * consumed once; it only matches the same container sync id and expires
 * after five seconds.</p>
 */
public final class NamedRecipePlacementServer {

    /**
     * Five seconds in nanoseconds. It is compared against System.nanoTime differences, so
     * wall-clock changes do not affect expiry.
     */
    private static final long MAX_AGE_NANOS = 5_000_000_000L;

    private static final ConcurrentHashMap<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    private NamedRecipePlacementServer() {
    }

    public static void register() {
        // A newer packet replaces any earlier token for the same player, so only the latest sync
        // id counts.
        ServerPlayNetworking.registerGlobalReceiver(NamedRecipePlacementPayload.ID,
                (payload, context) -> PENDING.put(
                        context.player().getUUID(),
                        new Pending(payload.syncId(), System.nanoTime())));
    }

    public static boolean consume(ServerPlayer player, int syncId) {
        // Removing the token first makes it single-use. A mismatched or expired token is discarded
        // rather than kept for a later call.
        Pending pending = PENDING.remove(player.getUUID());
        if (pending == null || pending.syncId() != syncId) {
            return false;
        }
        if (System.nanoTime() - pending.createdAtNanos() > MAX_AGE_NANOS) {
            return false;
        }
        // This also fails if the player has since opened a different menu.
        return player.containerMenu.containerId == syncId;
    }

    private record Pending(int syncId, long createdAtNanos) {
    }
}
