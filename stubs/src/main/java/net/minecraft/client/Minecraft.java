// Stand-in for the Minecraft client: one client in the process, which joins the stand-in server as
// one of its players. No window, no renderer.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Plays as the given server player: its clientbound payloads now reach this client. */
    public void joinAs(ServerPlayer serverPlayer) {
        level = new ClientLevel(serverPlayer.level().dimension());
        player = new LocalPlayer(level, serverPlayer.getGameProfile());
        connection = new ClientPacketListener(serverPlayer);
        serverPlayer.connection.client = connection;
    }

    public void disconnect() {
        player = null;
        level = null;
        connection = null;
    }

    public void execute(Runnable task) {
        task.run();
    }
}
