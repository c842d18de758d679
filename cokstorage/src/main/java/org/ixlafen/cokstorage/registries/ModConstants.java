/*
 * Holds the namespace string used by the mod's registers and identifiers.
 */
package org.ixlafen.cokstorage.registries;

public final class ModConstants {
    public static final String MOD_ID = "cokstorage";
    private ModConstants() {}
}
