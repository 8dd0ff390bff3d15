/* Plain stand-in for Minecraft's StreamCodec: not the real class. */
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buf);

    void encode(B buf, V value);
}
