package org.ixlafen.library.panel;

/** Client-side state of the shared inventory panel: open or closed, the selected tab, and how far
 *  its content is scrolled. */
public final class SharedPanelState {

    /** The panel's tabs; {@code ordinal()} places them top to bottom. */
    public enum Tab { STATS_SUMMARY, EQUIPPED_ITEMS, ALL_ITEMS, INFO, FRIENDS }

    private static boolean open = false;
    private static Tab selectedTab = Tab.STATS_SUMMARY;
    private static int scrollOffset = 0;

    private SharedPanelState() {}

    public static boolean isOpen() { return open; }

    public static void setOpen(boolean value) { open = value; }

    public static void toggle() { open = !open; }

    public static Tab getSelectedTab() { return selectedTab; }

    /** Selecting another tab starts its content at the top. */
    public static void setSelectedTab(Tab tab) {
        // Compared before assigning, so selecting the tab that is already shown keeps its scroll
        // position.
        if (tab != selectedTab) resetScroll();
        selectedTab = tab;
    }

    public static int getScrollOffset() { return scrollOffset; }

    /** Moves the content by {@code delta} pixels, kept within 0..max. */
    public static void scroll(int delta, int max) {
        // Clamped after adding, e.g. offset 10, delta 50, max 40 gives 40; a max below zero always
        // leaves 0.
        scrollOffset = Math.max(0, Math.min(max, scrollOffset + delta));
    }

    public static void resetScroll() { scrollOffset = 0; }
}
