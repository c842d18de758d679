package org.ixlafen.cokstorage.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * High-performance index for fast item search and lookup operations.
 * Maintains mappings between item names, slots, and provides caching for search results.
 */
public class ItemIndex {
    /**
     * Keyed by Item only, so stacks with different components share one slot set.
     */
    private final Map<Item, Set<Integer>> itemToSlots = new ConcurrentHashMap<>();
    /**
     * Keys are lower-cased display names, so items with the same shown name share an entry.
     */
    private final Map<String, Set<Item>> nameToItems = new ConcurrentHashMap<>();
    /**
     * Only ever cleared; lookups use searchCacheWithExpiry.
     */
    private final Map<String, List<ItemStack>> searchCache = new ConcurrentHashMap<>();
    private static final int MAX_CACHE_SIZE = 1000;
    private static final long CACHE_EXPIRY_MS = 30000; // 30 seconds

    // Cache entry with timestamp for time-based expiry
    private static class CacheEntry {
        final List<ItemStack> results;
        final long timestamp;

        CacheEntry(List<ItemStack> results) {
            this.results = results;
            this.timestamp = System.currentTimeMillis();
        }

        boolean isExpired() {
            return System.currentTimeMillis() - timestamp > CACHE_EXPIRY_MS;
        }
    }

    private final Map<String, CacheEntry> searchCacheWithExpiry = new ConcurrentHashMap<>();

    /**
     * Adds an item to the index for a specific slot.
     */
    public void addItem(@NotNull ItemStack stack, int slotIndex) {
        if (stack.isEmpty()) return;

        Item item = stack.getItem();

        // Update item-to-slots mapping
        itemToSlots.computeIfAbsent(item, k -> ConcurrentHashMap.newKeySet()).add(slotIndex);

        // Update name-to-items mapping for search
        String itemName = getItemName(stack).toLowerCase();
        nameToItems.computeIfAbsent(itemName, k -> ConcurrentHashMap.newKeySet()).add(item);

        // Clear relevant cache entries
        clearSearchCache();
    }

    /**
     * Removes an item from the index for a specific slot.
     */
    public void removeItem(@NotNull ItemStack stack, int slotIndex) {
        if (stack.isEmpty()) return;

        Item item = stack.getItem();

        // Update item-to-slots mapping
        Set<Integer> slots = itemToSlots.get(item);
        if (slots != null) {
            slots.remove(slotIndex);
            if (slots.isEmpty()) {
                // Name mapping is dropped only when the last slot for the item goes, using the
                // name of the stack being removed.
                itemToSlots.remove(item);

                // Remove from name-to-items mapping if no more instances
                String itemName = getItemName(stack).toLowerCase();
                Set<Item> items = nameToItems.get(itemName);
                if (items != null) {
                    items.remove(item);
                    if (items.isEmpty()) {
                        nameToItems.remove(itemName);
                    }
                }
            }
        }

        // Clear relevant cache entries
        clearSearchCache();
    }

    /**
     * Finds all slots containing the specified item.
     */
    public Set<Integer> findSlotsForItem(@NotNull Item item) {
        return itemToSlots.getOrDefault(item, Collections.emptySet());
    }

    /**
     * Searches for items by name with caching for performance.
     */
    public List<ItemStack> searchItems(@NotNull String query, @NotNull List<ItemStack> allItems) {
        if (query.isEmpty()) {
            // Empty query returns the caller's own list, not a copy.
            return allItems;
        }

        String normalizedQuery = query.toLowerCase().trim();

        // Check cache first
        CacheEntry cached = searchCacheWithExpiry.get(normalizedQuery);
        if (cached != null && !cached.isExpired()) {
            // Cached results are keyed only by query; every index change clears them.
            return cached.results;
        }

        // Perform search
        List<ItemStack> results = performSearch(normalizedQuery, allItems);

        // Cache results if cache isn't full
        if (searchCacheWithExpiry.size() < MAX_CACHE_SIZE) {
            searchCacheWithExpiry.put(normalizedQuery, new CacheEntry(results));
        }

        return results;
    }

    /**
     * Performs the actual search operation.
     */
    private List<ItemStack> performSearch(@NotNull String query, @NotNull List<ItemStack> allItems) {
        List<ItemStack> results = new ArrayList<>();

        for (ItemStack stack : allItems) {
            if (matchesSearch(stack, query)) {
                results.add(stack);
            }
        }

        return results;
    }

    /**
     * Checks if an item matches the search query.
     */
    private boolean matchesSearch(@NotNull ItemStack stack, @NotNull String query) {
        String itemName = getItemName(stack).toLowerCase();

        // Exact match on name
        if (itemName.equals(query)) {
            return true;
        }

        // Contains query
        if (itemName.contains(query)) {
            return true;
        }

        // Word boundary matching (for multi-word searches)
        String[] queryWords = query.split("\\s+");
        String[] itemWords = itemName.split("\\s+");

        for (String queryWord : queryWords) {
            boolean found = false;
            for (String itemWord : itemWords) {
                if (itemWord.startsWith(queryWord)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }

        return true;
    }





    /**
     * Gets the display name of an item.
     */
    private String getItemName(@NotNull ItemStack stack) {
        return stack.getHoverName().getString();
    }

    /**
     * Clears both search caches, so a search after an index change sees the current items.
     */
    private void clearSearchCache() {
        searchCache.clear();
        searchCacheWithExpiry.clear();
    }

    /**
     * Clears all index data.
     */
    public void clear() {
        itemToSlots.clear();
        nameToItems.clear();
        searchCache.clear();
        searchCacheWithExpiry.clear();
    }

    /**
     * Gets statistics about the index.
     */
    public Map<String, Integer> getStatistics() {
        Map<String, Integer> stats = new HashMap<>();
        stats.put("indexed_items", itemToSlots.size());
        stats.put("indexed_names", nameToItems.size());
        stats.put("cache_entries", searchCacheWithExpiry.size());
        return stats;
    }
}
