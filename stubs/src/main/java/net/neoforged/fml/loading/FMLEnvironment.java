// Stand-in for FML's FMLEnvironment: the side this start runs, set by the stand-in loader.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {
    }

    static Dist dist = Dist.CLIENT;

    public static Dist getDist() {
        return dist;
    }
}
