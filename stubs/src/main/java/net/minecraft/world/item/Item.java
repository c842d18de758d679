// Stand-in for Minecraft's Item: a registered kind of stack, with a stack limit, attribute modifiers
// and tooltip lines.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final ItemAttributeModifiers attributeModifiers;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.attributeModifiers = properties.attributeModifiers;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        return attributeModifiers;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath();
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltipAdder, TooltipFlag flag) {
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    /** What a tooltip may look up: the level it is shown in. */
    public interface TooltipContext {
        TooltipContext EMPTY = of(null);

        Level level();

        static TooltipContext of(Level level) {
            return () -> level;
        }
    }

    public static class Properties {
        private int maxStackSize = 64;
        private ItemAttributeModifiers attributeModifiers = ItemAttributeModifiers.EMPTY;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            this.attributeModifiers = modifiers;
            return this;
        }
    }
}
