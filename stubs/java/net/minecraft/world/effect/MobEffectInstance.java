/* Plain stand-in for Minecraft's MobEffectInstance: not the real class. */
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private final int duration;
    private final int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    /** "Speed II (1:30)" for the tooltip (levels up to III); instant effects show no time. */
    public String describe() {
        String name = Component.translatable(effect.unwrapKey().orElseThrow().identifier().toLanguageKey("effect")).getString();
        String level = amplifier > 0 ? " " + "I".repeat(amplifier + 1) : "";
        String time = duration > 20 ? String.format(" (%d:%02d)", duration / 1200, duration / 20 % 60) : "";
        return name + level + time;
    }
}
