/*
 * Exercises the crafting terminal in a StorageWorld whose network is built before each test: a
 * core, a cyan crystal holding 20 diamonds and a terminal linked to the core with the crystal key.
 * Tests open the screen, click its network cells and 3x3 grid by pixel position through a few
 * helpers, then read the server menu, the client menu and the counts stored behind the crystal.
 * The left and top fields are set when a screen opens and every position helper reads them, so a
 * screen must be opened before any click. Further tests cover the JEI transfer, the wireless
 * terminal and the recipe files.
 */
package org.ixlafen.cokstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import mezz.jei.standin.StandInJei;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.phys.AABB;

import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalBlock;
import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalContainer;
import org.ixlafen.cokstorage.crafting_terminal.CraftingTerminalScreen;
import org.ixlafen.cokstorage.network.LinkManager;
import org.ixlafen.cokstorage.network.ServerStorageAccess;
import org.ixlafen.cokstorage.platform.IItemHandlerPlatform;
import org.ixlafen.cokstorage.registries.CommonBlocks;
import org.ixlafen.cokstorage.registries.CommonComponents;
import org.ixlafen.cokstorage.registries.CommonItems;
import org.ixlafen.cokstorage.wireless_crafting_terminal.WirelessCraftingTerminalMenu;
import org.ixlafen.cokstorage.wireless_crafting_terminal.WirelessCraftingTerminalScreen;
import org.ixlafen.library.StandInWorld;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 2x2 crafting terminal, the wireless terminal, JEI's transfer and the generated recipes. */
class CraftingTerminalTest {
    @TempDir Path folder;
    StorageWorld w;
    final BlockPos core = new BlockPos(2, 0, 0);
    final BlockPos crystal = new BlockPos(3, 0, 0);
    /**
     * The terminal's square grows west and up from this position, which the placement test checks.
     */
    final BlockPos terminal = new BlockPos(0, 0, 3);
    /**
     * Top-left of the screen's 289 by 256 frame, set by open() or by the wireless test and not by
     * network().
     */
    int left, top;

    @BeforeEach
    void network() {
        w = new StorageWorld(folder);
        w.place(CommonItems.STORAGE_CORE_ITEM.get(), core);
        w.place(CommonItems.CYAN_STORAGE_CRYSTAL_ITEM.get(), crystal);
        ItemStack key = new ItemStack(CommonItems.CRYSTAL_KEY.get());
        w.use(key, core);
        w.use(key, crystal);
        // These 20 diamonds are the baseline behind later counts: 9 go into the grid and 11 stay
        // stored.
        storage().insert(new ItemStack(Items.DIAMOND, 20), 20, null);
        w.place(CommonItems.CRAFTING_TERMINAL_ITEM.get(), terminal);
        w.use(key, terminal);
    }

    IItemHandlerPlatform storage() {
        return ServerStorageAccess.getCombinedHandlerForBlock(w.level, crystal);
    }

    int stored(Item item) {
        return w.stored(crystal, item);
    }

    /**
     * Opens the terminal by using an empty hand on it, then records the frame origin the helpers
     * use.
     */
    CraftingTerminalScreen open() {
        w.use(ItemStack.EMPTY, terminal);
        CraftingTerminalScreen screen = assertInstanceOf(CraftingTerminalScreen.class, w.mc.gui.screen());
        left = (screen.width - 289) / 2;
        top = (screen.height - 256) / 2;
        return screen;
    }

    /**
     * Pairs every press with a release at the same point, so no mouse button stays held between
     * clicks.
     */
    void click(int x, int y, int button) {
        w.mc.click(x, y, button);
        w.mc.release(x, y, button);
    }

    /**
     * Network cells run in a row 18 pixels apart from left + 19, cellY is the first row, and +1
     * lands inside a cell. Grid slot i is at column i % 3 and row i / 3, so slot 4, the centre, is
     * at (left + 210, top + 190).
     */
    int cellX(int col) { return left + 19 + col * 18 + 1; }
    int cellY() { return top + 27 + 1; }
    int gridSlotX(int i) { return left + 191 + (i % 3) * 18 + 1; }
    int gridSlotY(int i) { return top + 171 + (i / 3) * 18 + 1; }

    /** Nine diamonds from the network, one into each grid slot. */
    void fillGridWithDiamonds() {
        // Diamonds are the only stored item, so cell 0 holds them: a left click takes all 20, each
        // right click drops one into a grid slot, and the last click returns the other 11 to the
        // network.
        click(cellX(0), cellY(), 0);
        for (int i = 0; i < 9; i++) click(gridSlotX(i), gridSlotY(i), 1);
        click(cellX(0), cellY(), 0);
    }

