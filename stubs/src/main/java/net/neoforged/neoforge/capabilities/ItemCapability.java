// Stand-in for NeoForge's ItemCapability: something an item stack may offer.
package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.Identifier;

public record ItemCapability<T, C>(Identifier name, Class<T> typeClass) {
    public static <T> ItemCapability<T, Void> createVoid(Identifier name, Class<T> typeClass) {
        return new ItemCapability<>(name, typeClass);
    }
}
