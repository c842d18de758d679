/*
 * Drives the inventory side panel end to end. Before each test a fresh server starts in a
 * temporary world, Dana joins as the client player, the panel's static state is reset and her
 * inventory screen opens. Input goes through the client's click, release, type, key and scroll
 * calls. Each check reads what a rendered frame drew (text, item stacks, textures) or the static
 * state of SharedPanelState, UniversalAllItemsState and InfoScreenState. Click positions are
 * worked out from the screen's left and top positions, so they follow the inventory when the open
 * panel shifts it.
 */
package org.ixlafen.library.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Util;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.ixlafen.library.StandInWorld;
import org.ixlafen.library.infoscreen.InfoScreenRegistry;
import org.ixlafen.library.infoscreen.InfoScreenState;
import org.ixlafen.library.mixin.ContainerScreenLeftPosAccessor;
import org.ixlafen.library.mixin.RecipeBookComponentAccessor;
import org.ixlafen.library.network.IncomingFriendRequestPayload;
import org.ixlafen.library.network.RespondFriendRequestPayload;
import org.ixlafen.library.social.FriendlyManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The inventory panel, driven through the NeoForge screen events as the stand-in client posts them. */
class SharedPanelTest {
    /**
     * A new temporary directory for each test, so each server starts from an empty world.
     */
    @TempDir Path world;
    MinecraftServer server;
    ServerPlayer dana;
    InventoryScreen screen;
    Minecraft mc = Minecraft.getInstance();

