/* Plain stand-in for Fabric API's ConventionalItemTags: not the real class. Members come from
   data/standin/items.txt. */
package net.fabricmc.fabric.api.tag.convention.v2;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Declares only a small part of the conventional item tags that Fabric API's class declares.
 */
public final class ConventionalItemTags {
    public static final TagKey<Item> ARMORS = bind("armors");
    public static final TagKey<Item> BARRELS = bind("barrels");
    public static final TagKey<Item> BARS = bind("bars");
    public static final TagKey<Item> CHAINS = bind("chains");
    public static final TagKey<Item> CHESTS = bind("chests");
    public static final TagKey<Item> GLASS_BLOCKS = bind("glass_blocks");
    public static final TagKey<Item> GLASS_PANES = bind("glass_panes");
    public static final TagKey<Item> PLAYER_WORKSTATIONS_CRAFTING_TABLES = bind("player_workstations/crafting_tables");
    public static final TagKey<Item> PLAYER_WORKSTATIONS_FURNACES = bind("player_workstations/furnaces");
    public static final TagKey<Item> SHULKER_BOXES = bind("shulker_boxes");
    public static final TagKey<Item> STORAGE_BLOCKS = bind("storage_blocks");
    public static final TagKey<Item> STORAGE_BLOCKS_BONE_MEAL = bind("storage_blocks/bone_meal");
    public static final TagKey<Item> STORAGE_BLOCKS_DRIED_KELP = bind("storage_blocks/dried_kelp");
    public static final TagKey<Item> STORAGE_BLOCKS_RESIN = bind("storage_blocks/resin");
    public static final TagKey<Item> STORAGE_BLOCKS_SLIME = bind("storage_blocks/slime");
    public static final TagKey<Item> STORAGE_BLOCKS_WHEAT = bind("storage_blocks/wheat");
    public static final TagKey<Item> TOOLS = bind("tools");
    public static final TagKey<Item> VILLAGER_JOB_SITES = bind("villager_job_sites");

    private ConventionalItemTags() {
    }

    private static TagKey<Item> bind(String path) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", path));
    }
}
