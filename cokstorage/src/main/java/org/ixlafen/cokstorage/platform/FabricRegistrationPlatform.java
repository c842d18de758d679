package org.ixlafen.cokstorage.platform;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.ixlafen.cokstorage.util.registry.CoKDeferredRegister;
import org.ixlafen.cokstorage.util.registry.RegistrationPlatform;

/**
 * Fabric {@link RegistrationPlatform} — Fabric has no deferred-register
 * concept, so every supplied entry is pushed straight into its vanilla
 * {@link net.minecraft.core.Registry} via {@link Registry#register}. The
 * resulting object is bound back into the owning {@link CoKDeferredRegister}
 * so callers can still read back the value.
 */
public class FabricRegistrationPlatform implements RegistrationPlatform {
    @Override
    public <T> void register(final CoKDeferredRegister<T> reg) {
        // Resolved once before the loop; an unknown registry key throws before any entry is
        // registered.
        Registry<T> registry = resolve(reg.registryKey());
        for (Map.Entry<String, Supplier<? extends T>> entry : reg.suppliers().entrySet()) {
            String name = entry.getKey();
            // Each supplier is invoked exactly once here; the value it yields is the one
            // registered and later handed back.
            T value = entry.getValue().get();
            // The id is modId:name, so two registers with the same mod id and name collide in the
            // vanilla registry.
            ResourceKey<T> key = ResourceKey.create(reg.registryKey(), Identifier.fromNamespaceAndPath(reg.modId(), name));
            Registry.register(registry, key, value);
            // Rebinding to a constant supplier keeps later reads from running the original
            // supplier again and getting a second instance.
            reg.bind(name, () -> value);
        }
    }

    /**
     * Resolves a registry key to the matching vanilla {@code BuiltInRegistries}
     * instance via identity comparison. Keys are static constants in
     * {@link net.minecraft.core.registries.Registries}, so identity is reliable.
     */
    @SuppressWarnings("unchecked")
    private static <T> Registry<T> resolve(final ResourceKey<? extends Registry<T>> key) {
        // Only these seven registries are supported; any other key reaches the exception below.
        if ((ResourceKey<?>) key == Registries.ITEM) return (Registry<T>) BuiltInRegistries.ITEM;
        if ((ResourceKey<?>) key == Registries.BLOCK) return (Registry<T>) BuiltInRegistries.BLOCK;
        if ((ResourceKey<?>) key == Registries.BLOCK_ENTITY_TYPE) return (Registry<T>) BuiltInRegistries.BLOCK_ENTITY_TYPE;
        if ((ResourceKey<?>) key == Registries.MENU) return (Registry<T>) BuiltInRegistries.MENU;
        if ((ResourceKey<?>) key == Registries.CREATIVE_MODE_TAB) return (Registry<T>) BuiltInRegistries.CREATIVE_MODE_TAB;
        if ((ResourceKey<?>) key == Registries.DATA_COMPONENT_TYPE) return (Registry<T>) BuiltInRegistries.DATA_COMPONENT_TYPE;
        if ((ResourceKey<?>) key == Registries.SOUND_EVENT) return (Registry<T>) BuiltInRegistries.SOUND_EVENT;
        throw new IllegalArgumentException("FabricRegistrationPlatform doesn't know how to resolve registry: " + key);
    }
}
