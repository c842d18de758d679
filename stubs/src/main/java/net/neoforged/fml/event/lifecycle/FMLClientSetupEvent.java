// Stand-in for FML's FMLClientSetupEvent, posted on the mod buses of a client.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
    /**
     * Runs the work at once on the caller's thread and returns nothing, unlike FML, which queues
     * it to run on the main thread after the event and returns a future.
     */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
