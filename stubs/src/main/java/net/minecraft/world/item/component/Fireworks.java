// Stand-in for Minecraft's Fireworks component: a rocket's flight duration and explosions (kept as
// a count here; the stand-in has no explosion shapes).
package net.minecraft.world.item.component;

import java.util.List;

import com.mojang.serialization.Codec;

public record Fireworks(int flightDuration, List<Object> explosions) {
    /**
     * Saves the bare duration and drops explosions, unlike Minecraft's record codec.
     */
    public static final Codec<Fireworks> CODEC = Codec.INT.xmap(d -> new Fireworks(d, List.of()), Fireworks::flightDuration);
}
