// Stand-in for NeoForge's RegisterCapabilitiesEvent, posted on the mod buses at start.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type,
            ICapabilityProvider<? super BE, C, T> provider) {
        // Later registration replaces the earlier; NeoForge keeps both, queried in order.
        capability.providers.put(type, (ICapabilityProvider<BlockEntity, C, T>) provider);
    }
}
