/*
 * Loads the sort settings from selrerix.properties in the Fabric config directory into public
 * static fields. load seeds a Properties object with the defaults, then either overlays the
 * existing file or writes the defaults out as a new file, and finally parses every field. Until
 * load runs, the fields keep Java defaults (false and null), so it must be called before they are
 * read.
 */
package com.selrerix.feature.sorting;

import com.selrerix.SelreRix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Client-side configuration loaded from a small Java properties file.
 *
 * <p>All sorting-related toggles and modes live here.</p>
 */
public final class SelreRixConfig {

    // Auto-sort on open/close
    public static boolean autoSortOnOpen;
    public static boolean autoSortOnClose;

    // Auto-sort targets

    /** Player inventory. */
    public static boolean autoSortPlayerInventory;

    /** Hotbar. */
    public static boolean autoSortHotbar;

    /** Chests / crafting tables / etc (everything except player inventory). */
    public static boolean autoSortContainers;
    
    // Auto-sort mode
    public static SortingLogic.SortMode autoSortMode;

    /**
     * Resolved when the class initializes, so FabricLoader must already be available the first
     * time this class is touched.
     */
    private static final Path PATH =
            FabricLoader.getInstance().getConfigDir().resolve("selrerix.properties");

    private SelreRixConfig() {
    }

    public static void load() {
        Properties defaults = defaults();
        Properties properties = new Properties();
        // Seeding the defaults first means keys missing from the file keep their default values,
        // and a first-run file lists every key.
        properties.putAll(defaults);

        if (Files.isRegularFile(PATH)) {
            try (InputStream in = Files.newInputStream(PATH)) {
                properties.load(in);
            } catch (IOException e) {
                // A read failure is only logged; parsing goes on and falls back to the seeded
                // defaults.
                SelreRix.LOGGER.warn("Could not read {}: {}", PATH, e.toString());
            }
        } else {
            try {
                Files.createDirectories(PATH.getParent());
                try (OutputStream out = Files.newOutputStream(PATH)) {
                    // Runs only when no regular file exists, so an existing file is never
                    // overwritten here.
                    properties.store(out, "Inventory Enhancements client settings (restart Minecraft after editing)");
                }
            } catch (IOException e) {
                SelreRix.LOGGER.warn("Could not create {}: {}", PATH, e.toString());
            }
        }

        autoSortOnOpen = bool(properties, "autoSortOnOpen", false);
        autoSortOnClose = bool(properties, "autoSortOnClose", false);
        autoSortPlayerInventory = bool(properties, "autoSortPlayerInventory", true);
        autoSortHotbar = bool(properties, "autoSortHotbar", false);
        autoSortContainers = bool(properties, "autoSortContainers", true);

        String mode = properties.getProperty("autoSortMode", "TYPE").trim().toUpperCase();
        // Case and surrounding spaces are ignored, so " az " selects AZ; any other value, typos
        // included, falls back to TYPE.
        autoSortMode = "AZ".equals(mode) ? SortingLogic.SortMode.AZ : SortingLogic.SortMode.TYPE;
    }

    private static Properties defaults() {
        Properties defaults = new Properties();
        defaults.setProperty("autoSortOnOpen", "false");
        defaults.setProperty("autoSortOnClose", "false");
        defaults.setProperty("autoSortPlayerInventory", "true");
        defaults.setProperty("autoSortHotbar", "false");
        defaults.setProperty("autoSortContainers", "true");
        defaults.setProperty("autoSortMode", "TYPE");
        return defaults;
    }

    /**
     * The fallback applies only to an absent key, which the seeded defaults rule out.
     */
    private static boolean bool(Properties properties, String key, boolean fallback) {
        String raw = properties.getProperty(key, Boolean.toString(fallback)).trim();
        // parseBoolean treats only "true" (in any case) as true, so "yes" or "1" read as false,
        // even for keys whose default is true.
        return Boolean.parseBoolean(raw);
    }
}
