/* Plain stand-in for Minecraft's Bootstrap: not the real class. It reads the stand-in's small data
   files (stubs/resources/data/standin/): items.txt, brewing.txt and recipes.txt. */
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public final class Bootstrap {
    /**
     * Four fixed enchantments, where the real game loads its enchantments from data packs.
     */
    private static final List<String> ENCHANTMENTS = List.of("sharpness", "efficiency", "unbreaking", "mending");

    private Bootstrap() {
    }

    /** Items with their tags, mob effects, potions and enchantments. */
    public static void loadRegistries() {
        // Items come from items.txt lines: a name, block or not, a number for the constructor,
        // then tags, unlike the real Bootstrap, which registers items from code.
        for (String[] line : read("items.txt")) {
            Item item = line[1].equals("block") ? new BlockItem(Integer.parseInt(line[2])) : new Item(Integer.parseInt(line[2]));
            for (String tag : Arrays.copyOfRange(line, 3, line.length)) {
                item.addTag(TagKey.create(Registries.ITEM, Identifier.parse(tag)));
            }
            BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(line[0]), item);
        }
        // Potion lines look their effects up in MOB_EFFECT as registered so far, so effect lines
        // must come first.
        for (String[] line : read("brewing.txt")) {
            if (line[0].equals("effect")) {
                BuiltInRegistries.MOB_EFFECT.register(Identifier.withDefaultNamespace(line[1]),
                        new MobEffect(MobEffectCategory.valueOf(line[2].toUpperCase())));
            } else if (line[0].equals("potion")) {
                List<MobEffectInstance> effects = new ArrayList<>();
                for (String effect : Arrays.copyOfRange(line, 3, line.length)) {
                    String[] parts = effect.split(":");
                    effects.add(new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.getHolder(Identifier.withDefaultNamespace(parts[0])),
                            Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
                }
                BuiltInRegistries.POTION.register(Identifier.withDefaultNamespace(line[1]), new Potion(line[2], effects));
            }
        }
        for (String name : ENCHANTMENTS) {
            Identifier id = Identifier.withDefaultNamespace(name);
            BuiltInRegistries.ENCHANTMENT.register(id, new net.minecraft.world.item.enchantment.Enchantment(
                    Component.translatable(id.toLanguageKey("enchantment"))));
        }
    }

    /** "mix FROM INGREDIENT TO" changes the potion, "container FROM INGREDIENT TO" the bottle. */
    public static PotionBrewing loadBrewing() {
        // Reads brewing.txt a second time, so loadRegistries must run first for the potion and
        // item lookups; the real game builds these mixes in code.
        PotionBrewing brewing = new PotionBrewing();
        for (String[] line : read("brewing.txt")) {
            if (line[0].equals("mix")) {
                brewing.addPotionMix(potion(line[1]), item(line[2]), potion(line[3]));
            } else if (line[0].equals("container")) {
                brewing.addContainerMix(BuiltInRegistries.ITEM.getHolder(Identifier.withDefaultNamespace(line[1])), item(line[2]),
                        BuiltInRegistries.ITEM.getHolder(Identifier.withDefaultNamespace(line[3])));
            }
        }
        return brewing;
    }

    /**
     * "shapeless RESULT COUNT INGREDIENT..." and "shaped RESULT COUNT ROW/ROW/ROW KEY=INGREDIENT...",
     * where an ingredient is an item id or #tag and "." in a row is an empty cell.
     */
    public static List<RecipeDisplayEntry> loadRecipes() {
        List<RecipeDisplayEntry> recipes = new ArrayList<>();
        for (String[] line : read("recipes.txt")) {
            SlotDisplay result = new SlotDisplay.ItemStackSlotDisplay(new ItemStack(item(line[1]), Integer.parseInt(line[2])));
            RecipeDisplay display;
            if (line[0].equals("shapeless")) {
                display = new ShapelessCraftingRecipeDisplay(Arrays.stream(line, 3, line.length).map(Bootstrap::ingredient).toList(), result);
            } else {
                String[] rows = line[3].split("/");
                List<SlotDisplay> cells = new ArrayList<>();
                for (String row : rows) {
                    for (char key : row.toCharArray()) {
                        cells.add(key == '.' ? SlotDisplay.Empty.INSTANCE : ingredient(keyValue(line, key)));
                    }
                }
                // Width is taken from the first row, so "##/##" gives a 2 by 2 recipe of four
                // cells.
                display = new ShapedCraftingRecipeDisplay(rows[0].length(), rows.length, cells, result);
            }
            // Ids follow load order, so the first recipe gets id 0.
            recipes.add(new RecipeDisplayEntry(new RecipeDisplayId(recipes.size()), display));
        }
        return recipes;
    }

    private static String keyValue(String[] line, char key) {
        for (String entry : Arrays.copyOfRange(line, 4, line.length)) {
            if (entry.charAt(0) == key && entry.charAt(1) == '=') return entry.substring(2);
        }
        throw new IllegalStateException("recipes.txt: no key " + key + " in " + String.join(" ", line));
    }

    private static SlotDisplay ingredient(String text) {
        return text.startsWith("#")
                ? new SlotDisplay.TagSlotDisplay(TagKey.create(Registries.ITEM, Identifier.parse(text.substring(1))))
                : new SlotDisplay.ItemSlotDisplay(item(text));
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == null) throw new IllegalStateException("Unknown item in data: " + id);
        return item;
    }

    private static Holder<Potion> potion(String id) {
        Holder<Potion> potion = BuiltInRegistries.POTION.getHolder(Identifier.parse(id));
        if (potion == null) throw new IllegalStateException("Unknown potion in data: " + id);
        return potion;
    }

    /** Non-blank lines that are not comments, split on whitespace. */
    private static List<String[]> read(String file) {
        List<String[]> lines = new ArrayList<>();
        try (InputStream in = Bootstrap.class.getClassLoader().getResourceAsStream("data/standin/" + file)) {
            if (in == null) throw new IllegalStateException("Missing data/standin/" + file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.strip();
                if (!line.isEmpty() && !line.startsWith("#")) lines.add(line.split("\\s+"));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read data/standin/" + file, e);
        }
        return lines;
    }
}
