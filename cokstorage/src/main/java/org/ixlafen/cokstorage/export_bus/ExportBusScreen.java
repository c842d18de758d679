/*
 * Client screen for the export bus menu: draws a 256 by 256 background and adds an allow/deny
 * button and an On/Off button. Neither button changes local state. Each one sends a packet asking
 * the server for the opposite of the menu's current synced value. On every render pass the screen
 * compares the synced values with those last seen and relabels only the button whose value
 * changed.
 */
package org.ixlafen.cokstorage.export_bus;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

import org.ixlafen.cokstorage.network.BusEnabledPacket;
import org.ixlafen.cokstorage.network.BusSettingsPacket;
import org.ixlafen.cokstorage.network.ClientNetworkService;

public class ExportBusScreen extends AbstractContainerScreen<ExportBusMenu> {
    private static final Identifier BG = Identifier.fromNamespaceAndPath("cokstorage", "textures/gui/export_bus_gui.png");

    private static final int GUI_WIDTH = 256;
    private static final int GUI_HEIGHT = 256;

    private static final int TOGGLE_BUTTON_WIDTH = 40;
    private static final int TOGGLE_BUTTON_HEIGHT = 16;
    private static final int ENABLED_BUTTON_WIDTH = 24;
    private static final int ENABLED_BUTTON_HEIGHT = 16;

    /**
     * Buttons sit 46 pixels down. With base x 196 the mode button spans 146 to 186 and the On/Off
     * button 186 to 210 from the left edge, so the two touch.
     */
    private static final int BUTTON_BASE_X = 196;
    private static final int BUTTON_Y = 46;
    private static final int TOGGLE_BUTTON_X_OFFSET = -50;
    private static final int ENABLED_BUTTON_X_OFFSET = -10;

    private static final int TITLE_X = 52;
    private static final int TITLE_Y = 46;
    private static final int INVENTORY_LABEL_X = 48;
    private static final int INVENTORY_LABEL_Y_OFFSET = -133;

    private static final int LABEL_COLOR = 0x404040;

    private static final Component EXPORT_BUS_TITLE = Component.translatable("cokstorage.export_bus.title");
    private static final Component INVENTORY_TITLE = Component.translatable("container.inventory");

    private Button toggleButton;
    private Button enabledButton;

    private boolean previousAllowListState;
    private boolean previousEnabledState;

    public ExportBusScreen(ExportBusMenu menu, Inventory inv, Component title) {
        // The title passed in is ignored in favour of the fixed export bus title.
        super(menu, inv, EXPORT_BUS_TITLE, GUI_WIDTH, GUI_HEIGHT);
        this.titleLabelX = TITLE_X;
        this.titleLabelY = TITLE_Y;
        this.inventoryLabelX = INVENTORY_LABEL_X;
        // 125 puts the inventory label just above the first inventory row, which the menu places
        // at 138.
        this.inventoryLabelY = 125;
        // Starting from the current values stops the first frame from relabelling buttons that
        // init has already labelled.
        this.previousAllowListState = menu.isAllowList();
        this.previousEnabledState = menu.isEnabled();
    }

    @Override
    protected void init() {
        super.init();

        int baseX = this.leftPos + BUTTON_BASE_X;
        int baseY = this.topPos + BUTTON_Y;

        this.toggleButton = Button.builder(getToggleLabel(), b -> {
                    // Asks the server to invert the mode; the label changes only once the synced
                    // value comes back.
                    ClientNetworkService.INSTANCE.send(new BusSettingsPacket(
                            this.menu.bus.getBlockPos(),
                            !this.menu.isAllowList(),
                            0
                    ));
                })
                .bounds(baseX + TOGGLE_BUTTON_X_OFFSET, baseY, TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT)
                .build();
        addRenderableWidget(toggleButton);

        this.enabledButton = Button.builder(Component.literal(this.menu.isEnabled() ? "On" : "Off"), b -> {
                    // Asks the server to invert the enabled flag, with the same wait for the
                    // synced value before the label changes.
                    ClientNetworkService.INSTANCE.send(new BusEnabledPacket(
                            this.menu.bus.getBlockPos(),
                            !this.menu.isEnabled()
                    ));
                })
                .bounds(baseX + ENABLED_BUTTON_X_OFFSET, baseY, ENABLED_BUTTON_WIDTH, ENABLED_BUTTON_HEIGHT)
                .build();
        addRenderableWidget(enabledButton);
    }

    private Component getToggleLabel() {
        return Component.translatable(this.menu.isAllowList() ? "cokstorage.export_bus.allow" : "cokstorage.export_bus.deny");
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        // Draws the whole texture once at the panel's size, whose width and height match the
        // texture's.
        pGuiGraphics.blit(RenderPipelines.GUI_TEXTURED, BG, this.leftPos, this.topPos, 0.0F, 0.0F, this.imageWidth, this.imageHeight, this.imageWidth, this.imageHeight);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);

        boolean currentAllowListState = menu.isAllowList();
        boolean currentEnabledState = menu.isEnabled();

        // Relabels only on a change, so the button text is rebuilt once per server update rather
        // than every frame.
        if (currentAllowListState != previousAllowListState) {
            toggleButton.setMessage(getToggleLabel());
            previousAllowListState = currentAllowListState;
        }

        if (currentEnabledState != previousEnabledState) {
            enabledButton.setMessage(Component.literal(currentEnabledState ? "On" : "Off"));
            previousEnabledState = currentEnabledState;
        }
    }
}
