/* Plain stand-in for Minecraft's ContextMap: not the real class. It only carries the level. */
package net.minecraft.util.context;

import net.minecraft.world.level.Level;

public record ContextMap(Level level) {
    public static final ContextMap EMPTY = new ContextMap(null);
}
