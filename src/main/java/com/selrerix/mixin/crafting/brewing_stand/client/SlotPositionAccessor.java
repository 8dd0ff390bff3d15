package com.selrerix.mixin.crafting.brewing_stand.client;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Interface accessor for {@link Slot} coordinates. The x field is made mutable so it can be
 * repositioned.
 */
@Mixin(Slot.class)
public interface SlotPositionAccessor {
    @Mutable @Accessor("x")
    void selrerix$setX(int x);
}
