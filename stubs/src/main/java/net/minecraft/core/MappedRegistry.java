// Stand-in for Minecraft's MappedRegistry: ids to values in registration order, each value with its
// holder and the tags it is in.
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

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> holders = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Accepts entries at any time, since this stub never freezes, whereas the game's registry
     * throws once it is frozen.
     */
    @Override
    public void put(Identifier id, T value) {
        if (byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        holders.put(value, new Holder.Reference<>(ResourceKey.create(key, id), value));
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = holders.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override
    public T getValue(Identifier id) {
        return byId.get(id);
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public Holder.Reference<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = holders.get(value);
        if (holder == null) throw new IllegalStateException("Unregistered value in " + key.location());
        return holder;
    }

    /** Puts the values in a tag, as a data pack's tag file does. */
    @Override
    @SafeVarargs
    public final void bindTag(TagKey<T> tag, T... values) {
        for (T value : values) wrapAsHolder(value).tags.add(tag);
    }

    @Override
    public Iterator<T> iterator() {
        return List.copyOf(byId.values()).iterator();
    }

    @Override
    public List<T> stream() {
        return new ArrayList<>(byId.values());
    }
}
