/*
 * Sets up the client side of the mod. It first initializes the sorting, storage and crafting-table
 * client features, then registers the crafting-table and brewing-stand browser networking.
 * Finally, it hooks every container screen as it opens so the feature overlays draw each frame.
 * Per-screen listeners are attached inside the AFTER_INIT callback because Fabric's per-screen
 * render events can only be registered on a specific screen instance. Failures are logged and
 * swallowed, so a throw part-way through leaves the later steps unregistered.
 */
package com.selrerix;

import com.selrerix.feature.crafting.brewing_stand.client.BrewingStandBrowserController;
import com.selrerix.feature.crafting.crafting_table.CraftingTableFeatureClient;
import com.selrerix.feature.crafting.crafting_table.client.CraftingTableBrowserController;
import com.selrerix.feature.sorting.SortingController;
import com.selrerix.feature.sorting.SortingFeatureClient;
import com.selrerix.feature.storage.StorageFeatureClient;
import com.selrerix.feature.storage.client.StorageController;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.BrewingStandScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;

public final class SelreRixClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        SelreRix.LOGGER
                .info("[{}]{} SelreRixClient.onInitializeClient() entered", SelreRix.MODID,
                        SelreRix.DEBUG ? "[DEBUG]" : "");

        try {
            SelreRix.LOGGER.info("[{}]{} Calling SortingFeatureClient.init()",
                    SelreRix.MODID, SelreRix.DEBUG ? "[DEBUG]" : "");
            SortingFeatureClient.init();
            StorageFeatureClient.init();
            CraftingTableFeatureClient.init();
            CraftingTableBrowserController.registerNetworking();
            BrewingStandBrowserController.registerNetworking();
            registerScreenRenderHooks();
            SelreRix.LOGGER.info("[{}]{} SortingFeatureClient.init() completed",
                    SelreRix.MODID, SelreRix.DEBUG ? "[DEBUG]" : "");
        } catch (Throwable t) {
            SelreRix.LOGGER.error("[{}] Error during onInitializeClient(): {}", SelreRix.MODID,
                    t.toString());
            SelreRix.LOGGER.error("[{}]{} onInitializeClient stacktrace", SelreRix.MODID,
                    SelreRix.DEBUG ? "[DEBUG]" : "", t);
        }
    }

    /**
     * Registered once. The lambda inside then runs on every screen init, attaching listeners that
     * live as long as that screen instance.
     */
    private static void registerScreenRenderHooks() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Screens that are not container screens, such as menus and chat, get no hooks at all.
            if (!(screen instanceof AbstractContainerScreen<?> containerScreen)) {
                return;
            }

            // The sorting controller is told about the newly opened screen through the client's
            // executor rather than being called directly from inside the init event.
            client.execute(() -> SortingController.onScreenOpened(containerScreen));

            // This runs before the screen's render state is built each frame. The brewing-stand
            // layout is therefore prepared before anything from this frame is drawn.
            ScreenEvents.beforeExtract(screen).register((currentScreen, graphics, mouseX, mouseY, delta) -> {
                // Every container screen gets these listeners, so each frame's type check decides
                // which feature actually runs.
                if (containerScreen instanceof BrewingStandScreen) {
                    BrewingStandBrowserController.prepareLayout(containerScreen);
                }
            });

            // This draws after the screen background but beneath the slots and foreground, so the
            // shifted apparatus appears behind items.
            ScreenEvents.afterBackground(screen).register((currentScreen, graphics, mouseX, mouseY, delta) -> {
                if (containerScreen instanceof BrewingStandScreen) {
                    BrewingStandBrowserController.renderShiftedApparatus(containerScreen, graphics);
                }
            });

            // Calls here run in order, so each later overlay paints over earlier ones. The storage
            // tooltip therefore sits above the hover highlight, and the sorting status is drawn
            // last of all.
            ScreenEvents.afterForeground(screen).register((currentScreen, graphics, mouseX, mouseY, delta) -> {
                if (containerScreen instanceof CraftingScreen) {
                    CraftingTableBrowserController.render(containerScreen, graphics, mouseX, mouseY, delta);
                }
                if (containerScreen instanceof BrewingStandScreen) {
                    BrewingStandBrowserController.render(containerScreen, graphics, mouseX, mouseY, delta);
                }
                StorageController.renderAnchorIndicatorsAndPreview(containerScreen, graphics, mouseX, mouseY);
                StorageController.renderOverlay(containerScreen, graphics, mouseX, mouseY, delta);
                StorageController.renderOverlayHoverHighlight(graphics, mouseX, mouseY);
                StorageController.renderOverlayTooltip(graphics, mouseX, mouseY);
                SortingController.renderStatus(containerScreen, graphics);
            });
        });
    }
}
