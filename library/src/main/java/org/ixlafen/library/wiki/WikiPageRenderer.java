package org.ixlafen.library.wiki;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Finds a mod's pre-rendered wiki pages: {@code assets/<modId>/textures/wiki/<pageId>.png}, drawn as one
 *  image. The size is read from the PNG header once and kept. */
public final class WikiPageRenderer {

    /** A page's texture and its size in pixels. */
    public record RenderedPage(Identifier texture, int width, int height) {}

    /**
     * Keyed by modId:pageId. A missing page is cached as empty and never looked up again.
     */
    private static final Map<String, Optional<RenderedPage>> CACHE = new HashMap<>();

    private WikiPageRenderer() {}

    /** The page, or null when the mod ships none. The caller scales it to {@code width}, keeping its
     *  aspect ratio; the theme colours whatever the caller draws around it. */
    public static RenderedPage page(String modId, String pageId, ModTheme theme, int width) {
        // theme and width do not change the result, so they are not part of the cache key.
        return CACHE.computeIfAbsent(modId + ":" + pageId, key -> load(modId, pageId)).orElse(null);
    }

    private static Optional<RenderedPage> load(String modId, String pageId) {
        String path = "textures/wiki/" + pageId + ".png";
        // Looked up through this class's class loader, so the file must be on the class path.
        try (InputStream in = WikiPageRenderer.class.getClassLoader().getResourceAsStream("assets/" + modId + "/" + path)) {
            if (in == null) return Optional.empty();
            // PNG: 8-byte signature, then the IHDR chunk (length, type) whose data starts with width and height.
            DataInputStream data = new DataInputStream(in);
            // 8 signature bytes, 4 for the chunk length and 4 for the chunk type make 16.
            data.skipNBytes(16);
            // PNG stores these as big-endian 4-byte integers, the order readInt reads.
            int w = data.readInt();
            int h = data.readInt();
            return Optional.of(new RenderedPage(Identifier.fromNamespaceAndPath(modId, path), w, h));
        } catch (IOException e) {
            // A short or unreadable file counts as no page, and that result is cached too.
            return Optional.empty();
        }
    }
}
