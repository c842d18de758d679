// Stand-in for Minecraft's ClientLevel: the client's copy of the dimension it plays in, kept in step
// by the server's block and block-entity updates.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public List<? extends Player> players() {
        Player player = Minecraft.getInstance().player;
        // Unlike the game, lists only the local player.
        return player == null || player.level() != this ? List.of() : List.of(player);
    }
}
