// Stand-in for Minecraft's HolderGetter: looks up registered values by key.
package net.minecraft.core;

public interface HolderGetter<T> {
}
