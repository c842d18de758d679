// Stand-in for Minecraft's Criterion: the condition that unlocks a recipe (kept, not checked).
package net.minecraft.advancements;

public record Criterion<T>(T trigger) {
}
