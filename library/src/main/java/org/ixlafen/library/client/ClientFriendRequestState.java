package org.ixlafen.library.client;

import java.util.UUID;

/**
 * Client-side state of the one pending incoming friend request: set by the payload handlers, read
 * by {@link FriendRequestHandler} on the client tick.
 */
public final class ClientFriendRequestState {

    /**
     * Holds only one request at a time. It is static client state, written by payload handlers and
     * read on the tick.
     */
    private static UUID fromId;
    private static String fromName;
    private static boolean shown;
    private static boolean cancelled;

    private ClientFriendRequestState() {}

    /** A new request replaces any earlier one and is shown on the next tick. */
    public static void setIncoming(UUID id, String name) {
        fromId = id;
        fromName = name;
        shown = false;
        cancelled = false;
    }

    /** The requester withdrew: the request is dropped and the tick closes its screen. */
    public static void cancel() {
        // shown is left as it is; with fromId null, hasUnshownRequest is false anyway.
        fromId = null;
        fromName = null;
        cancelled = true;
    }

    public static boolean hasUnshownRequest() {
        // False after cancel or clear, because both null fromId.
        return fromId != null && !shown;
    }

    public static UUID fromId() {
        return fromId;
    }

    public static String fromName() {
        return fromName;
    }

    public static void markShown() {
        shown = true;
    }

    /** Reads and resets the cancelled flag. */
    public static boolean consumeCancelled() {
        // Returns true only once for each cancel.
        boolean was = cancelled;
        cancelled = false;
        return was;
    }

    public static void clear() {
        fromId = null;
        fromName = null;
        // Unlike cancel, this also resets both flags, so no screen is closed afterwards.
        shown = false;
        cancelled = false;
    }
}
