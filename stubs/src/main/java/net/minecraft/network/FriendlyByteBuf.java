// Stand-in for Minecraft's FriendlyByteBuf: a netty buffer with VarInt, UTF-8, byte-array and position helpers.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /**
     * The length is written as a VarInt with no upper limit in this stub; the game's writeUtf
     * rejects a string longer than its maximum length.
     */
    public static void writeUtf(ByteBuf buf, String value) {
        writeByteArray(buf, value.getBytes(StandardCharsets.UTF_8));
    }

    public static String readUtf(ByteBuf buf) {
        return new String(readByteArray(buf), StandardCharsets.UTF_8);
    }

    public static void writeByteArray(ByteBuf buf, byte[] bytes) {
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    /**
     * This stub accepts any length prefix. The game's readByteArray rejects a length larger than
     * the bytes still readable.
     */
    public static byte[] readByteArray(ByteBuf buf) {
        byte[] bytes = new byte[readVarInt(buf)];
        buf.readBytes(bytes);
        return bytes;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(this, value);
        return this;
    }

    public int readVarInt() {
        return readVarInt(this);
    }

    public FriendlyByteBuf writeUtf(String value) {
        writeUtf(this, value);
        return this;
    }

    public String readUtf() {
        return readUtf(this);
    }

    public FriendlyByteBuf writeBlockPos(net.minecraft.core.BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public net.minecraft.core.BlockPos readBlockPos() {
        return net.minecraft.core.BlockPos.of(readLong());
    }
}
