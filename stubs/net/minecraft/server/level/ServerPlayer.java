// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private int containerCounter;
    // Host-internal: sounds played to this player alone, in order.
    public final List<SoundEvent> notifySounds = new ArrayList<>();

    // An offline-mode player: the UUID follows from the name.
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        this.server = server;
        inventoryMenu.player = this;
    }

    // Host-internal: the new player of his name that the server makes when he respawns.
    public ServerPlayer remake() { return new ServerPlayer(server, serverLevel(), getGameProfile().getName()); }

    public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
    // The world stand-in has no spectator game mode.
    public boolean isSpectator() { return false; }
    public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }

    // Cooldowns count down; a menu that is no longer valid closes; the open menu sends its changes.
    @Override
    public void tick() {
        super.tick();
        getCooldowns().tick();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
        containerMenu.broadcastChanges();
    }

    // Within this level only (the relative-movement flags are not used: coordinates are absolute).
    // His head turns with him at once, so his look is the new one right away.
    @SuppressWarnings("rawtypes")
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set relatives, float yRot, float xRot) {
        moveTo(x, y, z, yRot, xRot);
        setYHeadRot(getYRot());
        return true;
    }

    // Opens the provider's menu under the next container id, writes the extra data for the
    // client's copy and sends the open packet, then the menu's contents.
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(level().registryAccess());
        extraData.accept(buf);
        menu.player = this;
        containerMenu = menu;
        connection.send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), provider.getDisplayName(), buf.toByteArray()));
        menu.broadcastChanges();
        return OptionalInt.of(menu.containerId);
    }

    // The drop key: one item (or the whole stack) from the selected slot, thrown with his name.
    public boolean drop(boolean fullStack) {
        ItemStack held = getMainHandItem();
        return drop(held.split(fullStack ? held.getCount() : 1), false, true) != null;
    }

    /**
     * Only records the sound: source, volume and pitch are ignored and nothing is sent, unlike
     * Minecraft, which sends a sound packet to this player's client.
     */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) { notifySounds.add(sound); }

    @Override
    public void closeContainer() {
        containerMenu.removed(this);
        super.closeContainer();
    }
}
