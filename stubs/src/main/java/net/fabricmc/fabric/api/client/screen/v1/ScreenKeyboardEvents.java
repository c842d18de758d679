// Stand-in for Fabric's ScreenKeyboardEvents: per screen, listeners that may refuse a key press
// before the screen sees it.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(Screen screen, KeyEvent event);
    }

    private static final Map<Screen, Event<AllowKeyPress>> PRESS = new WeakHashMap<>();

    public static Event<AllowKeyPress> allowKeyPress(Screen screen) {
        return PRESS.computeIfAbsent(screen, s -> new Event<>(ls -> (sc, e) -> ls.stream().allMatch(l -> l.allowKeyPress(sc, e))));
    }
}
