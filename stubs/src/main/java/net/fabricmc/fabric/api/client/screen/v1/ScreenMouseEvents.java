// Stand-in for Fabric's ScreenMouseEvents: per screen, listeners that may refuse a click, a release
// or a scroll before the screen sees it.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Only the allow events exist here; Fabric also has before and after events for click, release and
 * scroll.
 */
public final class ScreenMouseEvents {
    private ScreenMouseEvents() {
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent event);
    }

    @FunctionalInterface
    public interface AllowMouseRelease {
        boolean allowMouseRelease(Screen screen, MouseButtonEvent event);
    }

    @FunctionalInterface
    public interface AllowMouseScroll {
        boolean allowMouseScroll(Screen screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount);
    }

    private static final Map<Screen, Event<AllowMouseClick>> CLICK = new WeakHashMap<>();
    private static final Map<Screen, Event<AllowMouseRelease>> RELEASE = new WeakHashMap<>();
    private static final Map<Screen, Event<AllowMouseScroll>> SCROLL = new WeakHashMap<>();

    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return CLICK.computeIfAbsent(screen, s -> new Event<>(ls -> (sc, e) -> ls.stream().allMatch(l -> l.allowMouseClick(sc, e))));
    }

    public static Event<AllowMouseRelease> allowMouseRelease(Screen screen) {
        return RELEASE.computeIfAbsent(screen, s -> new Event<>(ls -> (sc, e) -> ls.stream().allMatch(l -> l.allowMouseRelease(sc, e))));
    }

    public static Event<AllowMouseScroll> allowMouseScroll(Screen screen) {
        return SCROLL.computeIfAbsent(screen, s -> new Event<>(ls -> (sc, x, y, h, v) -> ls.stream().allMatch(l -> l.allowMouseScroll(sc, x, y, h, v))));
    }
}