    @Test
    void placingFillsTheSquareBreakingRemovesItAndTheKeyLinksIt() {
        // The terminal fills a two-by-two square: its own position, the one above, the one to the
        // west and the one above that.
        assertEquals(4, List.of(terminal, terminal.above(), terminal.west(), terminal.west().above()).stream()
                .filter(p -> w.level.getBlockState(p).getBlock() instanceof CraftingTerminalBlock).count());
        assertEquals(core, LinkManager.get(w.level).getCoreForPeripheral(terminal));
        assertTrue(w.level.getBlockState(terminal).getValue(CraftingTerminalBlock.LINKED));

        // A core placed just above leaves no room for the square, so placement is refused and
        // nothing is left at the spot.
        BlockPos blocked = new BlockPos(-4, 0, 3);
        w.place(CommonItems.STORAGE_CORE_ITEM.get(), blocked.above());
        w.place(CommonItems.CRAFTING_TERMINAL_ITEM.get(), blocked);
        assertEquals("Not enough space for placement", w.lastMessage());
        assertTrue(w.level.getBlockState(blocked).isAir());

        // Breaking one corner rather than the placed position still removes the whole square and
        // drops a single terminal item.
        assertTrue(w.player.gameMode.destroyBlock(terminal.west().above()));
        assertTrue(w.level.getBlockState(terminal).isAir() && w.level.getBlockState(terminal.above()).isAir());
        List<ItemEntity> drops = w.level.getEntitiesOfClass(ItemEntity.class, new AABB(terminal).inflate(3));
        assertEquals(1, drops.size());
        assertEquals(CommonItems.CRAFTING_TERMINAL_ITEM.get(), drops.get(0).getItem().getItem());
    }

    @Test
    void theGridShowsSearchesSortsScrollsAndTradesItems() throws InterruptedException {
        storage().insert(new ItemStack(Items.EMERALD, 5), 5, null);
        // Each rocket gets a different flight value, so the 80 stay separate one-item stacks,
        // giving many small entries to sort and scroll.
        for (int d = 0; d < 80; d++) {
            ItemStack rocket = new ItemStack(Items.FIREWORK_ROCKET, 1);
            rocket.set(DataComponents.FIREWORKS, new Fireworks(d, List.of()));
            storage().insert(rocket, 1, null);
        }
        open();
        assertEquals(List.of(), StandInWorld.missingTextures(w.mc.render(0, 0)));
        var drawn = w.mc.render(0, 0).items;
        assertEquals(Items.DIAMOND, drawn.get(0).stack().getItem(), "sorted by count, largest first");

        for (char c : "emer".toCharArray()) w.mc.type(c);
        drawn = w.mc.render(0, 0).items;
        assertEquals(Items.EMERALD, drawn.get(0).stack().getItem());
        assertTrue(drawn.stream().noneMatch(d -> d.stack().is(Items.DIAMOND)));
        for (int i = 0; i < 4; i++) w.mc.pressKey(259);

        Thread.sleep(60); // the screen drops a repeated search within 50 ms
        // The sort control 35 pixels below the one at top + 25 gives count ascending, putting the
        // single rockets ahead of the 20 diamonds.
        click(left + 4 + 1, top + 25 + 35 + 1, 0);
        assertEquals(Items.FIREWORK_ROCKET, w.mc.render(0, 0).items.get(0).stack().getItem(), "count ascending: single rockets first");
        Thread.sleep(60);
        click(left + 4 + 1, top + 25 + 1, 0);
        // A wheel step down on the scrollbar moves the list one row, so the diamond in the first
        // row leaves the view; the step up brings it back for the clicks below.
        w.mc.scroll(left + 273 + 1, top + 24 + 1, -1);
        assertFalse(w.mc.render(0, 0).items.stream().anyMatch(d -> d.stack().is(Items.DIAMOND)), "the scrollbar's wheel moves a row");
        w.mc.scroll(left + 273 + 1, top + 24 + 1, 1);

        // Taking the 20 diamonds removes them from the network, and clicking another cell while
        // carrying them stores them again.
        click(cellX(0), cellY(), 0);
        assertEquals(20, w.player.containerMenu.getCarried().getCount());
        assertEquals(0, stored(Items.DIAMOND));
        click(cellX(3), cellY(), 0);
        assertEquals(20, stored(Items.DIAMOND));

        // Shift is held only for the next click and cleared at once, so later clicks are plain.
        InputConstants.HELD.add(InputConstants.KEY_LSHIFT);
        click(cellX(0), cellY(), 0);
        InputConstants.HELD.clear();
        assertTrue(w.player.containerMenu.getCarried().isEmpty());
        assertEquals(20, w.player.getInventory().getItem(0).getCount(), "shift takes it to the inventory");
    }

