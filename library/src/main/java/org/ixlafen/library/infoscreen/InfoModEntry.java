package org.ixlafen.library.infoscreen;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** A mod's card in the INFO tab and the page it opens. */
public record InfoModEntry(String modId, Component displayName, Supplier<ItemStack> icon, InfoPage page) {}
