/*
 * Stores the server's friendships as a symmetric adjacency map in level saved data, persisted as a
 * list of UUID pairs. Every link is written by link in both directions, so areFriendly and
 * friendsOf work from either side, and the public mutators call setDirty so the change gets saved.
 * One instance lives in the overworld's data storage and is reached through get.
 */
package org.ixlafen.library.social;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class FriendlyManager extends SavedData {

    private static final Identifier DATA_NAME = Identifier.fromNamespaceAndPath("cok_library", "friendly_players");

    /**
     * Each key maps to the set of its friends; every link appears under both UUIDs, and both the
     * map and its value sets are concurrent.
     */
    private final Map<UUID, Set<UUID>> friends = new ConcurrentHashMap<>();

    private record Pair(UUID a, UUID b) {
        static final Codec<Pair> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                UUIDUtil.CODEC.fieldOf("a").forGetter(Pair::a),
                UUIDUtil.CODEC.fieldOf("b").forGetter(Pair::b)
        ).apply(inst, Pair::new));
    }

    public static final Codec<FriendlyManager> CODEC = Pair.CODEC.listOf().xmap(
            list -> {
                FriendlyManager manager = new FriendlyManager();
                // Loading rebuilds both directions from each stored pair without marking the data
                // dirty.
                for (Pair pair : list) manager.link(pair.a(), pair.b());
                return manager;
            },
            manager -> {
                // Saving writes each friendship once by skipping partners already visited as keys:
                // A:{B}, B:{A,C}, C:{B} yields (A,B) and (B,C). Keys left with empty sets after
                // removals produce no pairs and vanish on reload.
                List<Pair> out = new ArrayList<>();
                Set<UUID> seen = new HashSet<>();
                for (var entry : manager.friends.entrySet()) {
                    seen.add(entry.getKey());
                    for (UUID other : entry.getValue()) {
                        if (!seen.contains(other)) out.add(new Pair(entry.getKey(), other));
                    }
                }
                return out;
            }
    );

    public static final SavedDataType<FriendlyManager> TYPE = new SavedDataType<>(
            DATA_NAME,
            FriendlyManager::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    public static FriendlyManager get(ServerLevel level) {
        return get(level.getServer());
    }

    public static FriendlyManager get(MinecraftServer server) {
        // Always resolves against the overworld, so every dimension shares one instance.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean areFriendly(UUID a, UUID b) {
        Set<UUID> set = friends.get(a);
        return set != null && set.contains(b);
    }

    public Set<UUID> friendsOf(UUID owner) {
        // Returns a read-only view of the stored set, or an empty set for unknown players.
        return Collections.unmodifiableSet(friends.getOrDefault(owner, Set.of()));
    }

    public void addFriendship(UUID a, UUID b) {
        // Self-friendship is ignored without marking anything dirty.
        if (a.equals(b)) return;
        link(a, b);
        setDirty();
    }

    private void link(UUID a, UUID b) {
        friends.computeIfAbsent(a, k -> ConcurrentHashMap.newKeySet()).add(b);
        friends.computeIfAbsent(b, k -> ConcurrentHashMap.newKeySet()).add(a);
    }

    /** Removes the friendship edge in both directions. Returns {@code true} if the link existed. */
    public boolean removeFriendship(UUID a, UUID b) {
        boolean changed = false;
        Set<UUID> setA = friends.get(a);
        if (setA != null && setA.remove(b)) changed = true;
        Set<UUID> setB = friends.get(b);
        if (setB != null && setB.remove(a)) changed = true;
        if (changed) setDirty();
        return changed;
    }
}
