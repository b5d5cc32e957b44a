// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundOpenBookPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** What the server sends the client, applied directly on the client side. */
public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }

    /** One set of entities: a new entity is already in the client's level. */
    @Override public void handleAddEntity(ClientboundAddEntityPacket packet) { }

    @Override public void handleOpenBook(ClientboundOpenBookPacket packet) {
        BookViewScreen.BookAccess book = BookViewScreen.BookAccess.fromItem(minecraft.player.getItemInHand(packet.getHand()));
        if (book != null) minecraft.setScreen(new BookViewScreen(book));
    }

    @Override public void handleSetCarriedItem(ClientboundSetCarriedItemPacket packet) {
        // Any slot number is taken as sent, while the game's handler first checks that it is a
        // hotbar slot.
        minecraft.player.getInventory().selected = packet.getSlot();
    }

    @Override public void handleStopSoundEvent(ClientboundStopSoundPacket packet) {
        minecraft.getSoundManager().stop(packet.getName(), packet.getSource());
    }

    /** The client menu is built from the server's written buffer, then its screen from the registered factory. */
    @Override public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
        LocalPlayer player = minecraft.player;
        var buf = new RegistryFriendlyByteBuf(packet.extraData(), player.level().registryAccess());
        AbstractContainerMenu menu = packet.type().create(packet.containerId(), player.getInventory(), buf);
        Screen screen = MenuScreens.create(packet.type(), menu, player.getInventory(), packet.title());
        if (screen != null) minecraft.setScreen(screen);
    }

    /**
     * The menu is found only through an open container screen, so updates for a menu without one
     * are dropped; the game matches the player's containerMenu instead.
     */
    private AbstractContainerMenu clientMenu(int containerId) {
        return minecraft.screen instanceof AbstractContainerScreen<?> s && s.getMenu().containerId == containerId ? s.getMenu() : null;
    }

    @Override public void handleContainerSetData(ClientboundContainerSetDataPacket packet) {
        AbstractContainerMenu menu = clientMenu(packet.containerId());
        if (menu != null) menu.setData(packet.id(), packet.value());
    }

    @Override public void handleContainerContent(ClientboundContainerSetContentPacket packet) {
        AbstractContainerMenu menu = clientMenu(packet.containerId());
        if (menu == null) return;
        for (int i = 0; i < packet.items().size() && i < menu.slots.size(); i++) menu.slots.get(i).set(packet.items().get(i));
        menu.setCarried(packet.carried());
    }

    /** A count of 0 is one particle moving by the offsets times the speed; else that many, spread and moving at random. */
    @Override public void handleParticleEvent(ClientboundLevelParticlesPacket p) {
        var random = minecraft.level.random;
        if (p.count() == 0) {
            spawn(p, p.x(), p.y(), p.z(), p.xDist() * p.maxSpeed(), p.yDist() * p.maxSpeed(), p.zDist() * p.maxSpeed());
            return;
        }
        for (int i = 0; i < p.count(); i++) {
            spawn(p, p.x() + random.nextGaussian() * p.xDist(), p.y() + random.nextGaussian() * p.yDist(), p.z() + random.nextGaussian() * p.zDist(),
                    random.nextGaussian() * p.maxSpeed(), random.nextGaussian() * p.maxSpeed(), random.nextGaussian() * p.maxSpeed());
        }
    }

    private void spawn(ClientboundLevelParticlesPacket p, double x, double y, double z, double dx, double dy, double dz) {
        var particle = minecraft.particleEngine.createParticle(p.particle(), x, y, z, dx, dy, dz);
        if (particle != null) minecraft.particleEngine.add(particle);
    }

    @Override public void handleEntityEvent(ClientboundEntityEventPacket packet) {
        Entity entity = minecraft.level.getEntity(packet.entityId());
        if (entity != null) entity.handleEntityEvent(packet.eventId());
    }
}
