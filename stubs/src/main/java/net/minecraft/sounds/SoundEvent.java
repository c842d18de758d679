// Stand-in for Minecraft's SoundEvent: a sound's id.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
    public static SoundEvent createFixedRangeEvent(Identifier location, float range) {
        // The range is dropped here; Minecraft keeps it as the sound's fixed range.
        return new SoundEvent(location);
    }
}
