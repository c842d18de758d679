// Stand-in for Minecraft's InteractionResult: what a use did, and whether the next handler may try.
package net.minecraft.world;

public interface InteractionResult {
    Success SUCCESS = new Success();
    /**
     * CONSUME differs from SUCCESS only by identity here, while Minecraft's records whether the
     * hand swings.
     */
    Success CONSUME = new Success();
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    default boolean consumesAction() {
        return false;
    }

    final class Success implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    final class Fail implements InteractionResult {
    }

    final class Pass implements InteractionResult {
    }

    final class TryEmptyHandInteraction implements InteractionResult {
    }
}
