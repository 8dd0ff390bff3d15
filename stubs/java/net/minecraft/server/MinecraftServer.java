/* Plain stand-in for Minecraft's MinecraftServer (the integrated server): not the real class. It
   runs its queued tasks on the host's one thread. */
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.thread.BlockableEventLoop;

public class MinecraftServer extends BlockableEventLoop {
    private final ServerLevel level = new ServerLevel();
    public ServerPlayer player;

    /** One game tick: the brewing stand works, then the player's menus send their changes. */
    public void tick() {
        level.tickBrewingStand();
        broadcastChanges();
    }

    /** The player's menus send their changes. */
    public void broadcastChanges() {
        player.inventoryMenu.broadcastChanges();
        if (player.containerMenu != player.inventoryMenu) player.containerMenu.broadcastChanges();
    }

    public ServerLevel overworld() {
        return level;
    }
}
