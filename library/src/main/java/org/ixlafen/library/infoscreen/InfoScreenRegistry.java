package org.ixlafen.library.infoscreen;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The mods shown in the INFO tab, in registration order; a mod registering again replaces its entry. */
public final class InfoScreenRegistry {

    private static final Map<String, InfoModEntry> ENTRIES = new LinkedHashMap<>();

    private InfoScreenRegistry() {}

    public static void register(InfoModEntry entry) {
        // Putting an existing key into a LinkedHashMap keeps its place, so a re-registered mod
        // keeps its first position.
        ENTRIES.put(entry.modId(), entry);
    }

    public static InfoModEntry get(String modId) {
        return ENTRIES.get(modId);
    }

    public static List<InfoModEntry> entries() {
        // A copy: later registrations do not change a list already handed out.
        return List.copyOf(ENTRIES.values());
    }
}
