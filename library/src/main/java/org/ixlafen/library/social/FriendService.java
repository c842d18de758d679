/*
 * Runs the server-side friend request flow. sendRequest validates a request and either records it
 * in FriendRequestManager or, when the target has already asked the requester, accepts at once.
 * respond routes the target's answer to accept or deny. Accepted friendships go into the
 * FriendlyManager saved data, and each online player gets a chat message, a level-up sound and a
 * FriendListSync update. remove breaks a friendship and resyncs both sides, and cancelInvolving
 * drops a player's pending requests and notifies the other party; offline participants get no
 * messages, but stored state still changes.
 */
package org.ixlafen.library.social;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import org.ixlafen.library.network.FriendListSync;
import org.ixlafen.library.network.FriendRequestCancelledPayload;
import org.ixlafen.library.network.IncomingFriendRequestPayload;
import org.ixlafen.library.network.ServerNet;

public final class FriendService {

    private FriendService() {}

    public static void sendRequest(ServerPlayer requester, UUID targetId) {
        UUID requesterId = requester.getUUID();
        // Requests to oneself are dropped silently, before any message is sent.
        if (targetId.equals(requesterId)) return;

        ServerLevel level = requester.level();
        MinecraftServer server = level.getServer();
        ServerPlayer target = server.getPlayerList().getPlayer(targetId);
        // Only online targets can be asked; the lookup is by UUID in the server's player list.
        if (target == null) {
            requester.sendSystemMessage(Component.translatable("message.cok_library.player_offline")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Pairs that are already linked get a notice instead of a duplicate request.
        if (FriendlyManager.get(level).areFriendly(requesterId, targetId)) {
            requester.sendSystemMessage(Component.translatable("message.cok_library.already_friendly",
                            target.getGameProfile().name())
                    .withStyle(ChatFormatting.YELLOW));
            return;
        }

        // When the target already has a pending request to this player, sending one back counts as
        // accepting it: the roles are swapped so that accept clears the target's request and links
        // the pair.
        if (targetId.equals(FriendRequestManager.pendingRequesterFor(requesterId))) {
            accept(level, targetId, requesterId);
            return;
        }

        // The order of these checks sets precedence: a player with their own outstanding request
        // cannot send another, then a target already holding an incoming request is reported busy,
        // then the per-pair cooldown started by deny is checked.
        if (FriendRequestManager.hasPendingFrom(requesterId)) {
            requester.sendSystemMessage(Component.translatable("message.cok_library.friend_request_pending")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (FriendRequestManager.pendingRequesterFor(targetId) != null) {
            requester.sendSystemMessage(Component.translatable("message.cok_library.friend_target_busy",
                            target.getGameProfile().name())
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (FriendRequestManager.isOnCooldown(requesterId, targetId)) {
            // Rounds the remaining milliseconds up to whole seconds, so the message never shows 0
            // while a cooldown is still active; 1500 ms gives 2499/1000 = 2, and 1000 ms gives
            // 1999/1000 = 1.
            long secs = (FriendRequestManager.cooldownRemainingMs(requesterId, targetId) + 999L) / 1000L;
            requester.sendSystemMessage(Component.translatable("message.cok_library.friend_request_cooldown", secs)
                    .withStyle(ChatFormatting.RED));
            return;
        }

        FriendRequestManager.createRequest(requesterId, targetId);
        requester.sendSystemMessage(Component.translatable("message.cok_library.friend_request_sent",
                        target.getGameProfile().name())
                .withStyle(ChatFormatting.AQUA));

        // Only the target gets the network payload; the requester is told through chat.
        ServerNet.send(target, new IncomingFriendRequestPayload(requesterId, requester.getGameProfile().name()));
    }

    public static void respond(ServerPlayer target, UUID expectedRequesterId, boolean accepted) {
        UUID targetId = target.getUUID();
        UUID requesterId = FriendRequestManager.pendingRequesterFor(targetId);
        // A response counts only when it names the requester currently pending for this target, so
        // an answer to a request that was cleared or replaced does nothing.
        if (requesterId == null || !requesterId.equals(expectedRequesterId)) return;

        ServerLevel level = target.level();
        if (accepted) {
            accept(level, requesterId, targetId);
        } else {
            deny(level, requesterId, targetId);
        }
    }

    /**
     * Storage is updated and the request cleared before anyone is notified, so the friendship
     * holds even if both players are offline; each online side gets the other's name, a sound and
     * a fresh friend list.
     */
    private static void accept(ServerLevel level, UUID requesterId, UUID targetId) {
        FriendlyManager.get(level).addFriendship(requesterId, targetId);
        FriendRequestManager.clearRequest(requesterId);

        MinecraftServer server = level.getServer();
        ServerPlayer requester = server.getPlayerList().getPlayer(requesterId);
        ServerPlayer target = server.getPlayerList().getPlayer(targetId);
        if (requester != null) {
            requester.sendSystemMessage(Component.translatable("message.cok_library.friend_request_accepted",
                            nameOf(server, targetId))
                    .withStyle(ChatFormatting.GREEN));
            // A null player argument means nobody is excluded, so nearby players hear the sound as
            // well as the requester.
            requester.level().playSound(null, requester.getX(), requester.getY(), requester.getZ(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6F, 1.3F);
            FriendListSync.sendTo(requester);
        }
        if (target != null) {
            target.sendSystemMessage(Component.translatable("message.cok_library.friend_request_accepted",
                            nameOf(server, requesterId))
                    .withStyle(ChatFormatting.GREEN));
            target.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6F, 1.3F);
            FriendListSync.sendTo(target);
        }
    }

    private static void deny(ServerLevel level, UUID requesterId, UUID targetId) {
        FriendRequestManager.clearRequest(requesterId);
        // The cooldown is keyed by requester and target, and sendRequest checks it before creating
        // another request between them.
        FriendRequestManager.startCooldown(requesterId, targetId);

        MinecraftServer server = level.getServer();
        ServerPlayer requester = server.getPlayerList().getPlayer(requesterId);
        ServerPlayer target = server.getPlayerList().getPlayer(targetId);
        if (requester != null) {
            requester.sendSystemMessage(Component.translatable("message.cok_library.friend_request_denied",
                            nameOf(server, targetId))
                    .withStyle(ChatFormatting.RED));
        }
        if (target != null) {
            target.sendSystemMessage(Component.translatable("message.cok_library.friend_request_denied_by_you",
                            nameOf(server, requesterId))
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    public static void remove(ServerPlayer player, UUID otherId) {
        ServerLevel level = player.level();
        // removeFriendship reports whether a link existed; when none did, no message or sync is
        // sent.
        if (!FriendlyManager.get(level).removeFriendship(player.getUUID(), otherId)) return;

        MinecraftServer server = level.getServer();
        // The remover is always resynced, while the other player hears about it only if online.
        player.sendSystemMessage(Component.translatable("message.cok_library.friend_removed", nameOf(server, otherId))
                .withStyle(ChatFormatting.YELLOW));
        FriendListSync.sendTo(player);

        ServerPlayer other = server.getPlayerList().getPlayer(otherId);
        if (other != null) {
            other.sendSystemMessage(Component.translatable("message.cok_library.friend_removed_by_other",
                            player.getGameProfile().name())
                    .withStyle(ChatFormatting.YELLOW));
            FriendListSync.sendTo(other);
        }
    }

    public static void cancelInvolving(ServerPlayer player) {
        UUID id = player.getUUID();
        // Both counterparts are read before clearAllInvolving, because after clearing these
        // lookups would no longer find them.
        UUID asRequesterTarget = FriendRequestManager.pendingTargetOf(id);
        UUID asTargetRequester = FriendRequestManager.pendingRequesterFor(id);
        FriendRequestManager.clearAllInvolving(id);

        MinecraftServer server = player.level().getServer();
        if (asRequesterTarget != null) {
            ServerPlayer target = server.getPlayerList().getPlayer(asRequesterTarget);
            // A target whose incoming request vanished is told through
            // FriendRequestCancelledPayload, while a requester whose target left is told in chat.
            if (target != null) ServerNet.send(target, new FriendRequestCancelledPayload());
        }
        if (asTargetRequester != null) {
            ServerPlayer requester = server.getPlayerList().getPlayer(asTargetRequester);
            if (requester != null) {
                requester.sendSystemMessage(Component.translatable("message.cok_library.friend_request_cancelled")
                        .withStyle(ChatFormatting.GRAY));
            }
        }
    }

    /**
     * Offline players fall back to their UUID string, since only online profiles are consulted
     * here.
     */
    static String nameOf(MinecraftServer server, UUID id) {
        ServerPlayer online = server.getPlayerList().getPlayer(id);
        return online != null ? online.getGameProfile().name() : id.toString();
    }
}
