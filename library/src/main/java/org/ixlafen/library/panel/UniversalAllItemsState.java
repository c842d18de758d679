/*
 * Client-wide, static state of the ALL_ITEMS tab, kept between openings of the panel. The search
 * text is built one typed character at a time and trimmed by backspace. A detail view counts as
 * open exactly while a selected item is held.
 */
package org.ixlafen.library.panel;

import net.minecraft.world.item.ItemStack;

/** State of the ALL_ITEMS tab: the search text and its focus, and the item whose detail is open. */
public final class UniversalAllItemsState {

    private static final StringBuilder SEARCH = new StringBuilder();
    private static boolean searchFocused = false;
    private static ItemStack selectedItem = null;

    private UniversalAllItemsState() {}

    public static String getSearchText() { return SEARCH.toString(); }

    public static boolean isSearchFocused() { return searchFocused; }

    public static void setSearchFocused(boolean focused) { searchFocused = focused; }

    public static void appendToSearch(char character) { SEARCH.append(character); }

    public static void backspaceSearch() {
        // Backspace on an empty search does nothing instead of throwing.
        if (SEARCH.length() > 0) SEARCH.setLength(SEARCH.length() - 1);
    }

    /**
     * Clearing the text leaves the focus flag as it is.
     */
    public static void clearSearch() { SEARCH.setLength(0); }

    public static boolean isDetailOpen() { return selectedItem != null; }

    public static ItemStack getSelectedItem() { return selectedItem; }

    /**
     * Passing null here has the same effect as closing the detail.
     */
    public static void openDetail(ItemStack stack) { selectedItem = stack; }

    public static void closeDetail() { selectedItem = null; }
}
