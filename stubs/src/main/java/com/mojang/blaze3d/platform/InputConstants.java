// Stand-in for blaze3d's InputConstants: GLFW key and button codes, and the keys the stand-in window
// holds down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    private InputConstants() {
    }

    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_RSHIFT = 344;

    /** Keys held down in the stand-in window. */
    public static final Set<Integer> HELD = new HashSet<>();

    /**
     * Reads HELD only; the real class asks GLFW.
     */
    public static boolean isKeyDown(int key) {
        return HELD.contains(key);
    }
}
