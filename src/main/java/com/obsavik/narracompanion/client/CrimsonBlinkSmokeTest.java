/*
 * Continues the book smoke test after tick 160 to check the red book's blink on the shared
 * timeline. At 180 the server side puts a survival-mode player five blocks from the red book,
 * makes it the target and zeroes its blink cooldown. At 205 the client must see the red book close
 * behind the player with its Void texture while the normal book stays put; a cooldown check is
 * then queued on the server. At 230 any server-side failure is rethrown and the game stops.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public final class CrimsonBlinkSmokeTest {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Normal book's position before the blink, recorded on the server thread and compared at tick
     * 205.
     */
    private static Vec3 normalOrigin;
    /**
     * Written by the server task and read on the client thread.
     */
    private static volatile IllegalStateException cooldownFailure;
    public static void tick(int t, NarraEntity normal, NarraEntity red) {
        Minecraft mc = Minecraft.getInstance();
        mc.options.pauseOnLostFocus = false;
        if (mc.screen instanceof PauseScreen) mc.setScreen(null);
        if (t == 180) {
            UUID id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() -> {
                ServerPlayer serverPlayer = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                normalOrigin = normal.position();
                // Yaw 0 faces +z, so the red book starts five blocks in front of the player.
                serverPlayer.teleportTo(serverPlayer.serverLevel(), red.getX(), red.getY(), red.getZ() - 5,
                        Set.of(), 0, 0);
                serverPlayer.setGameMode(GameType.SURVIVAL);
                red.setTarget(serverPlayer);
                // The cooldown is only reachable here through the saved tag, so it is saved,
                // overwritten with 0 and loaded back.
                CompoundTag tag = new CompoundTag();
                red.voidStory.save(tag);
                tag.putInt("VoidBlinkCooldown", 0);
                red.voidStory.load(tag);
                red.combat.cancel();
            });
        }
        if (t == 205) {
            NarraEntity r = (NarraEntity) mc.level.getEntity(red.getId());
            LocalPlayer p = mc.player;
            // Passes only if the red book now sits more than 1.5 blocks on the player's -z side,
            // behind them, and within about 3.46 blocks, the root of 12.
            if (r == null || r.getZ() >= p.getZ() - 1.5 || r.distanceToSqr(p) > 12D) {
                throw new IllegalStateException("BLINK_FAIL client did not receive rear teleport");
            }
            if (!normal.position().equals(normalOrigin))
                throw new IllegalStateException("BLINK_FAIL normal book moved");
            if (!new NarraModel().getTextureResource(r).getPath().equals("textures/entity/narra_void.png"))
                throw new IllegalStateException("BLINK_FAIL red identity changed");
            LOG.info("BLINK_PASS client synced behind player; normal book unchanged; red Void texture retained");
            Screenshot.grab(mc.gameDirectory, "crimson-blink-behind-player.png", mc.getMainRenderTarget(), c -> {});
            // Checked on the server because the cooldown lives in server-side state; the server
            // only logs what its task throws, so a failure is kept and thrown at tick 230.
            mc.getSingleplayerServer().execute(() -> {
                CompoundTag tag = new CompoundTag();
                red.voidStory.save(tag);
                // A positive cooldown after the blink shows that it was started again.
                if (tag.getInt("VoidBlinkCooldown") <= 0)
                    throw cooldownFailure = new IllegalStateException("BLINK_FAIL cooldown missing");
            });
        }
        if (t == 230) {
            // Thrown on the client so a server-side failure still aborts the run.
            if (cooldownFailure != null) throw cooldownFailure;
            LOG.info("BLINK_COMPLETE");
            mc.stop();
        }
    }
}