    @Test
    void storageDataThatComesRightAfterASearchIsShown() {
        open();
        w.mc.type('e');
        // The storage change and its GUI update arrive right after a typed search, yet the new
        // emerald must still appear even though the screen holds back a repeated search for 50 ms.
        storage().insert(new ItemStack(Items.EMERALD, 3), 3, null);
        org.ixlafen.cokstorage.platform.GuiUpdateSender.INSTANCE.sendGUIUpdate(w.player, terminal);
        assertTrue(w.mc.render(0, 0).items.stream().anyMatch(d -> d.stack().is(Items.EMERALD)));
    }

    @Test
    void escapeClosesTheTerminalWhileTheSearchBoxHasFocus() {
        open();
        w.mc.pressKey(InputConstants.KEY_ESCAPE);
        assertNull(w.mc.gui.screen());
    }

    @Test
    void craftingFromTheGridUsesItAndTheResultFollows() {
        open();
        // Nine diamonds in the grid make a diamond block, shown in result slot 0 on both the
        // server and the client menu.
        fillGridWithDiamonds();
        var menu = (CraftingTerminalContainer) w.player.containerMenu;
        assertEquals(Items.DIAMOND_BLOCK, menu.getSlot(0).getItem().getItem());
        assertEquals(Items.DIAMOND_BLOCK, w.mc.player.containerMenu.getSlot(0).getItem().getItem(), "the client sees the result");
        // The result slot sits at (left + 255, top + 189); taking the block uses up the grid,
        // leaving 11 diamonds stored.
        click(left + 255 + 1, top + 189 + 1, 0);
        assertEquals(Items.DIAMOND_BLOCK, w.player.containerMenu.getCarried().getItem());
        assertTrue(menu.getCraftSlots().isEmpty());
        assertTrue(menu.getSlot(0).getItem().isEmpty());
        assertEquals(11, stored(Items.DIAMOND));
    }

    @Test
    void craftAllCraftsWhatStorageAllowsAndRefillsTheGrid() {
        // 16 more make 36 in all: 9 fill the grid and the remaining 27 refill it three times, so
        // shift crafting yields 4 blocks and leaves no diamond in the network or the grid.
        storage().insert(new ItemStack(Items.DIAMOND, 16), 16, null);
        open();
        fillGridWithDiamonds();
        InputConstants.HELD.add(InputConstants.KEY_LSHIFT);
        click(left + 255 + 1, top + 189 + 1, 0);
        InputConstants.HELD.clear();
        int blocks = w.player.getInventory().getItem(0).getCount();
        assertEquals(4, blocks, "36 diamonds make 4 blocks");
        var menu = (CraftingTerminalContainer) w.player.containerMenu;
        assertEquals(0, stored(Items.DIAMOND) + menu.getCraftSlots().getItems().stream().mapToInt(ItemStack::getCount).sum());
    }

    @Test
    void clearGridPutsTheGridBackIntoStorage() {
        open();
        fillGridWithDiamonds();
        assertEquals(11, stored(Items.DIAMOND));
        // The clear button below the grid returns all 9 diamonds, bringing storage back to 20.
        click(left + 191 + 1, top + 231 + 1, 0);
        assertEquals(20, stored(Items.DIAMOND));
        assertTrue(((CraftingTerminalContainer) w.player.containerMenu).getCraftSlots().isEmpty());
    }

