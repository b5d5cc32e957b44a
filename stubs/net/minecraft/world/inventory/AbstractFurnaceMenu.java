// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.inventory;

// Only told apart by its class here (a player at a furnace); smelting is not modelled.
public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
    protected AbstractFurnaceMenu(MenuType<?> type, int containerId) { super(type, containerId); }
}
