/*
 * Answers the ModPlatform loaded-mod check by asking NeoForge's ModList whether the given mod id
 * is loaded.
 */
package org.ixlafen.library.platform;

import net.neoforged.fml.ModList;

import org.ixlafen.library.util.ModPlatform;

public class NeoForgeModPlatform implements ModPlatform {
    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }
}
