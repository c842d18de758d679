// Stand-in for Minecraft's MouseButtonEvent: a click at a position. Buttons: 0 left, 1 right, 2 middle,
// 3 back, 4 forward.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }

    public int modifiers() {
        return buttonInfo.modifiers();
    }
}
