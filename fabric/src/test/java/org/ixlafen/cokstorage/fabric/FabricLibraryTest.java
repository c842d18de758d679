/*
 * Tests library features through FabricWorld: each test gets a fresh world in its own temporary
 * folder with the client's player, plus a second server player, bea. The helpers work together:
 * join adds server-side players, sendFromBea delivers payloads as if sent by bea's client, and
 * openPanelOn opens the inventory screen, clicks the panel toggle and then a tab. The tests cover
 * a friend request accepted through its confirm screen, a stored skin replayed to a later joiner,
 * and search typing that filters the all-items grid.
 */
package org.ixlafen.cokstorage.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.ixlafen.library.client.screen.FriendRequestConfirmScreen;
import org.ixlafen.library.mixin.ContainerScreenLeftPosAccessor;
import org.ixlafen.library.network.SendFriendRequestPayload;
import org.ixlafen.library.panel.SharedPanelState;
import org.ixlafen.library.panel.UniversalAllItemsState;
import org.ixlafen.library.skins.SkinBroadcastPayload;
import org.ixlafen.library.skins.SkinUpdatePayload;
import org.ixlafen.library.social.FriendlyManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The library on Fabric, through its own Fabric start: friends, skins and the panel's typing. */
class FabricLibraryTest {
    @TempDir Path folder;
    FabricWorld w;
    ServerPlayer bea;
    /**
     * Set only by openPanelOn; contentX and contentTop read its position, so they need openPanelOn
     * to have run first.
     */
    InventoryScreen inventory;

    @BeforeEach
    void twoPlayers() {
        w = new FabricWorld(folder);
        bea = join("Bea");
        // Panel state is static and outlives a test, so an open panel or search text from an
        // earlier test would otherwise change what this one sees.
        SharedPanelState.setOpen(false);
        UniversalAllItemsState.clearSearch();
    }

    ServerPlayer join(String name) {
        // A random UUID keeps every joined player distinct, even between tests.
        ServerPlayer player = new ServerPlayer(w.level, new GameProfile(UUID.randomUUID(), name));
        w.server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** A payload from Bea's own client. */
    void sendFromBea(CustomPacketPayload payload) {
        // The listener is built for bea, so the server treats the payload as coming from that
        // player rather than from the client's own player.
        new ClientPacketListener(bea).send(new ServerboundCustomPayloadPacket(payload));
    }

    /**
     * Worked example: with a left position of 200, contentX is 200 - 164 + 10 = 46.
     */
    int contentX() { return ((ContainerScreenLeftPosAccessor) inventory).cokLib$getLeftPos() - 164 + 10; }
    int contentTop() { return ((ContainerScreenLeftPosAccessor) inventory).cokLib$getTopPos() + 9; }

    /** A press and release after a frame, as the game draws between inputs. */
    void click(int x, int y) {
        w.mc.render(0, 0);
        w.mc.click(x, y, 0);
        w.mc.release(x, y, 0);
    }

    /** The inventory with the panel open on the tab. */
    void openPanelOn(SharedPanelState.Tab tab) {
        inventory = new InventoryScreen(w.mc.player);
        w.mc.setScreenAndShow(inventory);
        // The same point FabricStorageTest clicks to open the panel: the screen's left position
        // plus 127, and 21 above the vertical middle.
        click(((ContainerScreenLeftPosAccessor) inventory).cokLib$getLeftPos() + 127, inventory.height / 2 - 21);
        w.mc.render(0, 0);
        // Tabs are 27 pixels apart: with contentTop 100, the tab with ordinal 0 is clicked at y 95
        // and the one with ordinal 2 at y 149.
        click(contentX() - 40, contentTop() - 5 + tab.ordinal() * 27);
    }

    @Test
    void anAcceptedRequestMakesFriendsAndTheFriendsTabListsThem() {
        sendFromBea(new SendFriendRequestPayload(w.player.getUUID()));
        // The client ticks let the request stored by the payload handler be picked up on the
        // client tick and opened as the confirm screen.
        w.mc.tick();
        w.mc.tick();
        var confirm = assertInstanceOf(FriendRequestConfirmScreen.class, w.mc.gui.screen());
        // Relies on the accept button being the confirm screen's first child.
        Button accept = (Button) confirm.children().get(0);
        w.mc.click(accept.getX() + 1, accept.getY() + 1, 0);
        // Checked right after the click, with no tick between, so the accept must reach the server
        // and record the friendship at once.
        assertTrue(FriendlyManager.get(w.server).areFriendly(w.player.getUUID(), bea.getUUID()));

        openPanelOn(SharedPanelState.Tab.FRIENDS);
        w.mc.tick();
        assertTrue(w.mc.render(0, 0).shows("Bea"));
    }

    @Test
    void aSkinUploadedReachesAPlayerWhoJoinsLater() {
        // A short byte array with the slim model is enough for the server to store and rebroadcast
        // the skin.
        sendFromBea(new SkinUpdatePayload(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, "slim"));
        ServerPlayer cid = join("Cid");
        // A later joiner still gets bea's skin, so the server keeps uploaded skins and sends them
        // to new connections.
        assertTrue(cid.connection.received.stream().anyMatch(p -> p instanceof SkinBroadcastPayload skin && skin.playerId().equals(bea.getUUID())));
    }

    @Test
    void typingIntoTheAllItemsSearchFiltersTheGrid() {
        openPanelOn(SharedPanelState.Tab.ALL_ITEMS);
        // A click at the content's top-left corner focuses the search field, so the typed
        // characters go into it.
        click(contentX() + 1, contentTop() + 1);
        for (char c : "dia".toCharArray()) w.mc.type(c);
        // The order is checked as well as the contents: three items matching the typed text.
        assertEquals(List.of(Items.DIAMOND_BLOCK, Items.DIAMOND, Items.DIAMOND_SWORD), w.mc.render(0, 0).items.stream().map(d -> d.stack().getItem()).toList());
    }
}
