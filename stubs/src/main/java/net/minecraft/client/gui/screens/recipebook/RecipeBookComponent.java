// Stand-in for Minecraft's RecipeBookComponent: the recipe book beside a crafting screen. It sits 86 px
// right of the screen's normal place when open and the screen is wide enough.
package net.minecraft.client.gui.screens.recipebook;

public class RecipeBookComponent<T> {
    private int xOffset;
    private boolean widthTooNarrow;
    /**
     * Starts hidden; the game restores the saved state.
     */
    private boolean visible;

    public void init(boolean widthTooNarrow) {
        this.widthTooNarrow = widthTooNarrow;
        initVisuals();
    }

    public void initVisuals() {
        this.xOffset = this.widthTooNarrow ? 0 : 86;
    }

    public boolean isOffsetNextToMainGUI() {
        return this.xOffset == 86;
    }

    public int getXOffset() {
        return xOffset;
    }

    public boolean isVisible() {
        return visible;
    }

    public void toggleVisibility() {
        visible = !visible;
        initVisuals();
    }
}