    /** More items than the All items grid shows at once. */
    @BeforeAll
    static void registerMoreItems() {
        // Runs once for the whole class and registers 30 plain items under the test namespace, so
        // the All items catalog includes them in every test.
        StandInWorld.boot();
        for (int i = 0; i < 30; i++) Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("test", "item_" + i), new Item(new Item.Properties()));
    }

    @BeforeEach
    void openInventory() {
        // SharedPanelState and UniversalAllItemsState are used through static calls. Their open
        // flag, tab, search text, detail page and focus would carry over between tests if they
        // were not reset here, before the screen is built and shown.
        server = StandInWorld.server(world);
        dana = StandInWorld.join(server, "Dana");
        // Attaches the client to Dana, so mc.player is her and the inventory screen is built
        // around her.
        mc.joinAs(dana);
        SharedPanelOverlay.registerOnce();
        SharedPanelState.setOpen(false);
        SharedPanelState.setSelectedTab(SharedPanelState.Tab.STATS_SUMMARY);
        UniversalAllItemsState.clearSearch();
        UniversalAllItemsState.closeDetail();
        UniversalAllItemsState.setSearchFocused(false);
        screen = new InventoryScreen(mc.player);
        mc.setScreenAndShow(screen);
    }

    /**
     * Panel geometry as the tests expect it: with leftPos 202 (panel open) the panel starts at x
     * 38 and its content at x 48; contentTop is 9 below the screen's top position.
     */
    int leftPos() { return ((ContainerScreenLeftPosAccessor) screen).cokLib$getLeftPos(); }
    int panelX() { return leftPos() - 164; }
    int contentX() { return panelX() + 10; }
    int contentTop() { return ((ContainerScreenLeftPosAccessor) screen).cokLib$getTopPos() + 9; }

    /**
     * Renders one frame and returns the record of what was drawn, which the tests query with
     * shows, items and textures.
     */
    GuiGraphicsExtractor frame() { return mc.render(0, 0); }

    /** A press and release, after a frame as the game draws between inputs. */
    boolean click(int x, int y, int button) {
        frame();
        // The release is sent as well, but only whether the press was taken is returned.
        boolean taken = mc.click(x, y, button);
        mc.release(x, y, button);
        return taken;
    }

    /** The toggle button, then a frame so that the inventory has moved. */
    void clickToggle() {
        // The click is 127 right of the inventory's left edge and 21 above mid-height, so it moves
        // with the inventory: at leftPos 125 that is x 252.
        click(leftPos() + 127, screen.height / 2 - 21, 0);
        frame();
    }

    void selectTab(SharedPanelState.Tab tab) {
        // Opens the panel first if it is closed. Tabs sit 30 left of the panel in a column 27
        // apart: with panelX 38 and a tab of ordinal 2, the click lands at x 8 and y contentTop +
        // 49.
        if (!SharedPanelState.isOpen()) clickToggle();
        click(panelX() - 30, contentTop() - 5 + tab.ordinal() * 27, 0);
    }

    ImageButton recipeBookButton() {
        // Takes the first ImageButton among the screen's children, and orElseThrow fails the test
        // if there is none.
        return (ImageButton) screen.children().stream().filter(c -> c instanceof ImageButton).findFirst().orElseThrow();
    }

    @Test
    void toggleOpensThePanelClosesTheRecipeBookAndShiftsTheInventory() {
        frame();
        assertEquals(125, leftPos());
        assertEquals(229, recipeBookButton().getX());

        clickToggle();
        assertTrue(SharedPanelState.isOpen());
        frame();
        // Opening shifts the inventory right by 77 (125 to 202) and the recipe book button by the
        // same amount (229 to 306).
        assertEquals(202, leftPos());
        assertEquals(306, recipeBookButton().getX());

        // x 307 is one pixel inside the moved recipe book button at 306. Opening the book closes
        // the panel, and leftPos stays at 202.
        click(307, screen.height / 2 - 21, 0);
        frame();
        var book = ((RecipeBookComponentAccessor) screen).cokLib$recipeBookComponent();
        assertTrue(book.isVisible());
        assertFalse(SharedPanelState.isOpen(), "the recipe book wins");
        assertEquals(202, leftPos());

        clickToggle();
        assertTrue(SharedPanelState.isOpen());
        assertFalse(book.isVisible(), "opening the panel closes the recipe book");

        // Closing the panel returns both positions to their starting values.
        clickToggle();
        frame();
        assertEquals(125, leftPos());
        assertEquals(229, recipeBookButton().getX());
    }

    @Test
    void statsSummaryTotalsTheEquipment() {
        clickToggle();
        assertTrue(frame().shows("No bonuses from your equipment."));

        // The frame after equipping must show the sword's and chestplate's modifiers summed as
        // signed values, including a negative attack speed.
        mc.player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_SWORD));
        mc.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        GuiGraphicsExtractor g = frame();
        assertTrue(g.shows("Attack Damage +6"));
        assertTrue(g.shows("Attack Speed -2.4"));
        assertTrue(g.shows("Armor +6"));
    }

    @Test
    void equippedItemsListsEachStackWithItsModifiers() {
        // Each stack is listed by name with its modifiers written as +6 Attack Damage, the reverse
        // of the summary's Attack Damage +6.
        selectTab(SharedPanelState.Tab.EQUIPPED_ITEMS);
        assertTrue(frame().shows("Nothing equipped."));

        mc.player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_SWORD));
        mc.player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.STICK));
        GuiGraphicsExtractor g = frame();
        assertTrue(g.shows("Diamond Sword"));
        assertTrue(g.shows("+6 Attack Damage"));
        assertTrue(g.shows("Stick"));
    }

    @Test
    void allItemsSearchFiltersAndOpensTheDetail() {
        // Diamond is bound to the c:gems tag before the panel opens, so its detail page can list
        // that tag.
        BuiltInRegistries.ITEM.bindTag(TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "gems")), Items.DIAMOND);
        selectTab(SharedPanelState.Tab.ALL_ITEMS);
        // The unfiltered count is kept to compare against after the search is cancelled.
        int all = frame().items.size();
        // A click at the content's top-left corner focuses the search box before typing.
        click(contentX() + 1, contentTop() + 1, 0);
        for (char c : "diax".toCharArray()) assertFalse(mc.type(c));
        assertTrue(frame().items.isEmpty());
        // After key 259 the grid must hold exactly the three diamond items, in this order with the
        // block first.
        mc.pressKey(259);
        List<GuiGraphicsExtractor.DrawnItem> found = frame().items;
        assertEquals(List.of(Items.DIAMOND_BLOCK, Items.DIAMOND, Items.DIAMOND_SWORD), found.stream().map(d -> d.stack().getItem()).toList());

        // Clicks where the second result, Items.DIAMOND, was drawn, which opens its detail page.
        click(found.get(1).x(), found.get(1).y(), 0);
        GuiGraphicsExtractor detail = frame();
        assertTrue(detail.shows("ID: minecraft:diamond"));
        assertTrue(detail.shows("Tags: #c:gems"));
        // The same corner click, made while a detail page is open, closes the detail.
        click(contentX() + 1, contentTop() + 1, 0);
        assertFalse(UniversalAllItemsState.isDetailOpen());

        // The point 124 right of contentX and 5 below contentTop is the search's cancel button;
        // after it the grid again holds every item.
        click(contentX() + 129 - 5, contentTop() + 5, 0);
        assertEquals(all, frame().items.size(), "the cancel button cleared the search");
        // 256 is InputConstants.KEY_ESCAPE.
        mc.pressKey(256);
        assertNull(mc.gui.screen(), "escape still closes the inventory");
    }

    @Test
    void allItemsScrollToTheirLastRowAndNoFurther() {
        selectTab(SharedPanelState.Tab.ALL_ITEMS);
        frame();
        // 400 wheel steps down inside the content, so the grid must stop at its end rather than
        // run past it.
        for (int i = 0; i < 400; i++) mc.scroll(contentX(), contentTop() + 40, -1);
        List<GuiGraphicsExtractor.DrawnItem> drawn = frame().items;
        List<ItemStack> all = UniversalItemCatalog.all();
        assertSame(all.get(all.size() - 1).getItem(), drawn.get(drawn.size() - 1).stack().getItem());
        // The bottom check uses the item's y less 1 plus 18: an item drawn at contentTop + 129
        // gives contentTop + 146.
        assertEquals(contentTop() + 146, drawn.get(drawn.size() - 1).y() - 1 + 18, "the last row ends at the bottom of the content box");
    }

    @Test
    void itemDetailShowsBlockAndFuelFacts() {
        // The detail state is static, so opening it before the tab is selected shows it as soon as
        // All items is drawn. The later openDetail call swaps the page without another click.
        UniversalAllItemsState.openDetail(new ItemStack(Items.STONE));
        selectTab(SharedPanelState.Tab.ALL_ITEMS);
        GuiGraphicsExtractor g = frame();
        assertTrue(g.shows("Hardness: 1.5"));
        assertTrue(g.shows("Blast Resistance: 6"));
        UniversalAllItemsState.openDetail(new ItemStack(Items.COAL));
        assertTrue(frame().shows("Furnace Fuel: 80s"));
    }

    @Test
    void infoTabOpensModPagesAndTheMoreModsLink() {
        while (InfoScreenState.current() != null) InfoScreenState.back();
        // With the page history emptied just above, selecting Info shows the grid of mod cards,
        // which starts 16 below contentTop.
        selectTab(SharedPanelState.Tab.INFO);
        assertEquals(List.of(), StandInWorld.missingTextures(frame()), "panel, tabs, icons and mod cards");
        int gridTop = contentTop() + 16;
        click(contentX() + 1, gridTop + 1, 0);
        assertEquals("cokstorage", InfoScreenState.current(), "the storage mod's card comes first");
        assertTrue(frame().textures.contains(Identifier.fromNamespaceAndPath("cokstorage", "textures/wiki/home.png")));

        // The top-left corner is < Back and the point 128 right of contentX is All Mods; both
        // return from a page to the grid.
        click(contentX() + 1, contentTop() + 1, 0);
        assertNull(InfoScreenState.current(), "< Back leaves a page at its top level");
        click(contentX() + 1, gridTop + 1, 0);
        click(contentX() + 128, contentTop() + 1, 0);
        assertNull(InfoScreenState.current(), "All Mods");

        // The More mods link is the card after the last registered entry. Cards are 62 wide, (129
        // - 4) / 2, with a pitch of 66. For example, three entries put the link in column 1, row
        // 1, so the click lands at contentX + 67, gridTop + 67.
        int cards = InfoScreenRegistry.entries().size();
        int size = (129 - 4) / 2;
        click(contentX() + (cards % 2) * (size + 4) + 1, gridTop + (cards / 2) * (size + 4) + 1, 0);
        ConfirmLinkScreen link = assertInstanceOf(ConfirmLinkScreen.class, mc.gui.screen());
        mc.tick();
        // The first child of the confirm screen is used as its yes button. After it is clicked,
        // the platform's last opened URI must be the link's URL and the inventory screen must be
        // back.
        Button yes = (Button) link.children().get(0);
        mc.click(yes.getX() + 1, yes.getY() + 1, 0);
        assertEquals(link.getUrl(), Util.getPlatform().openedUris.get(Util.getPlatform().openedUris.size() - 1));
        assertSame(screen, mc.gui.screen());
    }

    @Test
    void friendsTabAsksForTheListsAndSendsRequestsAndRemovals() {
        // Carol joins only on the server; the client stays Dana.
        ServerPlayer carol = StandInWorld.join(server, "Carol");
        selectTab(SharedPanelState.Tab.FRIENDS);
        GuiGraphicsExtractor g = frame();
        assertTrue(g.shows("Carol"), "selecting the tab fetched the online players");
        assertFalse(g.shows("Dana"), "not oneself");

        // Each friend row has an action button at contentX + 118. The row at contentTop + 37 sends
        // Carol a request, which her connection receives. Once she is a friend, the row at
        // contentTop + 12 removes her.
        int buttonX = contentX() + 129 - 12 + 1;
        click(buttonX, contentTop() + 37, 0);
        IncomingFriendRequestPayload request = StandInWorld.lastReceived(carol, IncomingFriendRequestPayload.class);
        assertNotNull(request);
        StandInWorld.sendFrom(carol, new RespondFriendRequestPayload(request.fromId(), true));
        assertTrue(FriendlyManager.get(server).areFriendly(carol.getUUID(), dana.getUUID()));

        click(buttonX, contentTop() + 12, 0);
        assertFalse(FriendlyManager.get(server).areFriendly(carol.getUUID(), dana.getUUID()));
    }

    @Test
    void backForwardAndWheelNavigate() {
        selectTab(SharedPanelState.Tab.INFO);
        InfoScreenState.open("cokstorage");
        // Mouse button 3 steps the page history back and button 4 steps it forward. The two key
        // presses with a second argument of 4 must do the same.
        click(0, 0, 3);
        assertNull(InfoScreenState.current());
        click(0, 0, 4);
        assertEquals("cokstorage", InfoScreenState.current());
        mc.pressKey(263, 4);
        assertNull(InfoScreenState.current());
        mc.pressKey(262, 4);
        assertEquals("cokstorage", InfoScreenState.current());

        frame();
        // One wheel notch down scrolls the page by 12, and two notches up stop at 0.
        mc.scroll(contentX(), contentTop(), -1);
        assertEquals(12, SharedPanelState.getScrollOffset());
        mc.scroll(contentX(), contentTop(), 1);
        mc.scroll(contentX(), contentTop(), 1);
        assertEquals(0, SharedPanelState.getScrollOffset(), "never above the top");
        // x panelX + 256 lies outside the panel, so this scroll leaves the offset at 0.
        mc.scroll(panelX() + 256, contentTop(), -1);
        assertEquals(0, SharedPanelState.getScrollOffset(), "the wheel outside the panel is the inventory's");

        // On the stats tab there is no page to go back to, so back closes the panel instead.
        selectTab(SharedPanelState.Tab.STATS_SUMMARY);
        click(0, 0, 3);
        assertFalse(SharedPanelState.isOpen(), "back on another tab closes the panel");
    }
}
