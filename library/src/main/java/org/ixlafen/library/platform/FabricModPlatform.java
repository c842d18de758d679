/*
 * Reports whether a mod id is loaded by delegating to the Fabric loader's mod list.
 */
package org.ixlafen.library.platform;

import net.fabricmc.loader.api.FabricLoader;

import org.ixlafen.library.util.ModPlatform;

public class FabricModPlatform implements ModPlatform {
    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }
}
