/*
 * Makes the mod's custom network messages and their server handlers available once the mod loads.
 * It registers each message type's codec with Fabric's play-phase registry, using the serverbound
 * registry for client-to-server messages and the clientbound registry for server-to-client replies
 * such as acknowledgements and storage sync. After that, it registers the sorting, crafting table,
 * named recipe, brewing guide and storage server handlers. All codec registrations come before
 * these handler calls, because Fabric only accepts a receiver for a payload type that is already
 * registered.
 */
package com.selrerix;

import com.selrerix.feature.crafting.brewing_stand.network.BrewingGuidePlaceAckPayload;
import com.selrerix.feature.crafting.brewing_stand.network.BrewingGuidePlaceRequestPayload;
import com.selrerix.feature.crafting.brewing_stand.server.BrewingGuideNetworkServer;
import com.selrerix.feature.crafting.crafting_table.network.CraftingGridClearAckPayload;
import com.selrerix.feature.crafting.crafting_table.network.CraftingGridClearRequestPayload;
import com.selrerix.feature.crafting.crafting_table.network.NamedRecipePlacementPayload;
import com.selrerix.feature.crafting.crafting_table.server.CraftingTableNetworkServer;
import com.selrerix.feature.crafting.crafting_table.server.NamedRecipePlacementServer;
import com.selrerix.feature.sorting.network.ApplySortLayoutPayload;
import com.selrerix.feature.sorting.server.SortingNetworkServer;
import com.selrerix.feature.storage.network.StorageClickPayload;
import com.selrerix.feature.storage.network.StorageClosePayload;
import com.selrerix.feature.storage.network.StorageDropPayload;
import com.selrerix.feature.storage.network.StorageOpenPayload;
import com.selrerix.feature.storage.network.StorageSyncPayload;
import com.selrerix.feature.storage.server.StorageNetworkServer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SelreRix implements ModInitializer {
    public static final String MODID = "selrerix";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);
    /**
     * In the shown code this flag only adds a "[DEBUG]" tag to log lines. It does not switch any
     * behaviour on or off.
     */
    public static final boolean DEBUG = true;

    @Override
    public void onInitialize() {
        LOGGER.info("[{}]{} SelreRix.onInitialize() entered", MODID, DEBUG ? "[DEBUG]" : "");
        // Any Throwable, errors included, is caught and logged rather than rethrown, so the game
        // keeps loading. However, every registration after the failing call is skipped, and the
        // features that depend on them go without networking.
        try {
            // Serverbound types are the ones the server must be able to decode from clients.
            // Registering the same ID twice in one direction would throw and abort the rest of
            // this block.
            PayloadTypeRegistry.serverboundPlay().register(ApplySortLayoutPayload.ID, ApplySortLayoutPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(CraftingGridClearRequestPayload.ID,
                    CraftingGridClearRequestPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(NamedRecipePlacementPayload.ID,
                    NamedRecipePlacementPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(CraftingGridClearAckPayload.ID,
                    CraftingGridClearAckPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(BrewingGuidePlaceRequestPayload.ID,
                    BrewingGuidePlaceRequestPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(BrewingGuidePlaceAckPayload.ID,
                    BrewingGuidePlaceAckPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(StorageOpenPayload.ID, StorageOpenPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(StorageClosePayload.ID, StorageClosePayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(StorageClickPayload.ID, StorageClickPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(StorageDropPayload.ID, StorageDropPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(StorageSyncPayload.ID, StorageSyncPayload.CODEC);
            SortingNetworkServer.register();
            CraftingTableNetworkServer.register();
            NamedRecipePlacementServer.register();
            BrewingGuideNetworkServer.register();
            StorageNetworkServer.register();
            LOGGER.info("[{}] Initialized", MODID);
        } catch (Throwable t) {
            // The first error line gives a one-line summary of the exception, and the line that
            // follows logs its stack trace.
            LOGGER.error("[{}] Error during onInitialize(): {}", MODID, t.toString());
            // The throwable is the last argument and has no matching placeholder, so SLF4J prints
            // its full stack trace rather than formatting it into the message.
            LOGGER.error("[{}]{} onInitialize stacktrace", MODID, DEBUG ? "[DEBUG]" : "", t);
        }
    }
}
