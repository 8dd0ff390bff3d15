/* Plain stand-in for Minecraft's MinecraftServer (the integrated server): not the real class. It
   runs its queued tasks on the host's one thread. */
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class MinecraftServer {
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private final ServerLevel level = new ServerLevel();
    public ServerPlayer player;

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs queued tasks, including those they queue; true when any ran. */
    public boolean runTasks() {
        boolean ran = false;
        for (Runnable task; (task = tasks.poll()) != null; ran = true) task.run();
        return ran;
    }

    /** One game tick: the player's menus send their changes. */
    public void tick() {
        player.inventoryMenu.broadcastChanges();
        if (player.containerMenu != player.inventoryMenu) player.containerMenu.broadcastChanges();
    }

    public ServerLevel overworld() {
        return level;
    }
}
