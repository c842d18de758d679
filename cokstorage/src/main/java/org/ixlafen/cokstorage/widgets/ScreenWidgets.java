/*
 * Two custom GUI buttons that draw themselves from sprite sheets and pick a row of the sheet by
 * state. The unload button runs its action on click and shows a pressed frame for half a second
 * afterwards. The sort button passes itself to its callback and shows an active frame while the
 * shared ClientStorage sort setting matches its own sort type.
 */
package org.ixlafen.cokstorage.widgets;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.ixlafen.cokstorage.config.ClientStorage;

public class ScreenWidgets {

    public static class UnloadButton extends AbstractWidget {
        private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("cokstorage", "textures/widgets/unload_button.png");
        private final Runnable onPress;
        /**
         * Epoch milliseconds of the last click. Zero keeps the pressed frame hidden until the
         * first click.
         */
        private long pressTime = 0;

        public UnloadButton(int x, int y, int width, int height, Component message, Runnable onPress) {
            super(x, y, width, height, message);
            this.onPress = onPress;
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean isDoubleClick) {
            this.onPress.run();
            this.pressTime = System.currentTimeMillis();
        }

        protected void updateWidgetNarration(NarrationElementOutput narration) {
            this.defaultButtonNarrationText(narration);
        }

        @Override
        public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            int vOffset = 0;

            // Rows are 10 pixels tall in a 10x30 sheet. A press within 500 ms gives v 20,
            // otherwise hovered or focused gives v 10, otherwise v 0. For example, a click at t
            // and a render at t+300 draws the pressed row even while hovered.
            if (System.currentTimeMillis() - pressTime < 500) {
                vOffset = 20;
            } else if (this.isHoveredOrFocused()) {
                vOffset = 10;
            }

            graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, getX(), getY(), 0.0F, vOffset, this.width, this.height, 10, 30);
        }
    }

    public static class SortButton extends AbstractWidget {
        private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("cokstorage", "textures/widgets/sort_buttons.png");
        private final Consumer<SortButton> onClickAction;
        private final ClientStorage.SortType sortType;
        /**
         * Horizontal offset of this button's column in the shared 48x75 sort sheet.
         */
        private final int u;

        public SortButton(int x, int y, int width, int height, int u, ClientStorage.SortType sortType, Component message, Consumer<SortButton> onClickAction) {
            super(x, y, width, height, message);
            this.u = u;
            this.sortType = sortType;
            this.onClickAction = onClickAction;
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean isDoubleClick) {
            // With a null callback the button does nothing on click instead of failing.
            if (this.onClickAction != null) {
                this.onClickAction.accept(this);
            }
        }

        protected void updateWidgetNarration(NarrationElementOutput narration) {
            this.defaultButtonNarrationText(narration);
        }

        @Override
        public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            boolean isActive = ClientStorage.SORT_TYPE == this.sortType;
            // Active wins over hover, so the selected sort type keeps v 25 even under the mouse;
            // hovered alone is v 50 and idle is v 0, in 25-pixel rows. Only isHovered is checked,
            // so keyboard focus does not change the row, unlike the unload button.
            int vOffset = isActive ? 25 : (this.isHovered ? 50 : 0);
            graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.getX(), this.getY(), (float) this.u, vOffset, this.width, this.height, 48, 75);
        }

        public ClientStorage.SortType getSortType() {
            return sortType;
        }
    }
}
