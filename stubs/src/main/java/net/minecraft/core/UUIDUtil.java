// Stand-in for Minecraft's UUIDUtil: UUID codecs (four ints in NBT, two longs on the wire).
package net.minecraft.core;

import java.util.UUID;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    private UUIDUtil() {
    }

    /**
     * The array length is not checked, so fewer than four ints throw here, where the game's codec
     * gives an error result.
     */
    public static final Codec<UUID> CODEC = Codec.INT_ARRAY.xmap(UUIDUtil::fromInts, UUIDUtil::toInts);

    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, id) -> buf.writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits()),
            buf -> new UUID(buf.readLong(), buf.readLong()));

    private static UUID fromInts(int[] ints) {
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    private static int[] toInts(UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        return new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }
}
