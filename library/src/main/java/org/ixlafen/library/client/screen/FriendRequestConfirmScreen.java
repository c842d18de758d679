/*
 * Shows a modal with an accept and a deny button centred side by side under the middle of the
 * screen, the title above them and the message wrapped and centred in between. Each answer, from a
 * button or from Escape, goes straight to the callback as true or false. Neither the buttons nor
 * Escape close the screen here, so the callback decides what is shown next.
 */
package org.ixlafen.library.client.screen;

import com.mojang.blaze3d.platform.InputConstants;
import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * Asks the player to accept or deny an incoming friend request; the callback gets the answer.
 */
public class FriendRequestConfirmScreen extends Screen {
    private static final int BUTTON_WIDTH = 100;
    private static final int BUTTON_HEIGHT = 20;

    private final BooleanConsumer callback;
    private final Component message;
    private final Component acceptLabel;
    private final Component denyLabel;

    public FriendRequestConfirmScreen(BooleanConsumer callback, Component title, Component message,
                                      Component acceptLabel, Component denyLabel) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.acceptLabel = acceptLabel;
        this.denyLabel = denyLabel;
    }

    @Override
    protected void init() {
        // The button row sits 20 px below the centre and the pair straddles the centre with an 8
        // px gap; with a 320×240 screen, y is 140, accept spans x 56..156 and deny spans x
        // 164..264.
        int y = this.height / 2 + 20;
        addRenderableWidget(Button.builder(acceptLabel, b -> callback.accept(true))
                .bounds(this.width / 2 - BUTTON_WIDTH - 4, y, BUTTON_WIDTH, BUTTON_HEIGHT).build());
        addRenderableWidget(Button.builder(denyLabel, b -> callback.accept(false))
                .bounds(this.width / 2 + 4, y, BUTTON_WIDTH, BUTTON_HEIGHT).build());
    }

    /** Escape answers no, as the game's confirm screen does. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape is caught before the superclass sees it, so the superclass's own Escape handling
        // never runs and the key counts as a deny; returning true marks the key as consumed.
        if (event.key() == InputConstants.KEY_ESCAPE) {
            callback.accept(false);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The superclass draws first, so the text below lands on top of what it draws.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, this.height / 2 - 40, 0xFFFFFFFF);
        // The title sits 40 px above the centre and the message starts 20 px above it, one font
        // line per wrapped line; wrapping at width minus 40 leaves a 20 px margin on each side,
        // and each line is centred by its own measured width.
        int lineY = this.height / 2 - 20;
        for (var line : this.font.split(message, this.width - 40)) {
            graphics.text(this.font, line, (this.width - this.font.width(line)) / 2, lineY, 0xFFFFFFFF);
            lineY += this.font.lineHeight;
        }
    }
}
