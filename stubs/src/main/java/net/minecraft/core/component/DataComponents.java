// Stand-in for Minecraft's DataComponents: the vanilla components the project uses.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.Fireworks;

public final class DataComponents {
    private DataComponents() {
    }

    public static final DataComponentType<Fireworks> FIREWORKS = register("fireworks", Fireworks.CODEC);

    /**
     * Gives no network codec, unlike the game's synchronized component types.
     */
    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                DataComponentType.<T>builder().persistent(codec).build());
    }

    public static void bootstrap() {
    }
}
