// Stand-in for Minecraft's ItemStack: an item, a count and the components set on it, with the codecs
// that save and send it.
package net.minecraft.world.item;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** A non-empty stack: id, count (1 when absent), components. */
    public static final Codec<ItemStack> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create(i -> i.group(
            Item.CODEC.fieldOf("id").forGetter(ItemStack::typeHolder),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(i, ItemStack::new)));

    /** Count, then (when not empty) the item id and the component patch as NBT. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        // This stub writes the item as its id string and the component patch as an NBT byte array.
        // The game writes the item's numeric registry id and the patch through its own stream
        // codec, so the bytes differ.
        buf.writeVarInt(stack.getCount());
        if (stack.isEmpty()) return;
        FriendlyByteBuf.writeUtf(buf, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        CompoundTag patch = (CompoundTag) DataComponentPatch.CODEC.encodeStart(NbtOps.INSTANCE, stack.getComponentsPatch()).getOrThrow();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            NbtIo.write(patch, new DataOutputStream(bytes));
            FriendlyByteBuf.writeByteArray(buf, bytes.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }, buf -> {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(FriendlyByteBuf.readUtf(buf)));
        try {
            CompoundTag patch = NbtIo.read(new DataInputStream(new ByteArrayInputStream(FriendlyByteBuf.readByteArray(buf))));
            return new ItemStack(BuiltInRegistries.ITEM.wrapAsHolder(item), count, DataComponentPatch.CODEC.parse(NbtOps.INSTANCE, patch).getOrThrow());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    });
    /**
     * Same codec as the optional one in this stub, so empty stacks pass, unlike the game, whose
     * STREAM_CODEC throws when encoding or decoding an empty stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC;

    private final Item item;
    private int count;
    /**
     * Only components set on this stack live here, with no defaults from its item. In the game a
     * stack also reports its item's default components, so here has, get and getComponentsPatch
     * see only what was set, and getMaxStackSize comes from the item alone.
     */
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) {
        this(item.value(), count);
        components.putAll(patch.values());
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> typeHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem());
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return typeHolder().is(tag);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, newCount);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    public <T> T set(DataComponentType<T> type, T value) {
        @SuppressWarnings("unchecked")
        T old = (T) (value == null ? components.remove(type) : components.put(type, value));
        return old;
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        T current = get(type);
        return set(type, updater.apply(current == null ? fallback : current));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public DataComponentPatch getComponentsPatch() {
        return DataComponentPatch.of(components);
    }

    public void applyComponents(DataComponentPatch patch) {
        components.putAll(patch.values());
    }

    public int getDamageValue() {
        // Always 0 in this stub, whereas the game reads the stack's damage component.
        return 0;
    }

    /** The stand-in's items take no damage. */
    public int getMaxDamage() {
        return 0;
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public Component getHoverName() {
        // Ignores a custom name component in this stub, unlike the game, which shows a stack's
        // custom name first.
        return getItem().getName(this);
    }

    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        // Reads only the item's default modifiers; the game also uses the stack's own attribute
        // component and enchantment effects.
        for (ItemAttributeModifiers.Entry entry : getItem().getDefaultAttributeModifiers().modifiers()) {
            if (entry.slot() == slot) action.accept(entry.attribute(), entry.modifier());
        }
    }

    /** The name, then what the item adds. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        return lines;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack.isEmpty() ? 0 : Objects.hash(stack.getItem(), stack.components);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (components.isEmpty() ? "" : " " + components);
    }
}
