/* Plain stand-in for Minecraft's BuiltInRegistries: not the real class. The registries are filled from
   the stand-in's small data files (data/standin/*.txt) when this class loads. */
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.enchantment.Enchantment;

public final class BuiltInRegistries {
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM);
    public static final MappedRegistry<MobEffect> MOB_EFFECT = new MappedRegistry<>(Registries.MOB_EFFECT);
    public static final MappedRegistry<Potion> POTION = new MappedRegistry<>(Registries.POTION);
    /** The real game keeps enchantments in a data-driven registry; here they are built in. */
    public static final MappedRegistry<Enchantment> ENCHANTMENT = new MappedRegistry<>(Registries.ENCHANTMENT);

    static {
        Bootstrap.loadRegistries();
    }

    private BuiltInRegistries() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        for (MappedRegistry<?> registry : new MappedRegistry<?>[] {ITEM, MOB_EFFECT, POTION, ENCHANTMENT}) {
            if (registry.key().equals(key)) return (Registry<T>) registry;
        }
        throw new IllegalStateException("Missing registry " + key.identifier());
    }
}
