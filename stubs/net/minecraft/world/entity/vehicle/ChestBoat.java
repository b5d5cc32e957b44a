// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

// A boat with a chest in the back seat: room for one rider.
public class ChestBoat extends Boat {
    /**
     * Stores no items here, unlike Minecraft.
     */
    public ChestBoat(EntityType<? extends Boat> type, Level level) { super(type, level); }

    @Override protected boolean canAddPassenger(Entity passenger) { return getPassengers().isEmpty(); }
}
