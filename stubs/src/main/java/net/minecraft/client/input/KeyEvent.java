// Stand-in for Minecraft's KeyEvent: a key press with GLFW key codes (escape 256, left shift 340).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
