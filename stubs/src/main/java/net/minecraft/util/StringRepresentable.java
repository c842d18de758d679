// Stand-in for Minecraft's StringRepresentable: a value with a name for saving.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
