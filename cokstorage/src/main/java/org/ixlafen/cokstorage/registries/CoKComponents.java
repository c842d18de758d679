/*
 * Declares two item data components in the cokstorage namespace, a saved block position and a
 * saved boolean flag, and attaches their deferred register to the mod event bus through register.
 */
package org.ixlafen.cokstorage.registries;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CoKComponents {
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "cokstorage");

    /**
     * Calling get on this supplier before register has been called and the registry event has
     * fired fails, so resolve it lazily.
     */
    public static final Supplier<DataComponentType<BlockPos>> CORE_POS = COMPONENTS.register(
            "core_pos",
            () -> DataComponentType.<BlockPos>builder()
                    .persistent(BlockPos.CODEC)
                    .build()
    );

    public static final Supplier<DataComponentType<Boolean>> MAGNET_ACTIVE = COMPONENTS.register(
            "magnet_active",
            () -> DataComponentType.<Boolean>builder()
                    .persistent(Codec.BOOL)
                    .build()
    );

    public static void register(IEventBus bus) {
        COMPONENTS.register(bus);
    }
}
