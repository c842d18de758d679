// Stand-in for Minecraft's ParticleTypes.
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {
    }

    public static final ParticleOptions ENCHANT = new ParticleOptions() {
        @Override
        public String toString() {
            return "enchant";
        }
    };
}
