/* Plain stand-in for Minecraft's DataComponents: not the real class. Only the components the mod
   reads are here. */
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    private static final Map<Identifier, DataComponentType<?>> BY_ID = new LinkedHashMap<>();

    /** Custom names are stored as their plain text. */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", Component::getString, Component::literal);
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            data -> data.copyTag().toString(), text -> CustomData.of(CompoundTag.parse(text)));
    /** Written as "id=level,id=level". */
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments",
            DataComponents::writeEnchantments, DataComponents::readEnchantments);
    /**
     * Only the potion's id survives this text form; any custom color or effects that the real
     * component holds are lost.
     */
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents",
            contents -> contents.potion().flatMap(Holder::unwrapKey).map(key -> key.identifier().toString()).orElse(""),
            text -> text.isEmpty() ? PotionContents.EMPTY
                    : new PotionContents(java.util.Optional.of(BuiltInRegistries.POTION.getHolder(Identifier.parse(text)))));

    private DataComponents() {
    }

    /**
     * Each type here reads and writes one plain string, while the real types carry a save codec
     * and a separate network stream codec.
     */
    private static <T> DataComponentType<T> register(String name, Function<T, String> writer, Function<String, T> reader) {
        DataComponentType<T> type = new DataComponentType<>(Identifier.withDefaultNamespace(name), writer, reader);
        BY_ID.put(type.id(), type);
        return type;
    }

    public static DataComponentType<?> byId(Identifier id) {
        DataComponentType<?> type = BY_ID.get(id);
        if (type == null) throw new IllegalArgumentException("Unknown component " + id);
        return type;
    }

    private static String writeEnchantments(ItemEnchantments enchantments) {
        List<String> parts = new ArrayList<>();
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
            parts.add(entry.getKey().unwrapKey().orElseThrow().identifier() + "=" + entry.getIntValue());
        }
        return String.join(",", parts);
    }

    private static ItemEnchantments readEnchantments(String text) {
        Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels = new Object2IntLinkedOpenHashMap<>();
        for (String part : text.split(",")) {
            if (part.isEmpty()) continue;
            String[] idAndLevel = part.split("=");
            Holder<Enchantment> holder = BuiltInRegistries.ENCHANTMENT.getHolder(Identifier.parse(idAndLevel[0]));
            if (holder == null) throw new IllegalArgumentException("Unknown enchantment " + idAndLevel[0]);
            levels.put(holder, Integer.parseInt(idAndLevel[1]));
        }
        return new ItemEnchantments(levels);
    }
}
