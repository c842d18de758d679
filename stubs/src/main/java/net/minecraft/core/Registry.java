// Stand-in for Minecraft's Registry: values by id, each with its holder and tags.
package net.minecraft.core;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    void put(Identifier id, T value);

    Identifier getKey(T value);

    T getValue(Identifier id);

    boolean containsKey(Identifier id);

    Holder.Reference<T> wrapAsHolder(T value);

    /** Puts the values in a tag, as a data pack's tag file does. */
    @SuppressWarnings("unchecked")
    void bindTag(TagKey<T> tag, T... values);

    /** The values in registration order. */
    List<T> stream();

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.put(id, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.location(), value);
    }
}
