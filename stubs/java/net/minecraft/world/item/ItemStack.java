/* Plain stand-in for Minecraft's ItemStack: not the real class. An item, a count and a map of data
   components, with the codecs that carry stacks over the network and into save data. */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.MapCodec;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Count, then (if not empty) item id and the components as id/text pairs. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_UNTRUSTED_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            if (count <= 0) return EMPTY;
            ItemStack stack = new ItemStack(itemById(buf.readIdentifier()), count);
            // Components travel as id and text pairs in this stub, where Minecraft's stream codec
            // writes them as a binary component patch.
            int components = buf.readVarInt();
            for (int i = 0; i < components; i++) {
                stack.setRaw(DataComponents.byId(buf.readIdentifier()), buf.readUtf());
            }
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) {
                buf.writeVarInt(0);
                return;
            }
            buf.writeVarInt(stack.count);
            buf.writeIdentifier(BuiltInRegistries.ITEM.getKey(stack.item));
            buf.writeVarInt(stack.components.entrySet().size());
            for (Map.Entry<DataComponentType<?>, Object> entry : stack.components.entrySet()) {
                buf.writeIdentifier(entry.getKey().id());
                buf.writeUtf(entry.getKey().write(entry.getValue()));
            }
        }
    };

    /** Fields "id", "count" and "components" (component id to text). */
    public static final MapCodec<ItemStack> MAP_CODEC = new MapCodec<>() {
        @Override
        public void encode(ItemStack stack, Map<String, Object> into) {
            into.put("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            into.put("count", stack.getCount());
            Map<String, Object> components = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Object> entry : stack.components.entrySet()) {
                components.put(entry.getKey().id().toString(), entry.getKey().write(entry.getValue()));
            }
            if (!components.isEmpty()) into.put("components", components);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Optional<ItemStack> decode(Map<String, Object> from) {
            if (!(from.get("id") instanceof String id) || !(from.get("count") instanceof Number count)) {
                return Optional.empty();
            }
            ItemStack stack = new ItemStack(itemById(Identifier.parse(id)), count.intValue());
            if (from.get("components") instanceof Map<?, ?> components) {
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) components).entrySet()) {
                    stack.setRaw(DataComponents.byId(Identifier.parse(entry.getKey())), (String) entry.getValue());
                }
            }
            return Optional.of(stack);
        }
    };

    private final Item item;
    private int count;
    private final DataComponentMap components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count, new DataComponentMap());
    }

    private ItemStack(Item item, int count, DataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    private static Item itemById(Identifier id) {
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item == null) throw new IllegalArgumentException("Unknown item " + id);
        return item;
    }

    private void setRaw(DataComponentType<?> type, String text) {
        @SuppressWarnings("unchecked") DataComponentType<Object> typed = (DataComponentType<Object>) type;
        components.set(typed, typed.read(text));
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    /**
     * Only the item's default size counts here, where Minecraft first reads the stack's max stack
     * size component.
     */
    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    public <T> T get(DataComponentType<? extends T> type) {
        return components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = components.get(type);
        return value != null ? value : defaultValue;
    }

    public boolean has(DataComponentType<?> type) {
        return components.get(type) != null;
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.set(type, value);
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        @SuppressWarnings("unchecked") T removed = (T) components.remove(type);
        return removed;
    }

    public DataComponentMap getComponents() {
        return components;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().is(tag);
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /** The name, then potion effects and stored enchantments; the id too with advanced tooltips. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        PotionContents potion = getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        potion.potion().ifPresent(holder -> {
            for (MobEffectInstance effect : holder.value().getEffects()) {
                lines.add(Component.literal(effect.describe()));
            }
        });
        ItemEnchantments stored = get(DataComponents.STORED_ENCHANTMENTS);
        if (stored != null) {
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : stored.entrySet()) {
                lines.add(Component.literal(entry.getKey().value().description().getString() + " " + entry.getIntValue()));
            }
        }
        if (flag.isAdvanced()) {
            lines.add(Component.literal(BuiltInRegistries.ITEM.getKey(getItem()).toString()));
        }
        return lines;
    }

    /**
     * Always empty in this stub, where Minecraft returns the item's tooltip image, as bundles do.
     */
    public Optional<TooltipComponent> getTooltipImage() {
        return Optional.empty();
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    /** "64 minecraft:oak_log", with the custom name, potion and stored enchantments when present. */
    @Override
    public String toString() {
        if (isEmpty()) return "empty";
        StringBuilder text = new StringBuilder(count + " " + getItem());
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) text.append(" \"").append(custom.getString()).append('"');
        PotionContents potion = get(DataComponents.POTION_CONTENTS);
        if (potion != null) potion.potion().flatMap(Holder::unwrapKey).ifPresent(key -> text.append(" [").append(key.identifier()).append(']'));
        ItemEnchantments stored = get(DataComponents.STORED_ENCHANTMENTS);
        if (stored != null) text.append(" {").append(DataComponents.STORED_ENCHANTMENTS.write(stored)).append('}');
        if (has(DataComponents.CUSTOM_DATA)) text.append(' ').append(get(DataComponents.CUSTOM_DATA));
        return text.toString();
    }
}
