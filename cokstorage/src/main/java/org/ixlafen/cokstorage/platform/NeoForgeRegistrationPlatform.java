/*
 * Turns the mod's common deferred registers into NeoForge DeferredRegisters and queues them until
 * the mod event bus is available. The register method must run before bindEventBus, because only
 * the registers queued at that moment are attached.
 */
package org.ixlafen.cokstorage.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.ixlafen.cokstorage.util.registry.CoKDeferredRegister;
import org.ixlafen.cokstorage.util.registry.RegistrationPlatform;

public class NeoForgeRegistrationPlatform implements RegistrationPlatform {
    /**
     * Static and shared by every instance, so registers from all platform instances end up on one
     * bus.
     */
    private static final List<DeferredRegister<?>> PENDING = new ArrayList<>();

    @Override
    public <T> void register(CoKDeferredRegister<T> register) {
        DeferredRegister<T> nf = DeferredRegister.create(
                register.registryKey(),
                register.modId()
        );

        for (Map.Entry<String, Supplier<? extends T>> entry : register.suppliers().entrySet()) {
            String id = entry.getKey();
            Supplier<? extends T> factory = entry.getValue();
            DeferredHolder<T, ? extends T> holder = nf.register(id, factory::get);
            // Each common entry is bound to the holder's getter, so it resolves through NeoForge's
            // registry instead of calling the factory directly.
            register.bind(id, holder::get);
        }

        PENDING.add(nf);
    }

    public static void bindEventBus(IEventBus modEventBus) {
        PENDING.forEach(r -> r.register(modEventBus));
        // Clearing the queue stops a later call from attaching the same register to a bus twice.
        // Registers added after this call stay queued until bindEventBus runs again.
        PENDING.clear();
    }
}
