/*
 * Carries a friend list to the client. FriendListSync builds one FriendEntry per friend and sends
 * it, and FriendListPayloadHandlers passes the decoded list to ClientFriendlyData.updateFriends.
 */
package org.ixlafen.library.network;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record FriendListPayload(List<FriendEntry> friends) implements CustomPacketPayload {
    public static final Type<FriendListPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("cok_library", "friend_list"));

    /**
     * Encodes the entry count, then each entry in list order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FriendListPayload> STREAM_CODEC = StreamCodec.composite(
            FriendEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), FriendListPayload::friends,
            FriendListPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public record FriendEntry(UUID id, String name, boolean online) {
        /**
         * Wire order is id, name, online. The name holds the profile name, or the id's string form
         * for an offline friend, in which case online is false.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, FriendEntry> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, FriendEntry::id,
                ByteBufCodecs.STRING_UTF8, FriendEntry::name,
                ByteBufCodecs.BOOL, FriendEntry::online,
                FriendEntry::new
        );
    }
}
