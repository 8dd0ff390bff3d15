/* Plain stand-in for Minecraft's Packet: not the real class. Packets travel inside one JVM and are
   handled by the listener of the receiving side. */
package net.minecraft.network.protocol;

public interface Packet<T> {
    void handle(T listener);
}
