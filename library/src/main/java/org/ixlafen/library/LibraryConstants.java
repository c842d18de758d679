package org.ixlafen.library;

/**
 * Constants shared across the library mod.
 */
public final class LibraryConstants {

    /** The library mod id. */
    public static final String MOD_ID = "cok_library";

    /**
     * Holds constants only and is never instantiated.
     */
    private LibraryConstants() {
    }
}
