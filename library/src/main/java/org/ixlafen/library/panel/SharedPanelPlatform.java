/*
 * Supplies one platform implementation of registerScreenHooks, found through ServiceLoader when
 * the interface initializes; initialization throws IllegalStateException if no registration
 * exists.
 */
package org.ixlafen.library.panel;

import java.util.ServiceLoader;

public interface SharedPanelPlatform {

    SharedPanelPlatform INSTANCE = ServiceLoader.load(SharedPanelPlatform.class)
            .findFirst()
            .orElseThrow(() -> new IllegalStateException(
                    "No SharedPanelPlatform implementation found on the classpath — every loader's subproject must ship a META-INF/services registration for this interface."));

    void registerScreenHooks();
}
