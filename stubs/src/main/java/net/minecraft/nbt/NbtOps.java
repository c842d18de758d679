// Stand-in for Minecraft's NbtOps: codecs over NBT tags.
package net.minecraft.nbt;

import java.util.List;
import java.util.Map;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag createNumeric(Number value) {
        // Picks the tag by boxed type, so a Short or other Number becomes an IntTag; the game's
        // createNumeric gives a DoubleTag and leaves short tags to its own createShort.
        if (value instanceof Long l) return LongTag.valueOf(l);
        if (value instanceof Byte b) return ByteTag.valueOf(b);
        if (value instanceof Double d) return DoubleTag.valueOf(d);
        if (value instanceof Float f) return FloatTag.valueOf(f);
        return IntTag.valueOf(value.intValue());
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf((byte) (value ? 1 : 0));
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public Tag createIntArray(int[] value) {
        return new IntArrayTag(value);
    }

    @Override
    public Tag createList(List<Tag> values) {
        ListTag list = new ListTag();
        list.addAll(values);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input == null ? DataResult.error(() -> "Not a number: null")
                : input.asNumber().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a number: " + input));
    }

    @Override
    public DataResult<int[]> getIntArray(Tag input) {
        return input instanceof IntArrayTag a ? DataResult.success(a.getAsArray()) : DataResult.error(() -> "Not an int array: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        return input instanceof ListTag l ? DataResult.success(l) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a compound: " + input);
        Map<String, Tag> map = new java.util.LinkedHashMap<>();
        for (String key : c.keySet()) map.put(key, c.get(key));
        return DataResult.success(map);
    }
}
