// Stand-in for Minecraft's ConfirmLinkScreen: asks whether to open a link; Yes and No answer the callback.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final BooleanConsumer callback;
    private final String url;

    /**
     * The trusted flag is ignored, whereas the game's screen adds a warning when it is false and
     * offers a button that copies the link.
     */
    public ConfirmLinkScreen(BooleanConsumer callback, String url, boolean trusted) {
        super(Component.literal(url));
        this.callback = callback;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Yes"), b -> callback.accept(true)).bounds(width / 2 - 105, height / 2, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("No"), b -> callback.accept(false)).bounds(width / 2 + 5, height / 2, 100, 20).build());
    }
}
