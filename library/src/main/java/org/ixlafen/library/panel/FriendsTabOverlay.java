package org.ixlafen.library.panel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.ixlafen.library.client.ClientFriendlyData;
import org.ixlafen.library.client.ClientNet;
import org.ixlafen.library.network.FriendListPayload;
import org.ixlafen.library.network.OnlinePlayersPayload;
import org.ixlafen.library.network.RemoveFriendPayload;
import org.ixlafen.library.network.RequestFriendListPayload;
import org.ixlafen.library.network.RequestOnlinePlayersPayload;
import org.ixlafen.library.network.SendFriendRequestPayload;
import org.ixlafen.library.ui.TitleStyle;

/** The FRIENDS tab: the friend list, each friend with a remove button, then the other online players,
 *  each with an add button that sends a friend request. Rendering and clicks share one layout. */
public final class FriendsTabOverlay {

    private static final int ROW_H = 11;
    private static final int BUTTON_W = 12;

    private FriendsTabOverlay() {}

    /** A row with a button: a friend (remove) or an online player (add). */
    private record Row(int y, UUID id, Component name, boolean friend) {}

    /** The rows laid out from {@code top}, and the height they take. */
    private record Layout(List<Row> rows, int noFriendsY, int onlineHeaderY, int height) {}

    /**
     * Render and click handling both build the rows here, so a row's y agrees in both only if the
     * same scrolled top is passed to each.
     */
    private static Layout layout(Font font, int top) {
        List<Row> rows = new ArrayList<>();
        // The rows start below the title line plus 2px.
        int y = top + font.lineHeight + 2;
        List<FriendListPayload.FriendEntry> friends = ClientFriendlyData.getFriends();
        // -1 means no placeholder line; render tests for >= 0.
        int noFriendsY = friends.isEmpty() ? y : -1;
        if (friends.isEmpty()) y += ROW_H;
        for (FriendListPayload.FriendEntry friend : friends) {
            rows.add(new Row(y, friend.id(), Component.literal(friend.name())
                    .withStyle(friend.online() ? ChatFormatting.GREEN : ChatFormatting.GRAY), true));
            y += ROW_H;
        }
        // 4px gap above the online header.
        int onlineHeaderY = y + 4;
        y = onlineHeaderY + font.lineHeight + 2;
        Minecraft mc = Minecraft.getInstance();
        // Null with no player. Then no entry is skipped as self, since equals(null) is false.
        UUID self = mc.player == null ? null : mc.player.getUUID();
        for (OnlinePlayersPayload.PlayerEntry player : ClientFriendlyData.getOnlinePlayers()) {
            // Friends already listed above are not repeated among the online players.
            boolean isFriend = friends.stream().anyMatch(f -> f.id().equals(player.id()));
            if (player.id().equals(self) || isFriend) continue;
            rows.add(new Row(y, player.id(), Component.literal(player.name()), false));
            y += ROW_H;
        }
        // Height measured from top. Example: with lineHeight 9, one friend and two other players
        // give 11 + 11 + 4 + 11 + 22 = 59.
        return new Layout(rows, noFriendsY, onlineHeaderY, y - top);
    }

    /** A small two-heads mark in place of an icon texture. */
    public static void renderTabIcon(GuiGraphicsExtractor g, int x, int y, int size) {
        // Example: size 20 gives 6px heads.
        int head = size / 3;
        g.fill(x + 1, y + head, x + 1 + head, y + 2 * head, 0xFF55AA55);
        g.fill(x + size - 1 - head, y + head, x + size - 1, y + 2 * head, 0xFF5555AA);
        g.fill(x, y + 2 * head + 1, x + size, y + size, 0xFF777777);
    }

    /** Returns the content height. */
    public static int render(GuiGraphicsExtractor g, Font font, int contentX, int contentW, int startY, int bottom, int mx, int my) {
        Layout layout = layout(font, startY);
        TitleStyle.renderCentered(g, font, contentX, contentW, startY, Component.translatable("gui.library.tab.friends"));
        if (layout.noFriendsY() >= 0) g.text(font, Component.translatable("gui.library.friends_none"), contentX, layout.noFriendsY(), 0xFFAAAAAA);
        TitleStyle.renderCentered(g, font, contentX, contentW, layout.onlineHeaderY(), Component.translatable("gui.library.friends_online"));
        int buttonX = contentX + contentW - BUTTON_W;
        for (Row row : layout.rows()) {
            g.text(font, row.name(), contentX, row.y(), 0xFFFFFFFF);
            // Hover covers the full 11px row, while the fill is 1px shorter and leaves a gap
            // between buttons.
            boolean hovered = mx >= buttonX && mx < buttonX + BUTTON_W && my >= row.y() && my < row.y() + ROW_H;
            g.fill(buttonX, row.y(), buttonX + BUTTON_W, row.y() + ROW_H - 1, hovered ? 0xFF666666 : 0xFF444444);
            g.text(font, row.friend() ? "x" : "+", buttonX + 3, row.y() + 1, row.friend() ? 0xFFFF5555 : 0xFF55FF55);
        }
        return layout.height();
    }

    /** A click on a row's button: remove that friend, or ask that player to be friends. */
    public static void mouseClicked(int contentX, int contentW, int scrolledTop, int contentBottom, double mx, double my) {
        // Clicks at or below the content bottom are ignored, since the rows there are clipped
        // away.
        if (my >= contentBottom) return;
        int buttonX = contentX + contentW - BUTTON_W;
        if (mx < buttonX || mx >= buttonX + BUTTON_W) return;
        // The layout is rebuilt from the current client lists, the same data the last frame was
        // drawn from unless an update came in between.
        for (Row row : layout(Minecraft.getInstance().font, scrolledTop).rows()) {
            if (my >= row.y() && my < row.y() + ROW_H) {
                ClientNet.send(row.friend() ? new RemoveFriendPayload(row.id()) : new SendFriendRequestPayload(row.id()));
                return;
            }
        }
    }

    /** Asks the server for fresh lists; their answers refresh {@link ClientFriendlyData}. */
    public static void onSelected() {
        ClientNet.send(new RequestFriendListPayload());
        ClientNet.send(new RequestOnlinePlayersPayload());
    }
}
