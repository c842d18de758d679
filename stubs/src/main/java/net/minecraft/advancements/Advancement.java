// Stand-in for Minecraft's Advancement (the recipe unlocks are not tracked here).
package net.minecraft.advancements;

public class Advancement {
}
