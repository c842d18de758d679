// Stand-in for NeoForge's EntityCapability: something an entity offers; players offer their main
// inventory, as NeoForge registers.
package net.neoforged.neoforge.capabilities;

import java.util.function.Function;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

public final class EntityCapability<T, C> {
    private final Identifier name;
    private final Function<Entity, T> provider;

    EntityCapability(Identifier name, Function<Entity, T> provider) {
        this.name = name;
        this.provider = provider;
    }

    public Identifier name() {
        return name;
    }

    public T getCapability(Entity entity) {
        return provider.apply(entity);
    }
}
