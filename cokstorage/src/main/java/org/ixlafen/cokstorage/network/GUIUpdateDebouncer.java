/*
 * Coalesces GUI refresh requests per player and block position. scheduleUpdate delays the send by
 * 100 ms on one daemon thread and replaces any request still pending for the same key. forceUpdate
 * cancels the pending request and sends at once on the caller's thread. Delayed sends are handed
 * back to the server thread through the server's execute before GuiUpdateSender is called.
 */
package org.ixlafen.cokstorage.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.ixlafen.cokstorage.platform.GuiUpdateSender;

public class GUIUpdateDebouncer {
    private static final GUIUpdateDebouncer INSTANCE = new GUIUpdateDebouncer();
    private static final long DEBOUNCE_MS = 100;

    private final ScheduledExecutorService scheduler;
    /**
     * Keyed by player UUID plus the short position string; an entry is removed when it fires or is
     * replaced.
     */
    private final Map<String, ScheduledFuture<?>> pendingUpdates = new ConcurrentHashMap<>();

    private GUIUpdateDebouncer() {
        // A daemon thread does not keep the JVM from exiting.
        this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "CoKStorage-GUIUpdate");
            t.setDaemon(true);
            return t;
        });
    }

    public static GUIUpdateDebouncer getInstance() {
        return INSTANCE;
    }

    public void scheduleUpdate(ServerPlayer player, BlockPos pos) {
        String key = player.getUUID() + ":" + pos.toShortString();

        // An earlier request that has not fired yet is cancelled, so only the latest one sends.
        ScheduledFuture<?> existing = pendingUpdates.remove(key);
        // cancel(false) lets a send that is already running finish.
        if (existing != null) existing.cancel(false);

        Runnable update = () -> {
            pendingUpdates.remove(key);
            // If the player's level has no server by then, the update is dropped.
            if (player.level().getServer() != null) {
                player.level().getServer().execute(() -> {
                    GuiUpdateSender.INSTANCE.sendGUIUpdate(player, pos);
                });
            }
        };

        pendingUpdates.put(key, scheduler.schedule(update, DEBOUNCE_MS, TimeUnit.MILLISECONDS));
    }

    public void forceUpdate(ServerPlayer player, BlockPos pos) {
        String key = player.getUUID() + ":" + pos.toShortString();
        // A pending update is cancelled, since this one sends now.
        ScheduledFuture<?> pending = pendingUpdates.remove(key);
        if (pending != null) pending.cancel(false);
        GuiUpdateSender.INSTANCE.sendGUIUpdate(player, pos);
    }

    public void shutdown() {
        scheduler.shutdown();
    }
}
