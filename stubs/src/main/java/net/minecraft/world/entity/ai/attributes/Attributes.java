// Stand-in for Minecraft's Attributes: a few of the game's attributes, registered on first use.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Attributes {
    private Attributes() {
    }

    public static final Holder<Attribute> ARMOR = register("armor");
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage");
    public static final Holder<Attribute> ATTACK_SPEED = register("attack_speed");
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed");

    private static Holder<Attribute> register(String name) {
        // Only a description id here; the game's attributes are ranged, with default, minimum and
        // maximum values.
        Attribute attribute = Registry.register(BuiltInRegistries.ATTRIBUTE, Identifier.withDefaultNamespace(name),
                new Attribute("attribute.name." + name));
        return BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute);
    }

    public static void bootstrap() {
    }
}
