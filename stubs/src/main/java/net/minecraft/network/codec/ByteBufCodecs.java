// Stand-in for Minecraft's ByteBufCodecs: the basic wire codecs over netty buffers.
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    private ByteBufCodecs() {
    }

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    /**
     * This stub has no length limit; the game's STRING_UTF8 rejects strings over its maximum
     * length on both encode and decode.
     */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);
    public static final StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of(FriendlyByteBuf::writeByteArray, FriendlyByteBuf::readByteArray);

    /** A VarInt count, then each element. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> StreamCodec.of((buf, values) -> {
            FriendlyByteBuf.writeVarInt(buf, values.size());
            for (V value : values) element.encode(buf, value);
        }, buf -> {
            int size = FriendlyByteBuf.readVarInt(buf);
            List<V> values = new ArrayList<>(size);
            for (int i = 0; i < size; i++) values.add(element.decode(buf));
            return values;
        });
    }
}
