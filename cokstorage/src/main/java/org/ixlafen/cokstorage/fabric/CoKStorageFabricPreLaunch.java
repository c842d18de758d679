package org.ixlafen.cokstorage.fabric;

import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pre-launch entry point for CoK_Storage Fabric.
 * <p>
 * Sets {@code max.bg.threads=1} early in startup as a workaround for a
 * startup shader-compile race.
 * <p>
 * If {@code max.bg.threads} has already been set explicitly, it is not
 * overridden.
 */
public class CoKStorageFabricPreLaunch implements PreLaunchEntrypoint {
    private static final Logger LOGGER = LoggerFactory.getLogger("cokstorage");

    @Override
    public void onPreLaunch() {
        // A value that is already set, for example from the command line, is kept as it is.
        if (System.getProperty("max.bg.threads") == null) {
            // This must run at pre-launch, before game classes read the property; a later setting
            // would have no effect.
            System.setProperty("max.bg.threads", "1");
            LOGGER.info("Set max.bg.threads=1 to work around a vanilla MC 26.3 startup shader-compile race (Ledger #108)");
        }
    }
}
