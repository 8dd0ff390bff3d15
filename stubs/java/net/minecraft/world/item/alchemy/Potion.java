/* Plain stand-in for Minecraft's Potion: not the real class. Potions come from data/standin/brewing.txt. */
package net.minecraft.world.item.alchemy;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;

public class Potion {
    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(String name, List<MobEffectInstance> effects) {
        this.name = name;
        this.effects = List.copyOf(effects);
    }

    /** The base name shared by the long and strong forms, used for the item name. */
    public String name() {
        return name;
    }

    public List<MobEffectInstance> getEffects() {
        return effects;
    }
}
