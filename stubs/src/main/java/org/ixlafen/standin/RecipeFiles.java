// Launch code of the stand-in (no game class): recipes as the game keeps them in data packs,
// data/<namespace>/recipe/<path>.json. The data run writes them; the server start reads every such
// file on the class path (shaped, shapeless and smithing transform recipes).
package org.ixlafen.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;

public final class RecipeFiles {
    private RecipeFiles() {
    }

    /** Writes the recipe under {@code root} as data/<namespace>/recipe/<path>.json. */
    public static void write(Path root, Identifier id, Recipe<?> recipe) {
        JsonObject json = new JsonObject();
        if (recipe instanceof ShapedRecipe shaped) {
            json.addProperty("type", "minecraft:crafting_shaped");
            JsonObject key = new JsonObject();
            shaped.key().forEach((symbol, ingredient) -> key.add(String.valueOf(symbol), ingredient(ingredient)));
            json.add("key", key);
            JsonArray pattern = new JsonArray();
            shaped.rows().forEach(pattern::add);
            json.add("pattern", pattern);
        } else if (recipe instanceof ShapelessRecipe shapeless) {
            json.addProperty("type", "minecraft:crafting_shapeless");
            JsonArray ingredients = new JsonArray();
            shapeless.ingredients().forEach(i -> ingredients.add(ingredient(i)));
            json.add("ingredients", ingredients);
        } else if (recipe instanceof SmithingTransformRecipe smithing) {
            json.addProperty("type", "minecraft:smithing_transform");
            json.add("template", ingredient(smithing.template()));
            json.add("base", ingredient(smithing.base()));
            json.add("addition", ingredient(smithing.addition()));
        } else {
            throw new IllegalArgumentException("No recipe file for " + recipe);
        }
        ItemStack result = recipe.assemble(null);
        JsonObject out = new JsonObject();
        out.addProperty("count", result.getCount());
        out.addProperty("id", BuiltInRegistries.ITEM.getKey(result.getItem()).toString());
        json.add("result", out);
        try {
            Path file = root.resolve("data/" + id.getNamespace() + "/recipe/" + id.getPath() + ".json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json) + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonElement ingredient(Ingredient ingredient) {
        List<Item> items = ingredient.items();
        if (items.size() == 1) return new JsonPrimitive(BuiltInRegistries.ITEM.getKey(items.get(0)).toString());
        JsonArray ids = new JsonArray();
        items.forEach(item -> ids.add(BuiltInRegistries.ITEM.getKey(item).toString()));
        return ids;
    }

    /** Every recipe file in the data folders on the class path, by id. */
    public static Map<Identifier, Recipe<?>> readAll() {
        Map<Identifier, Recipe<?>> recipes = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = RecipeFiles.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : jar.stream().toList()) {
                            if (isRecipe(entry.getName())) recipes.put(idOf(entry.getName()), read(jar.getInputStream(entry)));
                        }
                    }
                } else {
                    Path data = Path.of(root.toURI());
                    try (Stream<Path> files = Files.walk(data)) {
                        for (Path file : files.toList()) {
                            String name = "data/" + data.relativize(file).toString().replace('\\', '/');
                            if (isRecipe(name)) recipes.put(idOf(name), read(Files.newInputStream(file)));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return recipes;
    }

    private static boolean isRecipe(String name) {
        return name.matches("data/[^/]+/recipe/.+\\.json");
    }

    /** data/<namespace>/recipe/<path>.json to <namespace>:<path>. */
    private static Identifier idOf(String name) {
        String[] parts = name.split("/", 4);
        return Identifier.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - ".json".length()));
    }

    private static Recipe<?> read(InputStream in) throws IOException {
        JsonObject json;
        try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        JsonObject out = json.getAsJsonObject("result");
        // Only the result's id and count are read, and only they are written, so any result
        // components that a game recipe file can carry are dropped.
        ItemStack result = new ItemStack(item(out.get("id").getAsString()), out.has("count") ? out.get("count").getAsInt() : 1);
        return switch (json.get("type").getAsString()) {
            case "minecraft:crafting_shaped" -> {
                Map<Character, Ingredient> key = new LinkedHashMap<>();
                // Only the first character of each key is used, and a space is accepted, unlike
                // the game, which refuses keys that are not exactly one character and reserves the
                // space symbol.
                json.getAsJsonObject("key").entrySet().forEach(e -> key.put(e.getKey().charAt(0), ingredient(e.getValue())));
                yield ShapedRecipe.of(key, json.getAsJsonArray("pattern").asList().stream().map(JsonElement::getAsString).toList(), result);
            }
            case "minecraft:crafting_shapeless" ->
                    new ShapelessRecipe(json.getAsJsonArray("ingredients").asList().stream().map(RecipeFiles::ingredient).toList(), result);
            case "minecraft:smithing_transform" -> new SmithingTransformRecipe(ingredient(json.get("template")),
                    ingredient(json.get("base")), ingredient(json.get("addition")), result);
            // One bad file makes readAll throw and stop, unlike the game's recipe loading, which
            // logs the faulty file and goes on with the others.
            default -> throw new IllegalArgumentException("Unknown recipe type " + json.get("type"));
        };
    }

    private static Ingredient ingredient(JsonElement json) {
        // Only single item ids and lists of ids are handled; the game also takes a tag written as
        // "#namespace:path", which item() here refuses with an exception.
        if (json.isJsonPrimitive()) return Ingredient.of(item(json.getAsString()));
        return Ingredient.of(json.getAsJsonArray().asList().stream().map(e -> item(e.getAsString())).toArray(Item[]::new));
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == null) throw new IllegalArgumentException("Unknown item " + id);
        return item;
    }
}
