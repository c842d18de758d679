// Stand-in for Minecraft's CollisionContext: who is asking for a shape (no one, here).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }
}
