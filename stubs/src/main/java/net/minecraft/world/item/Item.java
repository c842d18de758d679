// Stand-in for Minecraft's Item: a registered kind of stack, with a stack limit, rarity, attribute
// modifiers, tooltip lines and use hooks (which do nothing by default).
package net.minecraft.world.item;

import java.util.function.Consumer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    /** Items by registry id, as saved data names them. */
    public static final Codec<Holder<Item>> CODEC = Identifier.CODEC.comapFlatMap(
            id -> BuiltInRegistries.ITEM.containsKey(id) ? DataResult.success(BuiltInRegistries.ITEM.wrapAsHolder(BuiltInRegistries.ITEM.getValue(id)))
                    : DataResult.error(() -> "Unknown item " + id),
            holder -> BuiltInRegistries.ITEM.getKey(holder.value()));

    private final int maxStackSize;
    private final ItemAttributeModifiers attributeModifiers;
    private final Rarity rarity;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.attributeModifiers = properties.attributeModifiers;
        this.rarity = properties.rarity;
    }

    /**
     * Always PASS in this stub; the game's use first acts on a consumable or equippable component
     * of the held stack.
     */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /**
     * Always false in this stub, whereas the game gives an enchanted stack the glint.
     */
    public boolean isFoil(ItemStack stack) {
        return false;
    }

    public Rarity rarity() {
        return rarity;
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

    /** The name, in the rarity's colour when the item is not common. */
    public Component getName(ItemStack stack) {
        var name = Component.translatable(getDescriptionId());
        return rarity == Rarity.COMMON ? name : name.withStyle(rarity.color());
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
        private Rarity rarity = Rarity.COMMON;
        /**
         * Stored but never read in this stub, so an Item builds without an id, unlike the game,
         * whose Item constructor throws when no id was set.
         */
        private ResourceKey<Item> id;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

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
