package org.ixlafen.cokstorage.platform;

import java.util.ServiceLoader;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * SPI: send an {@code UpdateGUIPayload} to a single client. The payload
 * construction lives in core; only the transport is platform-side.
 */
public interface GuiUpdateSender {
    /**
     * Resolved when the interface is first initialised; with no provider file the class fails to
     * initialise and every later use fails too.
     */
    GuiUpdateSender INSTANCE = ServiceLoader.load(GuiUpdateSender.class)
            .findFirst()
            .orElseThrow(() -> new IllegalStateException(
                    "No GuiUpdateSender implementation found on the classpath \u2014 every loader's subproject must ship a META-INF/services registration for this interface."));

    /** Send an {@code UpdateGUIPayload} for {@code blockPos} to {@code player}. */
    void sendGUIUpdate(ServerPlayer player, BlockPos blockPos);
}
