// Stand-in for Minecraft's BlockBehaviour: a block's hardness and blast resistance.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final float destroyTime;
    protected final float explosionResistance;

    protected BlockBehaviour(Properties properties) {
        this.destroyTime = properties.destroyTime;
        this.explosionResistance = properties.explosionResistance;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    public static class Properties {
        private float destroyTime;
        private float explosionResistance;

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }
    }
}
