/*
 * A service interface that lets each mod loader carry out the actual registration of a
 * CoKDeferredRegister.
 */
package org.ixlafen.cokstorage.util.registry;

import java.util.ServiceLoader;

public interface RegistrationPlatform {

    <T> void register(CoKDeferredRegister<T> deferredRegister);

    /**
     * Resolved once when the interface is initialised. The first provider found is used, and if
     * there is none, startup stops with an exception.
     */
    RegistrationPlatform INSTANCE = ServiceLoader.load(RegistrationPlatform.class)
            .findFirst()
            .orElseThrow(() -> new IllegalStateException(
                    "No RegistrationPlatform implementation found on the classpath — every loader's subproject "
                            + "must ship a META-INF/services registration for this interface."));
}
