/*
 * Sets up the client side of the storage feature once: it registers a receiver for storage sync
 * packets that passes each payload to StorageController on the client thread, then initializes
 * StorageController.
 */
package com.selrerix.feature.storage;

import com.selrerix.SelreRix;
import com.selrerix.feature.storage.client.StorageController;
import com.selrerix.feature.storage.network.StorageSyncPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class StorageFeatureClient {
    private static boolean initialized = false;

    private StorageFeatureClient() {
    }

    public static void init() {
        // Repeated calls return here, so the global receiver is registered only once.
        if (initialized) return;
        initialized = true;

        ClientPlayNetworking.registerGlobalReceiver(StorageSyncPayload.ID, (payload, context) -> {
            // The network callback defers to the client's executor so onSync runs on the client
            // thread; any exception is logged instead of propagating.
            context.client().execute(() -> {
                try {
                    StorageController.onSync(payload);
                } catch (Throwable t) {
                    SelreRix.LOGGER.error("[{}] StorageController.onSync failed: {}", "selrerix", t.toString());
                    SelreRix.LOGGER.error("[{}][DEBUG] Storage sync exception", "selrerix", t);
                }
            });
        });
        SelreRix.LOGGER.info("[{}][DEBUG] Registered storage client receiver {}", "selrerix", StorageSyncPayload.ID.id());

        StorageController.init();
    }
}
