/* Plain stand-in for Minecraft's RegistryFriendlyByteBuf: not the real class. A growable byte buffer
   with the reads and writes the payload codecs use. */
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.resources.Identifier;

public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final byte[] in;
    private int readIndex;

    /** A buffer to write into. */
    public RegistryFriendlyByteBuf() {
        this.in = null;
    }

    /** A buffer to read the given bytes from. */
    public RegistryFriendlyByteBuf(byte[] bytes) {
        this.in = bytes;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    /**
     * A buffer made for writing never reads back what it wrote, because readableBytes stays 0. The
     * real buffer reads the bytes written into it.
     */
    public int readableBytes() {
        return in == null ? 0 : in.length - readIndex;
    }

    public RegistryFriendlyByteBuf writeByte(int value) {
        out.write(value);
        return this;
    }

    public byte readByte() {
        if (readableBytes() <= 0) throw new IndexOutOfBoundsException("No bytes left to read");
        return in[readIndex++];
    }

    public RegistryFriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public RegistryFriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public RegistryFriendlyByteBuf writeUtf(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        out.writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        int length = readVarInt();
        // No 32767-character cap is applied here, unlike the real readUtf.
        if (length < 0 || length > readableBytes()) throw new IllegalArgumentException("Bad string length " + length);
        String value = new String(Arrays.copyOfRange(in, readIndex, readIndex + length), StandardCharsets.UTF_8);
        readIndex += length;
        return value;
    }

    public RegistryFriendlyByteBuf writeIdentifier(Identifier id) {
        return writeUtf(id.toString());
    }

    public Identifier readIdentifier() {
        return Identifier.parse(readUtf());
    }
}
