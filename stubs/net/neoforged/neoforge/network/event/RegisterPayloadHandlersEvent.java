// Stand-in for the host (NeoForge), not the real class: only what the mod uses.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

// Posted once on the mod bus by ModLoader.
public class RegisterPayloadHandlersEvent extends Event {
    /**
     * The version is ignored here.
     */
    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(); }
}
