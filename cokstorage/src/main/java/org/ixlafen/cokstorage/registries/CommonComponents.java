/*
 * Registers two item data components: a GlobalPos, which holds a dimension plus a block position,
 * and a boolean flag. Both are persistent, so their values are saved with the item stack through
 * the given codec.
 */
package org.ixlafen.cokstorage.registries;

import com.mojang.serialization.Codec;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;

import org.ixlafen.cokstorage.util.registry.CoKDeferredRegister;
import org.ixlafen.cokstorage.util.registry.CoKRegistryObject;

public class CommonComponents {
    public static final CoKDeferredRegister<DataComponentType<?>> COMPONENTS =
            CoKDeferredRegister.create("cokstorage", Registries.DATA_COMPONENT_TYPE);

    /**
     * GlobalPos.CODEC keeps the dimension together with the position, so a stored core location
     * stays distinct across dimensions.
     */
    public static final CoKRegistryObject<DataComponentType<GlobalPos>> CORE_POS =
            COMPONENTS.register("core_pos", () ->
                    DataComponentType.<GlobalPos>builder()
                            .persistent(GlobalPos.CODEC)
                            .build());

    public static final CoKRegistryObject<DataComponentType<Boolean>> MAGNET_ACTIVE =
            COMPONENTS.register("magnet_active", () ->
                    DataComponentType.<Boolean>builder()
                            .persistent(Codec.BOOL)
                            .build());
}
