/*
 * Draws the import bus GUI on the client: a 256×256 background, the menu's slots, and two buttons
 * for allow/deny mode and on/off. The buttons never change state locally; each sends a packet
 * carrying the negated current value from the menu's data slots. The labels are updated in
 * extractRenderState once the synced data reports a change.
 */
package org.ixlafen.cokstorage.import_bus;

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

public class ImportBusScreen extends AbstractContainerScreen<ImportBusMenu> {
    private static final Identifier BG = Identifier.fromNamespaceAndPath("cokstorage", "textures/gui/import_bus_gui.png");
    private static final int GUI_WIDTH = 256;
    private static final int GUI_HEIGHT = 256;

    private static final int TOGGLE_BUTTON_WIDTH = 40;
    private static final int TOGGLE_BUTTON_HEIGHT = 16;
    private static final int ENABLED_BUTTON_WIDTH = 24;
    private static final int ENABLED_BUTTON_HEIGHT = 16;

    private static final int BUTTON_BASE_X = 196;
    private static final int BUTTON_Y = 46;
    private static final int TOGGLE_BUTTON_X_OFFSET = -50;
    private static final int ENABLED_BUTTON_X_OFFSET = -10;

    private static final int TITLE_X = 52;
    private static final int TITLE_Y = 46;
    private static final int INVENTORY_LABEL_X = 48;
    private static final int INVENTORY_LABEL_Y_OFFSET = -133;
    private static final int LABEL_COLOR = 0x404040;

    private static final Component IMPORT_BUS_TITLE = Component.translatable("cokstorage.import_bus.title");
    private static final Component INVENTORY_TITLE = Component.translatable("container.inventory");

    private Button allowDenyButton;
    private Button enabledButton;

    /**
     * The last label states shown, compared each frame to detect data-slot changes.
     */
    private boolean previousAllowListState;
    private boolean previousEnabledState;

    public ImportBusScreen(ImportBusMenu menu, Inventory inventory, Component title) {
        // The passed title is ignored in favour of the fixed translatable title.
        super(menu, inventory, IMPORT_BUS_TITLE, GUI_WIDTH, GUI_HEIGHT);
        this.titleLabelX = TITLE_X;
        this.titleLabelY = TITLE_Y;
        this.inventoryLabelX = INVENTORY_LABEL_X;
        // The inventory label sits at y 125.
        this.inventoryLabelY = 19 + 64 + 42;
        this.previousAllowListState = menu.isAllowList();
        this.previousEnabledState = menu.isEnabled();
    }

    @Override
    protected void init() {
        super.init();

        // Worked example: the allow/deny button spans leftPos+146 to +186 and the on/off button
        // spans +186 to +210, both at topPos+46 and 16 high.
        int baseX = this.leftPos + BUTTON_BASE_X;
        int baseY = this.topPos + BUTTON_Y;

        this.allowDenyButton = this.addRenderableWidget(
                Button.builder(
                                Component.literal(menu.isAllowList() ? "Allow" : "Deny"),
                                btn -> ClientNetworkService.INSTANCE.send(
                                        new BusSettingsPacket(menu.getImportBus().getBlockPos(), !menu.isAllowList(), 0)
                                )
                        )
                        .bounds(baseX + TOGGLE_BUTTON_X_OFFSET, baseY, TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT)
                        .build()
        );

        this.enabledButton = this.addRenderableWidget(
                Button.builder(
                                Component.literal(menu.isEnabled() ? "On" : "Off"),
                                btn -> ClientNetworkService.INSTANCE.send(
                                        new BusEnabledPacket(menu.getImportBus().getBlockPos(), !menu.isEnabled())
                                )
                        )
                        .bounds(baseX + ENABLED_BUTTON_X_OFFSET, baseY, ENABLED_BUTTON_WIDTH, ENABLED_BUTTON_HEIGHT)
                        .build()
        );
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draws the texture from its origin at the screen's top-left corner, using imageWidth and
        // imageHeight as the drawn size.
        guiGraphics.blit(
                RenderPipelines.GUI_TEXTURED,
                BG,
                this.leftPos,
                this.topPos,
                0.0F,
                0.0F,
                this.imageWidth,
                this.imageHeight,
                GUI_WIDTH,
                GUI_HEIGHT
        );
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Polling the data each frame means the labels change only after the synced data reports
        // the new state, not when the button is clicked.
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);

        boolean currentAllowListState = menu.isAllowList();
        boolean currentEnabledState = menu.isEnabled();

        if (currentAllowListState != previousAllowListState) {
            this.allowDenyButton.setMessage(
                    Component.literal(currentAllowListState ? "Allow" : "Deny")
            );
            previousAllowListState = currentAllowListState;
        }

        if (currentEnabledState != previousEnabledState) {
            this.enabledButton.setMessage(
                    Component.literal(currentEnabledState ? "On" : "Off")
            );
            previousEnabledState = currentEnabledState;
        }
    }
}
