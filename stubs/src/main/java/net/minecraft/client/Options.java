// Stand-in for Minecraft's Options: the key mappings the project reads.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, new KeyMapping.Category(net.minecraft.resources.Identifier.withDefaultNamespace("inventory")));
}
