/*
 * Starts the sorting feature once: the first init call logs and calls SortingController.init, and
 * later calls return at once.
 */
package com.selrerix.feature.sorting;

import com.selrerix.SelreRix;

public final class SortingFeatureClient {

    private static boolean initialized = false;

    private SortingFeatureClient() {
        // Static-only feature bootstrap
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;

        SelreRix.LOGGER.info("[{}] Sorting feature initialized", "selrerix");

        SortingController.init();
    }
}
