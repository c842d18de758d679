// Stand-in for Minecraft's ItemEntity: a stack lying in the world.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level, UUID.randomUUID());
        setPos(x, y, z);
        this.item = item;
    }

    private int pickupDelay;

    /** Ticks left before the item can be picked up; a thrown item waits 40. */
    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    /** Motion is not simulated. */
    public void setDeltaMovement(double x, double y, double z) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    /** An emptied stack leaves the world, as the game's item entity does on its next tick. */
    @Override
    public void tick() {
        if (pickupDelay > 0) pickupDelay--;
        if (item.isEmpty()) discard();
    }
}
