package org.ixlafen.library.util;

import java.util.ServiceLoader;

/**
 * Loader-specific seam for mod-presence queries that can't be answered from
 * common code. Implementations self-register through the
 * standard {@link java.util.ServiceLoader} mechanism: each loader module's
 * {@code META-INF/services/org.ixlafen.library.util.ModPlatform} file points
 * at its own implementation class. The {@link #INSTANCE} singleton resolves
 * once, on first access, from whichever loader jar is on the classpath.
 */
public interface ModPlatform {
    /**
     * Answered by the loader's implementation; common code has no way to check mod presence
     * itself.
     */
    boolean isModLoaded(String modId);

    /**
     * Interface fields are static, so this runs once when the interface is first initialized; with
     * no registration it throws, and every later access fails too. With several registrations,
     * findFirst keeps whichever the classpath lists first.
     */
    ModPlatform INSTANCE = ServiceLoader.load(ModPlatform.class)
            .findFirst()
            .orElseThrow(() -> new IllegalStateException(
                    "No ModPlatform implementation found on the classpath — every loader's "
                            + "subproject must ship a META-INF/services registration for this "
                            + "interface."));
}
