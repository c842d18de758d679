package org.ixlafen.library.skins;

/**
 * Client side: the player model the next skin upload will use, "wide" or "slim".
 */
public final class SkinsTabState {

    public static final String WIDE = "wide";
    public static final String SLIM = "slim";

    private static String pendingModel = WIDE;

    private SkinsTabState() {}

    public static void togglePendingModel() {
        // Any value other than "wide" flips to wide, e.g. a model file reading "Slim" toggles to
        // wide.
        pendingModel = WIDE.equals(pendingModel) ? SLIM : WIDE;
    }

    /** The remembered skin's model, so that the first toggle flips the model that is shown. */
    static void setPendingModel(String model) {
        pendingModel = model;
    }

    public static String pendingModel() {
        return pendingModel;
    }
}
