/* Plain stand-in for Minecraft's PacketUtils: not the real class. The real game hands a packet that
   its network thread receives over to the server's thread and cuts that first handling short. The
   host runs the server and its packets on one thread, so a packet is always on the server's thread
   already and this returns. */
package net.minecraft.network.protocol;

import net.minecraft.server.level.ServerLevel;

public final class PacketUtils {
    private PacketUtils() {
    }

    public static <T> void ensureRunningOnSameThread(Packet<T> packet, T listener, ServerLevel level) {
    }
}
