// Stand-in for Minecraft's Util: the operating system, which records the links it is asked to open.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

public final class Util {
    private static final OS PLATFORM = new OS();

    private Util() {
    }

    public static OS getPlatform() {
        return PLATFORM;
    }

    public static final class OS {
        public final List<String> openedUris = new ArrayList<>();

        public void openUri(String uri) {
            // Only recorded here; Minecraft hands the link to the system.
            openedUris.add(uri);
        }
    }
}
