/*
 * Carries a Craft All request, made of a block position and the number of crafts wanted, across
 * the network.
 */
package org.ixlafen.cokstorage.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Payload for a Craft All request: the block position and the number of crafts. */
public record CraftAllPayload(BlockPos blockPos, int craftCount) implements CustomPacketPayload {

  public static final Type<CraftAllPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("cokstorage", "craft_all"));

  /**
   * Fields are written and read in the order listed here, position first and then the count as an
   * int, so both sides must use this same codec.
   */
  public static final StreamCodec<RegistryFriendlyByteBuf, CraftAllPayload> STREAM_CODEC = StreamCodec.composite(
      BlockPos.STREAM_CODEC,
      CraftAllPayload::blockPos,
      ByteBufCodecs.INT,
      CraftAllPayload::craftCount,
      CraftAllPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
