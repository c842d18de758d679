package org.ixlafen.library.social;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory pending friend requests and denial cooldowns; nothing here survives a restart.
 * A requester has at most one outgoing request and a target at most one incoming.
 */
public final class FriendRequestManager {

    /** How long a denied requester must wait before asking the same target again. */
    private static final long COOLDOWN_MS = 60_000L;

    /**
     * Kept in step: a request from A to B is A→B here and B→A in the other map.
     */
    private static final Map<UUID, UUID> targetByRequester = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> requesterByTarget = new ConcurrentHashMap<>();

    /** Keyed by requester then target; the value is the time the cooldown ends. */
    private static final Map<UUID, Map<UUID, Long>> cooldownUntil = new ConcurrentHashMap<>();

    private FriendRequestManager() {}

    public static UUID pendingRequesterFor(UUID target) {
        return requesterByTarget.get(target);
    }

    public static UUID pendingTargetOf(UUID requester) {
        return targetByRequester.get(requester);
    }

    public static boolean hasPendingFrom(UUID requester) {
        return targetByRequester.containsKey(requester);
    }

    public static boolean isOnCooldown(UUID requester, UUID target) {
        return cooldownRemainingMs(requester, target) > 0;
    }

    public static long cooldownRemainingMs(UUID requester, UUID target) {
        Long until = cooldownUntil.getOrDefault(requester, Map.of()).get(target);
        // An expired cooldown reads as zero; the entry is not removed when it runs out.
        return until == null ? 0L : Math.max(0L, until - System.currentTimeMillis());
    }

    public static void createRequest(UUID requester, UUID target) {
        // Overwrites any entry in either map; the one-request-per-side rule rests on callers
        // checking first.
        targetByRequester.put(requester, target);
        requesterByTarget.put(target, requester);
    }

    /** Clears the requester's outgoing request and, with it, the target's incoming one. */
    public static void clearRequest(UUID requester) {
        UUID target = targetByRequester.remove(requester);
        // The two-argument remove drops the target's entry only while it still names this
        // requester, so a newer request to that target survives.
        if (target != null) requesterByTarget.remove(target, requester);
    }

    public static void startCooldown(UUID requester, UUID target) {
        // The inner map is created on first denial; a repeat denial restarts the full 60 seconds.
        cooldownUntil.computeIfAbsent(requester, k -> new ConcurrentHashMap<>())
                .put(target, System.currentTimeMillis() + COOLDOWN_MS);
    }

    /** Drops every pending request the player sent or received; cooldowns stay. */
    public static void clearAllInvolving(UUID player) {
        // The player's outgoing request first, then the incoming one addressed to them.
        clearRequest(player);
        UUID requester = requesterByTarget.remove(player);
        // Removed only while the requester's entry still points at this player.
        if (requester != null) targetByRequester.remove(requester, player);
    }
}
