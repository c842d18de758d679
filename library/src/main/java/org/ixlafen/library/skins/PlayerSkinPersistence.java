package org.ixlafen.library.skins;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;

import org.ixlafen.library.client.ClientNet;

/**
 * Client side: the remembered local skin, kept under the game folder as {@code cok_library/skin.png}
 * with its model in {@code cok_library/skin_model.txt}, uploaded once per session.
 */
public final class PlayerSkinPersistence {

    private static boolean loaded;

    private PlayerSkinPersistence() {}

    private static Path folder() {
        return Minecraft.getInstance().gameDirectory.resolve("cok_library");
    }

    /** Loads and uploads the remembered skin on the first call of a session; later calls do nothing. */
    public static void tryLoadOnce(UUID localPlayerId) {
        if (loaded) return;
        // Set before any file access, so a missing or unreadable file is not tried again until
        // resetSession.
        loaded = true;
        Path png = folder().resolve("skin.png");
        // Without a saved PNG nothing is uploaded and the pending model stays as it is.
        if (!Files.exists(png)) return;
        try {
            byte[] bytes = Files.readAllBytes(png);
            Path modelFile = folder().resolve("skin_model.txt");
            String model = Files.exists(modelFile)
                    ? Files.readString(modelFile, StandardCharsets.UTF_8).trim() : SkinsTabState.WIDE;
            SkinsTabState.setPendingModel(model);
            // Applied locally at once; the server's broadcast back to the sender repeats it.
            PlayerSkinOverrides.applyRemote(localPlayerId, bytes, model);
            ClientNet.send(new SkinUpdatePayload(bytes, model));
        } catch (IOException e) {
            // A read failure is rethrown unchecked, and loaded stays true.
            throw new UncheckedIOException(e);
        }
    }

    /** A new session (another world or server) loads the skin again. */
    static void resetSession() {
        loaded = false;
    }
}
