/*
 * Returns a PlayerOverlayStorage from an implementing object.
 */
package com.selrerix.feature.storage.server;

public interface OverlayStorageAccess {
    PlayerOverlayStorage selrerix$getOverlayStorage();
}
