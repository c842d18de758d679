// Stand-in for Minecraft's Registry: ids to values in registration order, each value with its holder
// and the tags it is in.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> holders = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate id " + id + " in " + registry.key.location());
        registry.holders.put(value, new Holder.Reference<>(ResourceKey.create(registry.key, id), value));
        return value;
    }

    public Identifier getKey(T value) {
        Holder.Reference<T> holder = holders.get(value);
        return holder == null ? null : holder.key().location();
    }

    public T getValue(Identifier id) {
        return byId.get(id);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Holder.Reference<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = holders.get(value);
        if (holder == null) throw new IllegalStateException("Unregistered value in " + key.location());
        return holder;
    }

    /** Puts the values in a tag, as a data pack's tag file does. */
    @SafeVarargs
    public final void bindTag(TagKey<T> tag, T... values) {
        for (T value : values) wrapAsHolder(value).tags.add(tag);
    }

    @Override
    public Iterator<T> iterator() {
        return List.copyOf(byId.values()).iterator();
    }

    public List<T> stream() {
        return new ArrayList<>(byId.values());
    }
}
