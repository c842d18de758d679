package org.ixlafen.cokstorage.compat.artifacts;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.ixlafen.cok_artifacts.api.ExtraInventoryApi;
import org.ixlafen.library.util.ModPlatform;

/**
 * Soft-integration with CoKArtifacts. Core registration does not require Artifacts.
 */
public final class CoKArtifactsIntegration {
    private static final String ARTIFACTS_MOD_ID = "cok_artifacts";

    /**
     * Cached result of the mod check; null means it has not been asked yet.
     */
    private static Boolean present;

    private CoKArtifactsIntegration() {}

    private static boolean isPresent() {
        Boolean loaded = present;
        if (loaded == null) {
            boolean target;
            try {
                target = ModPlatform.INSTANCE.isModLoaded(ARTIFACTS_MOD_ID);
            } catch (Throwable error) {
                target = false;
            }
            loaded = target;
            present = loaded;
        }
        return loaded;
    }

    /**
     * Gives the stack to the player's active extra-inventory page when Artifacts is loaded.
     */
    public static boolean tryGiveToOpenExtraInventory(Player player, ItemStack stack) {
        // Only server players can receive items; empty stacks are refused before the mod check.
        if (stack.isEmpty() || !(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        if (!isPresent()) {
            return false;
        }
        return Impl.give(serverPlayer, stack);
    }

    /**
     * True when {@code slot} belongs to the Artifacts extra-inventory grid.
     */
    public static boolean isExtraGridSlot(Slot slot) {
        if (slot == null || !isPresent()) {
            return false;
        }
        return Impl.isExtraGrid(slot);
    }

    /**
     * Kept in a nested class so {@link ExtraInventoryApi} is only loaded once Artifacts is known to be present.
     */
    private static final class Impl {
        private static boolean give(ServerPlayer player, ItemStack stack) {
            return ExtraInventoryApi.giveToActivePage(player, stack);
        }

        private static boolean isExtraGrid(Slot slot) {
            return ExtraInventoryApi.isExtraGridSlot(slot);
        }
    }
}
