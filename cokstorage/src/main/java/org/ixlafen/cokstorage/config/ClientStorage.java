/*
 * Holds one global, mutable sort setting, initially COUNT_DESC, chosen from four enum values.
 */
package org.ixlafen.cokstorage.config;

public class ClientStorage {
    public static SortType SORT_TYPE = SortType.COUNT_DESC;

    public enum SortType {
        COUNT_DESC,
        COUNT_ASC,
        AZ,
        ZA
    }
}
