package org.ixlafen.library.infoscreen;

import java.util.ArrayList;
import java.util.List;

/** Which mod page the INFO tab shows ({@code null}: the mod-select grid). Every change is recorded in
 *  {@link NavHistory} and runs the scroll reset hooks. */
public final class InfoScreenState {

    private static String current = null;
    private static final List<Runnable> SCROLL_RESET_HOOKS = new ArrayList<>();

    private InfoScreenState() {}

    public static String current() { return current; }

    public static void open(String modId) {
        // The page being left is recorded, even when modId is the current page, and this clears
        // the forward history.
        NavHistory.record(current);
        set(modId);
    }

    /** One level up: from a mod page back to the mod-select grid. */
    public static void back() {
        // Already on the grid: nothing is recorded and no hooks run.
        if (current == null) return;
        NavHistory.record(current);
        set(null);
    }

    public static void addScrollResetHook(Runnable hook) {
        SCROLL_RESET_HOOKS.add(hook);
    }

    /** Shows {@code modId} without recording it; {@link NavHistory} uses this to step. */
    static void set(String modId) {
        current = modId;
        // Hooks run on every set, including back/forward steps and reopening the same page.
        SCROLL_RESET_HOOKS.forEach(Runnable::run);
    }
}
