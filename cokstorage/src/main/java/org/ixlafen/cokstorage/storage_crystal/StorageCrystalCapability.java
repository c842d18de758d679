/*
 * Defines the item capability key under which an item exposes IStorageCrystalData, needing no
 * context object.
 */
package org.ixlafen.cokstorage.storage_crystal;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.ItemCapability;

public class StorageCrystalCapability {

    public static final ItemCapability<IStorageCrystalData, Void> CAP = ItemCapability.createVoid(
            Identifier.fromNamespaceAndPath("cokstorage", "crystal_storage_data"),
            IStorageCrystalData.class
    );
}
