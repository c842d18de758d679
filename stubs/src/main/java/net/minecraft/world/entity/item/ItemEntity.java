// Stand-in for Minecraft's ItemEntity: a stack lying in the world.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ItemEntity extends Entity {
    private ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level, UUID.randomUUID());
        setPos(x, y, z);
        this.item = item;
    }

    private int pickupDelay;

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setDeltaMovement(double x, double y, double z) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    @Override
    public AABB getBoundingBox() {
        return new AABB(getX() - 0.125, getY(), getZ() - 0.125, getX() + 0.125, getY() + 0.25, getZ() + 0.125);
    }

    /** An emptied stack leaves the world, as the game's item entity does on its next tick. */
    @Override
    public void tick() {
        if (pickupDelay > 0) pickupDelay--;
        if (item.isEmpty()) discard();
    }
}
