/*
 * Collects named entry suppliers for one registry under a mod id and returns an unbound holder for
 * each. register() then hands this object to the loader-specific platform, which reads suppliers()
 * and binds each holder by name. Both maps are linked, so entries keep the order they were added
 * in.
 */
package org.ixlafen.cokstorage.util.registry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public final class CoKDeferredRegister<T> {
    private final String modId;
    private final ResourceKey<? extends Registry<T>> registryKey;
    /**
     * Keyed by the same names as objects. A repeated name replaces both entries, so the earlier
     * holder can no longer be reached for binding.
     */
    private final Map<String, Supplier<? extends T>> suppliers = new LinkedHashMap<>();
    private final Map<String, CoKRegistryObject<? extends T>> objects = new LinkedHashMap<>();

    private CoKDeferredRegister(String modId, ResourceKey<? extends Registry<T>> registryKey) {
        this.modId = modId;
        this.registryKey = registryKey;
    }

    public static <T> CoKDeferredRegister<T> create(String modId, ResourceKey<? extends Registry<T>> registryKey) {
        return new CoKDeferredRegister<>(modId, registryKey);
    }

    public <R extends T> CoKRegistryObject<R> register(String name, Supplier<R> supplier) {
        CoKRegistryObject<R> holder = new CoKRegistryObject<>();
        suppliers.put(name, supplier);
        objects.put(name, holder);
        return holder;
    }

    public void register() {
        RegistrationPlatform.INSTANCE.register(this);
    }

    public String modId() {
        return modId;
    }

    public ResourceKey<? extends Registry<T>> registryKey() {
        return registryKey;
    }

    public Map<String, Supplier<? extends T>> suppliers() {
        return suppliers;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void bind(String name, Supplier<T> resolved) {
        ((CoKRegistryObject) objects.get(name)).bind(resolved);
    }
}
