// Stand-in for Minecraft's TagValueInput: a ValueInput reading from a CompoundTag; unreadable
// entries read as absent.
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

public class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    /**
     * Takes only the tag, whereas the game's create also takes a problem reporter and a registry
     * lookup that its reads use.
     */
    public static ValueInput create(CompoundTag tag) {
        return new TagValueInput(tag);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        // A value the codec cannot parse reads as empty with no report, and plain NbtOps gives
        // codecs no registry context, unlike the game's input.
        return value == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, value).result();
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return tag.getCompound(key).map(TagValueInput::new);
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return child(key).orElseGet(() -> new TagValueInput(new CompoundTag()));
    }

    @Override
    public Optional<ValueInputList> childrenList(String key) {
        return tag.getList(key).map(TagValueInput::children);
    }

    private static ValueInputList children(ListTag list) {
        {
            List<ValueInput> children = new ArrayList<>();
            for (Tag t : list) if (t instanceof CompoundTag c) children.add(new TagValueInput(c));
            return new ValueInputList() {
                @Override
                public boolean isEmpty() {
                    return children.isEmpty();
                }

                @Override
                public Stream<ValueInput> stream() {
                    return children.stream();
                }

                @Override
                public Iterator<ValueInput> iterator() {
                    return children.iterator();
                }
            };
        }
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        return childrenList(key).orElseGet(() -> children(new ListTag()));
    }

    @Override
    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        return tag.getList(key).map(list -> typed(list, codec));
    }

    private static <T> TypedInputList<T> typed(ListTag list, Codec<T> codec) {
        List<T> values = new ArrayList<>();
        for (Tag t : list) codec.parse(NbtOps.INSTANCE, t).result().ifPresent(values::add);
        return new TypedInputList<>() {
            @Override
            public boolean isEmpty() {
                return values.isEmpty();
            }

            @Override
            public Stream<T> stream() {
                return values.stream();
            }

            @Override
            public Iterator<T> iterator() {
                return values.iterator();
            }
        };
    }

    @Override
    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        return list(key, codec).orElseGet(() -> typed(new ListTag(), codec));
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.getBoolean(key).orElse(fallback);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return tag.getInt(key).orElse(fallback);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return tag.getLong(key).orElse(fallback);
    }

    @Override
    public Optional<Integer> getInt(String key) {
        return tag.getInt(key);
    }

    @Override
    public Optional<Long> getLong(String key) {
        return tag.getLong(key);
    }

    @Override
    public Optional<String> getString(String key) {
        return tag.getString(key);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return tag.getString(key).orElse(fallback);
    }
}
