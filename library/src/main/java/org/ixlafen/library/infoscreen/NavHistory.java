package org.ixlafen.library.infoscreen;

import java.util.ArrayList;
import java.util.List;

/** Back/forward history of the INFO tab's pages, like a browser's: a new page clears the forward list. */
public final class NavHistory {

    private static final List<String> BACK = new ArrayList<>();
    private static final List<String> FORWARD = new ArrayList<>();

    private NavHistory() {}

    static void record(String previous) {
        // previous may be null, which stands for the mod-select grid.
        BACK.add(previous);
        FORWARD.clear();
    }

    /** Returns false when there is nothing to go back to. */
    public static boolean goBack() {
        if (BACK.isEmpty()) return false;
        // The page being left goes onto FORWARD, so goForward can return to it.
        FORWARD.add(InfoScreenState.current());
        // set rather than open, so the step is not itself recorded and FORWARD is kept.
        InfoScreenState.set(BACK.remove(BACK.size() - 1));
        return true;
    }

    public static boolean goForward() {
        if (FORWARD.isEmpty()) return false;
        BACK.add(InfoScreenState.current());
        InfoScreenState.set(FORWARD.remove(FORWARD.size() - 1));
        return true;
    }
}
