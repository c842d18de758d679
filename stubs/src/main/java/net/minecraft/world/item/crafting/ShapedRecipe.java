// Stand-in for Minecraft's ShapedRecipe: a pattern of ingredients (null: empty) that matches anywhere
// in the grid, mirrored too. Built from pattern rows and their key, blank rows and columns around the
// shape are trimmed first, as the game does.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final int width, height;
    private final List<Ingredient> pattern;
    private final ItemStack result;
    /** The trimmed pattern rows and their key, for a recipe file (empty for one built from a grid). */
    private List<String> rows = List.of();
    private Map<Character, Ingredient> key = Map.of();

    public ShapedRecipe(int width, int height, List<Ingredient> pattern, ItemStack result) {
        this.width = width;
        this.height = height;
        this.pattern = pattern;
        this.result = result;
    }

    /**
     * Takes any number of rows of any length, while the game rejects a pattern wider or taller
     * than three.
     */
    public static ShapedRecipe of(Map<Character, Ingredient> key, List<String> rows, ItemStack result) {
        List<String> shape = rows.stream().dropWhile(String::isBlank).toList();
        while (!shape.isEmpty() && shape.get(shape.size() - 1).isBlank()) shape = shape.subList(0, shape.size() - 1);
        int left = shape.stream().filter(r -> !r.isBlank()).mapToInt(r -> r.length() - r.stripLeading().length()).min().orElse(0);
        int right = shape.stream().mapToInt(r -> r.stripTrailing().length()).max().orElse(0);
        List<String> trimmed = shape.stream().map(r -> r.substring(left, right)).toList();
        List<Ingredient> pattern = new ArrayList<>();
        // A character missing from the key gives null, read as an empty cell, while the game
        // rejects such a pattern.
        for (String row : trimmed) for (char c : row.toCharArray()) pattern.add(c == ' ' ? null : key.get(c));
        ShapedRecipe recipe = new ShapedRecipe(right - left, trimmed.size(), pattern, result);
        recipe.rows = trimmed;
        recipe.key = key;
        return recipe;
    }

    public List<String> rows() {
        return rows;
    }

    public Map<Character, Ingredient> key() {
        return key;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        for (int ox = 0; ox <= input.width() - width; ox++) {
            for (int oy = 0; oy <= input.height() - height; oy++) {
                if (matchesAt(input, ox, oy, false) || matchesAt(input, ox, oy, true)) return true;
            }
        }
        return false;
    }

    private boolean matchesAt(CraftingInput input, int ox, int oy, boolean mirrored) {
        for (int x = 0; x < input.width(); x++) {
            for (int y = 0; y < input.height(); y++) {
                int px = x - ox, py = y - oy;
                Ingredient wanted = null;
                if (px >= 0 && py >= 0 && px < width && py < height) wanted = pattern.get((mirrored ? width - 1 - px : px) + py * width);
                ItemStack here = input.getItem(x, y);
                if (wanted == null ? !here.isEmpty() : !wanted.test(here)) return false;
            }
        }
        return true;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** By row; empty where the pattern has a space. */
    public List<java.util.Optional<Ingredient>> getIngredients() {
        return pattern.stream().map(java.util.Optional::ofNullable).toList();
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.copy();
    }

    @Override
    public PlacementInfo placementInfo() {
        return new PlacementInfo(pattern.stream().filter(Objects::nonNull).toList());
    }
}
