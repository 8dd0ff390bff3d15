/* Plain stand-in for Minecraft's Items: not the real class. Only the items the mod and the stand-in
   name in code; every item is registered from data/standin/items.txt. */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = get("air");
    public static final Item BARREL = get("barrel");
    public static final Item BLAZE_POWDER = get("blaze_powder");
    public static final Item BRICKS = get("bricks");
    public static final Item CRAFTING_TABLE = get("crafting_table");
    public static final Item GLASS_BOTTLE = get("glass_bottle");
    public static final Item GLISTERING_MELON_SLICE = get("glistering_melon_slice");
    public static final Item LINGERING_POTION = get("lingering_potion");
    public static final Item POTION = get("potion");
    public static final Item REPEATER = get("repeater");
    public static final Item SPIDER_EYE = get("spider_eye");
    public static final Item SPLASH_POTION = get("splash_potion");
    public static final Item STONE_PICKAXE = get("stone_pickaxe");
    public static final Item SUGAR = get("sugar");

    private Items() {
    }

    /**
     * Looks each item up in the already filled registry and throws when one is missing, where
     * Minecraft's Items registers every item itself.
     */
    private static Item get(String path) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(path));
        if (item == null) throw new IllegalStateException("items.txt lacks " + path);
        return item;
    }
}
