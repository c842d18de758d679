/*
 * Generates the mod's crafting and smithing recipes as data. The constructor takes the item
 * registry lookup out of the recipe bootstrap context, and buildRecipes passes every shaped and
 * smithing-transform builder into the inherited output. Shaped recipes need that item lookup,
 * while the smithing builders take their ingredients directly. Every result item or block is read
 * through the mod's registry objects, so those objects must already hold their values when
 * buildRecipes runs. Recipes saved without a name are keyed by their result item, and the ones
 * given a string are keyed by that string instead.
 */
package org.ixlafen.cokstorage.registries;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.SmithingTransformRecipeBuilder;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

public class CoKRecipeProvider extends RecipeProvider {
    /**
     * Item holder lookup taken once from the recipe context; every ShapedRecipeBuilder call in
     * buildRecipes needs it to resolve the ingredient and result items.
     */
    private final HolderGetter<Item> itemLookup;

    public CoKRecipeProvider(BootstrapContext<Recipe<?>> recipeContext, BootstrapContext<Advancement> advancementContext) {
        super(recipeContext, advancementContext);
        this.itemLookup = recipeContext.lookup(Registries.ITEM);
    }

    /**
     * Each builder names its unlock criterion through has(item), which unlocks the recipe in the
     * recipe book once a player holds that item. Each letter used in a pattern must be defined,
     * and a space leaves that grid cell empty.
     */
    public void buildRecipes() {
// Crystal key: a single column with an amethyst shard on top, a stick in the middle and an
// amethyst cluster at the bottom.
ShapedRecipeBuilder.shaped(this.itemLookup, RecipeCategory.MISC, CommonItems.CRYSTAL_KEY.get())
.pattern(" C ")
.pattern(" A ")
.pattern(" B ")
.define('C', Items.AMETHYST_SHARD)
.define('A', Items.STICK)
.define('B', Items.AMETHYST_CLUSTER)
.unlockedBy("has_amethyst_shard", has(Items.AMETHYST_SHARD))
.save(this.output);

// Only the green crystal has a crafting recipe here: shards in the four corners, glass on the four
// edges and an emerald in the middle.
ShapedRecipeBuilder.shaped(this.itemLookup, RecipeCategory.MISC, CommonBlocks.GREEN_STORAGE_CRYSTAL.get())
.pattern("ABA")
.pattern("BCB")
.pattern("ABA")
.define('A', Items.AMETHYST_SHARD)
.define('B', Items.GLASS)
.define('C', Items.EMERALD)
.unlockedBy("has_amethyst_shard", has(Items.AMETHYST_SHARD))
.save(this.output);

// Saved under an explicit name, so its recipe id comes from that string rather than from the
// crafting terminal item.
ShapedRecipeBuilder.shaped(this.itemLookup, RecipeCategory.MISC, CommonBlocks.CRAFTING_TERMINAL.get())
.pattern("BBB")
.pattern("ECE")
.pattern("ADA")
.define('B', Items.GLASS)
.define('E', Items.COPPER_BLOCK.weathering().unaffected())
.define('C', Items.DIAMOND)
.define('A', Items.IRON_BLOCK)
.define('D', Items.GOLD_BLOCK)
.unlockedBy("has_diamond", has(Items.DIAMOND))
.save(this.output, "storage_core_from_iron");

// Eight ender eyes surround the crafting terminal block's item in the centre.
ShapedRecipeBuilder.shaped(this.itemLookup, RecipeCategory.MISC, CommonItems.WIRELESS_CRAFTING_TERMINAL.get())
.pattern("EEE")
.pattern("ETE")
.pattern("EEE")
.define('T', CommonBlocks.CRAFTING_TERMINAL.get())
.define('E', Items.ENDER_EYE)
.unlockedBy("has_nether_star", has(Items.NETHER_STAR))
.save(this.output);

      // The diamond block sits in the centre, with gold blocks beside it, unweathered copper
      // blocks above and below, and amethyst clusters in the corners.
      ShapedRecipeBuilder.shaped(this.itemLookup, RecipeCategory.MISC, CommonBlocks.STORAGE_CORE.get())
              .pattern("ACA")
              .pattern("BDB")
              .pattern("ACA")
              .define('A', Items.AMETHYST_CLUSTER)
              .define('B', Items.GOLD_BLOCK)
              .define('C', Items.COPPER_BLOCK.weathering().unaffected())
              .define('D', Items.DIAMOND_BLOCK)
              .unlockedBy("has_amethyst_cluster", has(Items.AMETHYST_CLUSTER))
              .save(this.output, "storage_core_from_amethyst");

      ShapedRecipeBuilder.shaped(this.itemLookup, RecipeCategory.MISC, CommonItems.STORAGE_UPGRADE_TEMPLATE.get())
              .pattern("BCB")
              .pattern("CAC")
              .pattern("BCB")
              .define('A', Items.REDSTONE)
              .define('B', Items.IRON_INGOT)
              .define('C', Items.COPPER_INGOT)
              .unlockedBy("has_redstone", has(Items.REDSTONE))
              .save(this.output);

      // Smithing arguments run template, base, addition. Every gem uses the upgrade template and
      // an amethyst cluster as its base, so only the addition block decides the colour; for
      // example, a lapis block yields the blue gem.
      SmithingTransformRecipeBuilder.smithing(
                      Ingredient.of(CommonItems.STORAGE_UPGRADE_TEMPLATE.get()),
                      Ingredient.of(Items.AMETHYST_CLUSTER),
                      Ingredient.of(Items.LAPIS_BLOCK),
                      RecipeCategory.MISC,
                      CommonItems.BLUE_STORAGE_UPGRADE_GEM.get()
              ).unlocks("has_lapis_lazuli", has(Items.LAPIS_LAZULI))
              .save(this.output, "blue_storage_upgrade_gem");

      SmithingTransformRecipeBuilder.smithing(
                      Ingredient.of(CommonItems.STORAGE_UPGRADE_TEMPLATE.get()),
                      Ingredient.of(Items.AMETHYST_CLUSTER),
                      Ingredient.of(Items.REDSTONE_BLOCK),
                      RecipeCategory.MISC,
                      CommonItems.PURPLE_STORAGE_UPGRADE_GEM.get()
              ).unlocks("has_redstone", has(Items.REDSTONE))
              .save(this.output, "purple_storage_upgrade_gem");

      SmithingTransformRecipeBuilder.smithing(
                      Ingredient.of(CommonItems.STORAGE_UPGRADE_TEMPLATE.get()),
                      Ingredient.of(Items.AMETHYST_CLUSTER),
                      Ingredient.of(Items.COPPER_BLOCK.weathering().unaffected()),
                      RecipeCategory.MISC,
                      CommonItems.ORANGE_STORAGE_UPGRADE_GEM.get()
              ).unlocks("has_copper_ingot", has(Items.COPPER_INGOT))
              .save(this.output, "orange_storage_upgrade_gem");

      SmithingTransformRecipeBuilder.smithing(
                      Ingredient.of(CommonItems.STORAGE_UPGRADE_TEMPLATE.get()),
                      Ingredient.of(Items.AMETHYST_CLUSTER),
                      Ingredient.of(Items.GOLD_BLOCK),
                      RecipeCategory.MISC,
                      CommonItems.YELLOW_STORAGE_UPGRADE_GEM.get()
                      ).unlocks("has_gold_ingot", has(Items.GOLD_INGOT))
        .save(this.output, "yellow_storage_upgrade_gem");

      SmithingTransformRecipeBuilder.smithing(
                      Ingredient.of(CommonItems.STORAGE_UPGRADE_TEMPLATE.get()),
                      Ingredient.of(Items.AMETHYST_CLUSTER),
                      Ingredient.of(Items.DIAMOND_BLOCK),
                      RecipeCategory.MISC,
                      CommonItems.CYAN_STORAGE_UPGRADE_GEM.get()
      ).unlocks("has_diamond", has(Items.DIAMOND))
              .save(this.output, "cyan_storage_upgrade_gem");

      // The import and export buses use the same ingredients with two differences: the import bus
      // uses iron ingots and puts the hopper on top, while the export bus uses copper ingots and
      // puts the hopper at the bottom.
      ShapedRecipeBuilder.shaped(this.itemLookup, RecipeCategory.MISC, CommonBlocks.IMPORT_BUS.get())
      .pattern("ABA")
      .pattern("CEC")
      .pattern("ADA")
      .define('A', Items.IRON_INGOT)
      .define('B', Items.HOPPER)
      .define('C', Items.REDSTONE)
      .define('E', Items.ENDER_PEARL)
      .define('D', Items.GOLD_INGOT)
      .unlockedBy("has_ender_pearl", has(Items.ENDER_PEARL))
      .save(this.output);

      ShapedRecipeBuilder.shaped(this.itemLookup, RecipeCategory.MISC, CommonBlocks.EXPORT_BUS.get())
      .pattern("ADA")
      .pattern("CEC")
      .pattern("ABA")
      .define('A', Items.COPPER_INGOT)
      .define('B', Items.HOPPER)
      .define('C', Items.REDSTONE)
      .define('E', Items.ENDER_PEARL)
      .define('D', Items.GOLD_INGOT)
      .unlockedBy("has_ender_pearl", has(Items.ENDER_PEARL))
      .save(this.output);
     }
}