    @Test
    void jeiTransferFillsTheGridOrReportsTheMissingSlots() {
        StandInJei.load();
        open();
        w.tick();
        @SuppressWarnings("unchecked")
        RecipeHolder<CraftingRecipe> block = (RecipeHolder<CraftingRecipe>) RecipeManager.byId(ResourceKey.create(Registries.RECIPE, Identifier.withDefaultNamespace("diamond_block")));
        // An empty result means the transfer reported no error and filled the grid from the
        // network.
        assertTrue(StandInJei.transfer(block, true).isEmpty());
        var menu = (CraftingTerminalContainer) w.player.containerMenu;
        assertTrue(menu.getCraftSlots().getItems().stream().allMatch(s -> s.is(Items.DIAMOND)));
        assertEquals(Items.DIAMOND_BLOCK, menu.getSlot(0).getItem().getItem());

        @SuppressWarnings("unchecked")
        RecipeHolder<CraftingRecipe> key = (RecipeHolder<CraftingRecipe>) RecipeManager.byId(ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath("cokstorage", "crystal_key")));
        // Only diamonds are stored, so the key recipe cannot be filled and its error lists every
        // missing slot.
        var error = StandInJei.transfer(key, true);
        assertTrue(error.isPresent());
        assertEquals(3, error.get().missingSlots().size(), "shard, stick and cluster are all missing");
    }

    @Test
    void wirelessTerminalBindsOpensAnywhereAndCrafts() {
        // Not yet bound to a core, so using it opens nothing and reports why.
        ItemStack wireless = new ItemStack(CommonItems.WIRELESS_CRAFTING_TERMINAL.get());
        w.player.setItemInHand(InteractionHand.MAIN_HAND, wireless);
        w.player.gameMode.useItem(w.player, w.level, wireless, InteractionHand.MAIN_HAND);
        assertNull(w.mc.gui.screen(), "refused while unlinked");
        assertEquals("Terminal is not linked to a core.", w.lastMessage());

        // Using the terminal on the core writes the core's position into the stack's CORE_POS
        // component.
        w.use(wireless, core);
        assertNotNull(wireless.get(CommonComponents.CORE_POS.get()));
        // Moved 40 blocks away, the bound terminal still opens its screen.
        w.player.setPos(40, 0, 40);
        w.player.gameMode.useItem(w.player, w.level, wireless, InteractionHand.MAIN_HAND);
        WirelessCraftingTerminalScreen screen = assertInstanceOf(WirelessCraftingTerminalScreen.class, w.mc.gui.screen());
        // The wireless screen shares the 289 by 256 frame, so the block terminal's position
        // helpers work unchanged.
        left = (screen.width - 289) / 2;
        top = (screen.height - 256) / 2;
        fillGridWithDiamonds();
        assertInstanceOf(WirelessCraftingTerminalMenu.class, w.player.containerMenu);
        assertEquals(Items.DIAMOND_BLOCK, w.player.containerMenu.getSlot(0).getItem().getItem());
        InputConstants.HELD.add(InputConstants.KEY_LSHIFT);
        click(cellX(0), cellY(), 0);
        InputConstants.HELD.clear();
        assertEquals(11, w.player.getInventory().getItem(1).getCount(), "shift takes it to the inventory (the terminal is in slot 0)");

        w.mc.pressKey(InputConstants.KEY_ESCAPE);
        // With the core removed, the next use finds no core at the bound position and clears
        // CORE_POS.
        w.level.removeBlock(core, false);
        w.player.gameMode.useItem(w.player, w.level, wireless, InteractionHand.MAIN_HAND);
        assertNull(wireless.get(CommonComponents.CORE_POS.get()), "a gone core unlinks the terminal");
    }

    @Test
    void theRecipeFilesLoadAndCraftInTheTerminal() {
        // Counts the recipes in the cokstorage namespace held by a fresh RecipeManager.
        long recipes = new RecipeManager().getRecipes().stream().filter(r -> r.id().location().getNamespace().equals("cokstorage")).count();
        assertEquals(13, recipes, "loaded from data/cokstorage/recipe at the server start");
        // One of each crystal_key ingredient, so the transfer that failed in the JEI test now
        // succeeds.
        storage().insert(new ItemStack(Items.AMETHYST_SHARD), 1, null);
        storage().insert(new ItemStack(Items.STICK), 1, null);
        storage().insert(new ItemStack(Items.AMETHYST_CLUSTER), 1, null);
        StandInJei.load();
        open();
        w.tick();
        @SuppressWarnings("unchecked")
        RecipeHolder<CraftingRecipe> key = (RecipeHolder<CraftingRecipe>) RecipeManager.byId(ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath("cokstorage", "crystal_key")));
        assertTrue(StandInJei.transfer(key, true).isEmpty());
        assertEquals(CommonItems.CRYSTAL_KEY.get(), w.player.containerMenu.getSlot(0).getItem().getItem());

        var grid = ((CraftingTerminalContainer) w.player.containerMenu).getCraftSlots();
        List<Item> column = List.of(Items.AMETHYST_SHARD, Items.STICK, Items.AMETHYST_CLUSTER);
        // Rebuilds the grid by hand with the three ingredients down the left column, in slots 0, 3
        // and 6, and every other slot empty; the result must still be the key.
        for (int i = 0; i < 9; i++) grid.setItem(i, i % 3 == 0 ? new ItemStack(column.get(i / 3)) : ItemStack.EMPTY);
        assertEquals(CommonItems.CRYSTAL_KEY.get(), w.player.containerMenu.getSlot(0).getItem().getItem(), "the key's column in the grid's left column");
    }
}
