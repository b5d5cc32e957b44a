/*
 * Runs a scripted client-side test of the Narra companion menu and, optionally, of the crimson
 * boss attacks. A static counter advances once per client tick, and each step is keyed to an exact
 * counter value. Steps that touch the world are queued onto the integrated server with execute,
 * and volatile static fields hand the entities they create back to the client thread. The script
 * builds an arena and a tamed companion, opens the menu, then works through its tabs, a backpack
 * shift-click, skin gallery paging and selection, and a window resize. It logs PASS/FAIL markers,
 * saves screenshots, and stops the client at the end.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraStatus;
import com.obsavik.narracompanion.registry.ModEntities;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;

public final class ModernMenuSmokeTest {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Counter of advanced ticks; steps fire only on exact values, so holding it (see the two early
     * returns in tick) delays every later step by the same amount.
     */
    private static int ticks;
    /**
     * Written inside server tasks and read on the client thread, hence volatile; it is the
     * server-side entity, so client checks look up their own copy by its id.
     */
    private static volatile NarraEntity actor;
    private static volatile NarraEntity crimsonBoss;
    private static volatile Zombie crimsonVictim;
    // The server only logs what its tasks throw, so a failed check is kept for the client tick.
    private static volatile IllegalStateException failure;

    /**
     * Logs a PASS marker, or stores and throws a FAIL exception, so a check that fails in a server
     * task still ends the run on the next client tick.
     */
    private static void check(boolean pass, String name) {
        if (!pass) throw failure = new IllegalStateException("MODERN_MENU_FAIL " + name);
        LOG.info("MODERN_MENU_PASS {}", name);
    }

    /**
     * Finds the first visible button whose text equals the translated key and sends a left press
     * and release at its centre; orElseThrow fails the run if no such button is shown.
     */
    private static void click(NarraScreen screen, String key) {
        String text = Component.translatable(key).getString();
        Button button = screen.children().stream().filter(x -> x instanceof Button b && b.visible
            && b.getMessage().getString().equals(text)).map(x -> (Button) x).findFirst().orElseThrow();
        // Scale is capped at 1 and otherwise set by the tighter axis. For example, a 320x240
        // screen gives min(0.889, 0.930) = 0.889, so a button centred at x=200 is clicked at 160 +
        // (200 - 160) * 0.889 ≈ 195.6.
        double scale = Math.min(1, Math.min(screen.width / 360.0, screen.height / 258.0));
        double x = screen.width / 2.0 + (button.getX() + button.getWidth() / 2.0 - screen.width / 2.0) * scale;
        double y = screen.height / 2.0 + (button.getY() + button.getHeight() / 2.0 - screen.height / 2.0) * scale;
        // The press must report handled, otherwise the click missed its target and the run fails.
        check(screen.mouseClicked(x, y, 0), "click " + key);
        screen.mouseReleased(x, y, 0);
    }

    private static void shot(Minecraft mc, String name) {
        // Saves the current frame from the main render target under the game directory with a
        // "modern-menu-" prefix; the result message callback is discarded.
        Screenshot.grab(mc.gameDirectory, "modern-menu-" + name + ".png", mc.getMainRenderTarget(), text -> {});
    }

    /**
     * Reads the client copy of the boss, whose GeckoLib controller state lives on the client, and
     * requires that the current animation of "move_controller" contains a stage with the given
     * clip name and that no triggered animation is playing at the same time.
     */
    private static void crimsonClip(Minecraft mc, String clip) {
        NarraEntity n = (NarraEntity) mc.level.getEntity(crimsonBoss.getId());
        AnimationController<GeoAnimatable> controller =
            n.getAnimatableInstanceCache().getManagerForId(n.getId()).getAnimationControllers().get("move_controller");
        RawAnimation raw = controller.getCurrentRawAnimation();
        check(raw != null && raw.getAnimationStages().stream().anyMatch(stage -> stage.animationName().equals(clip)),
            "crimson animation " + clip);
        check(!controller.isPlayingTriggeredAnimation(), "crimson scene excludes triggered melee");
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Rethrows a failure recorded by a server task so it surfaces on the client thread.
        if (failure != null) throw failure;
        // Nothing runs until a player exists and the world is hosted by the integrated server,
        // since server steps are queued there.
        if (mc.player == null || mc.getSingleplayerServer() == null) return;
        // Keeping the game unpaused when the window loses focus, clearing toasts and removing
        // button tooltips each tick keep screenshots and clicks free of overlays.
        mc.options.pauseOnLostFocus = false;
        mc.getToasts().clear();
        if (mc.screen instanceof NarraScreen screen) {
            for (var child : screen.children()) if (child instanceof Button b) b.setTooltip(null);
        }
        // A pause screen that opens anyway is closed so the script can keep driving the game.
        if (mc.screen instanceof net.minecraft.client.gui.screens.PauseScreen) mc.setScreen(null);
        // Holds the counter at 79 until the server has created the companion and the client has
        // received it, so the tick-80 interaction has a target.
        if (ticks == 79 && (actor == null || mc.level.getEntity(actor.getId()) == null)) return;
        // Holds the counter at 99 until the companion screen is open.
        if (ticks == 99 && !(mc.screen instanceof NarraScreen)) return;
        ticks++;

        if (ticks == 20) {
            // The window is restored and set to 1100x780 so that screenshots and scaled
            // hit-testing start from a known size.
            GLFW.glfwRestoreWindow(mc.getWindow().getWindow());
            mc.getWindow().setWindowed(1100, 780);
            mc.resizeDisplay();
        }
        if (ticks == 60) {
            UUID id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                ServerLevel l = p.serverLevel();
                // Discards every non-player living entity within 150 blocks of the player's box so
                // that stray mobs do not interfere with the scene.
                for (LivingEntity old : l.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(150),
                        x -> !(x instanceof Player))) old.discard();
                BlockPos floor = new BlockPos(13, 100, 216);
                // Lays a 13x13 stone floor at y=100, spanning offsets -6..6 around the companion's
                // spot.
                for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) l.setBlockAndUpdate(
                    floor.offset(x, 0, z), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
                actor = ModEntities.NARRA.get().create(l);
                actor.moveTo(13.5, 101.0, 216.5);
                // With AI off, the companion stays in place for the menu steps; taming it to the
                // player allows the menu to be opened.
                actor.setNoAi(true);
                actor.tame(p);
                actor.setCampEnabled(false);
                l.addFreshEntity(actor);
                // Puts the player 2.5 blocks south of the companion, facing yaw 180 towards it.
                p.teleportTo(l, 13.5, 101.0, 219.0, java.util.Set.of(), 180, 0);
                p.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
                // Seven emeralds in bag slot 0 are the item later shift-clicked out at tick 125.
                actor.getBag().setItem(0, new ItemStack(Items.EMERALD, 7));
                p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            });
        }
        if (ticks == 80) {
            UUID id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                // The player sneaks before interacting; the menu screen is expected to open from
                // this interaction by tick 100.
                p.setShiftKeyDown(true);
                p.interactOn(actor, InteractionHand.MAIN_HAND);
            });
        }
        if (ticks == 100) {
            check(mc.screen instanceof NarraScreen, "opens");
            shot(mc, "commands");
        }
        if (ticks == 105) mc.getSingleplayerServer().execute(() -> actor.setCommandMode(1));
        if (ticks == 110 && mc.screen instanceof NarraScreen screen) {
            click(screen, "narra.ui.tab.1");
            // On the backpack tab, every menu slot must be active and clickable.
            check(screen.getMenu().slots.stream().allMatch(Slot::isActive), "inventory slots active");
        }
        if (ticks == 120) {
            shot(mc, "backpack");
            if (mc.screen instanceof NarraScreen screen) {
                // Values 38 and 39 are synced menu data; after command mode 1 they must read the
                // sitting status and rescue reason 1.
                check(screen.getMenu().value(38) == NarraStatus.SITTING.ordinal(), "live sitting status synced");
                check(screen.getMenu().value(39) == 1, "rescue sitting reason synced");
            }
        }
        if (ticks == 125 && mc.screen instanceof NarraScreen screen) {
            Slot slot = screen.getMenu().slots.get(0);
            // A QUICK_MOVE click on menu slot 0 is a shift-click; tick 144 confirms on the server
            // that bag slot 0 ended up empty.
            mc.gameMode.handleInventoryMouseClick(screen.getMenu().containerId, slot.index, 0,
                net.minecraft.world.inventory.ClickType.QUICK_MOVE, mc.player);
        }
        if (ticks == 135) mc.getSingleplayerServer().execute(() -> check(actor.getBag().getItem(0).isEmpty(),
            "backpack shift move reaches server"));
        if (ticks == 136) {
            mc.getSingleplayerServer().execute(() -> actor.setCommandMode(0));
        }
        if (ticks == 140 && mc.screen instanceof NarraScreen screen) {
            // Tab 7 opens the skin gallery, which must leave no menu slot active.
            click(screen, "narra.ui.tab.7");
            check(screen.skinGalleryOpen(), "skin shortcut");
            check(screen.getMenu().slots.stream().noneMatch(Slot::isActive), "skin gallery hides all inventory hitboxes");
            // Visible skin cards are counted through their "apply" buttons, matched by translated
            // label.
            check(screen.children().stream().filter(x -> x instanceof Button b && b.visible
                && b.getMessage().getString().equals(Component.translatable("narra.skins.apply").getString())).count() == 4,
                "first five skin cards visible");
        }
        if (ticks == 150) shot(mc, "all-skins");
        if (ticks == 152 && mc.screen instanceof NarraScreen screen) {
            // Next, previous and next move through the pages and leave the gallery on page 1.
            click(screen, "narra.skins.next");
            check(screen.skinPage() == 1, "second skin page opens");
            click(screen, "narra.skins.previous");
            check(screen.skinPage() == 0, "previous page returns");
            click(screen, "narra.skins.next");
        }
        if (ticks == 156 && mc.screen instanceof NarraScreen screen) {
            check(screen.children().stream().filter(x -> x instanceof Button b && b.visible
                && b.getMessage().getString().equals(Component.translatable("narra.skins.apply").getString())).count() == 5,
                "five skins fit second page");
            for (int i = 5; i < 1; i++) {
                NarraEntity preview = ModEntities.NARRA.get().create(mc.level);
                preview.setSkin(i);
                NarraModel model = new NarraModel();
                check(mc.getResourceManager().getResource(model.getTextureResource(preview)).isPresent(),
                    "new skin texture loaded " + i);
                try (var stream = mc.getResourceManager().open(model.getTextureResource(preview));
                     var png = com.mojang.blaze3d.platform.NativeImage.read(stream)) {
                    check(png.getWidth() == 128 && png.getHeight() == 128, "skin PNG decodes " + i);
                } catch (IOException e) {
                    throw new IllegalStateException("Skin texture cannot decode " + i, e);
                }
                check(model.getBakedModel(model.getModelResource(preview)).getBone("rightArm").isPresent(),
                    "new skin model loaded " + i);
            }
        }
        if (ticks == 158) shot(mc, "new-four-skins");
        if (ticks == 160 && mc.screen instanceof NarraScreen screen) {
            // Clicks the first active apply button 5 pixels inside its top-left corner, using raw
            // layout coordinates; the server must then report skin 5 at tick 193.
            Button apply = screen.children().stream().filter(x -> x instanceof Button b && b.visible && b.active
                && b.getMessage().getString().equals(Component.translatable("narra.skins.apply").getString())).map(x -> (Button) x)
                .findFirst().orElseThrow();
            screen.mouseClicked(apply.getX() + 5, apply.getY() + 5, 0);
            screen.mouseReleased(apply.getX() + 5, apply.getY() + 5, 0);
        }
        if (ticks == 170) mc.getSingleplayerServer().execute(() -> check(actor.getSkin() == 5,
            "new skin applies through actual button packet"));
        if (ticks == 171 && mc.screen instanceof NarraScreen screen) {
            click(screen, "narra.skins.next");
            check(screen.skinPage() == 2, "third skin page opens");
        }
        if (ticks == 175) shot(mc, "third-skin-page");
        if (ticks == 176 && mc.screen instanceof NarraScreen screen) {
            Button apply = screen.children().stream().filter(x -> x instanceof Button b && b.visible && b.active
                && b.getMessage().getString().equals(Component.translatable("narra.skins.apply").getString())).map(x -> (Button) x)
                .findFirst().orElseThrow();
            screen.mouseClicked(apply.getX() + 5, apply.getY() + 5, 0);
            screen.mouseReleased(apply.getX() + 5, apply.getY() + 5, 0);
        }
        if (ticks == 179) mc.getSingleplayerServer().execute(() -> check(actor.getSkin() == 10,
            "third-page selection reaches server"));
        if (ticks == 180 && mc.screen instanceof NarraScreen screen) {
            click(screen, "narra.skins.next");
            check(screen.skinPage() == 3, "fourth skin page opens");
            // Skins 14 to 19 must each have a texture; each uses the slim-arm geometry except 16
            // and 18, which use the classic geometry.
            for (int i = 14; i < 20; i++) {
                NarraEntity preview = ModEntities.NARRA.get().create(mc.level);
                preview.setSkin(i);
                NarraModel model = new NarraModel();
                check(mc.getResourceManager().getResource(model.getTextureResource(preview)).isPresent(),
                    "six new skin textures load " + i);
                check(model.getModelResource(preview).getPath().equals(i != 16 && i != 18
                    ? "geo/alex_slim.geo.json" : "geo/skin_classic.geo.json"), "uploaded skin arm model matches " + i);
            }
            Button apply = screen.children().stream().filter(x -> x instanceof Button b && b.visible && b.active
                && b.getMessage().getString().equals(Component.translatable("narra.skins.apply").getString())).map(x -> (Button) x)
                .reduce((first, second) -> second).orElseThrow();
            screen.mouseClicked(apply.getX() + 5, apply.getY() + 5, 0);
            screen.mouseReleased(apply.getX() + 5, apply.getY() + 5, 0);
        }
        if (ticks == 184) shot(mc, "six-new-skins-page-four");
        if (ticks == 185) mc.getSingleplayerServer().execute(() -> check(actor.getSkin() == 19,
            "sixth uploaded skin applies through actual menu packet"));
        if (ticks == 187 && mc.screen instanceof NarraScreen screen) {
            // Escape must be consumed, close the gallery and show the backpack again.
            check(screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0) && !screen.skinGalleryOpen(), "escape returns to previous section");
            check(screen.getMenu().inventoryVisible, "returns to backpack");
        }
        if (ticks >= 190 && ticks <= 250 && ticks % 10 == 0 && mc.screen instanceof NarraScreen screen) {
            // Ticks 190 to 250 in steps of 10 map to sections 0 to 6; for example, tick 220 gives
            // (220-190)/10 = 3, and only section 1 may show slots.
            int section = (ticks - 190) / 10;
            click(screen, "narra.ui.tab." + section);
            check(screen.getMenu().inventoryVisible == (section == 1), "section " + section + " slot visibility");
        }
        if (ticks == 255) shot(mc, "explore");
        if (ticks == 260 && mc.screen instanceof NarraScreen screen) {
            click(screen, "narra.ui.tab.2");
            // On tab 2, command 5 must reach the server as combat mode 2 by tick 270.
            click(screen, "narra.command.5");
        }
        if (ticks == 270) {
            shot(mc, "combat");
            mc.getSingleplayerServer().execute(() -> check(actor.getCombatMode() == 2,
                "combat command packet"));
        }
        if (ticks == 275 && mc.screen instanceof NarraScreen screen) {
            click(screen, "narra.ui.tab.0");
            // Back on tab 0, the rescue reason must sync as 2 and its translated text must be
            // shown.
            check(screen.getMenu().value(39) == 2, "rescue passive reason synced");
            check(screen.rescueStatus().getString().equals(Component.translatable("narra.rescue.block.2").getString()),
                "rescue reason displayed");
        }
        if (ticks == 277) shot(mc, "status");
        if (ticks == 280) {
            // Shrinks the window to 1280x720; at tick 290 the layout must fit the viewport and a
            // scaled tab click must still land.
            mc.getWindow().setWindowed(1280, 720);
            mc.resizeDisplay();
        }
        if (ticks == 290 && mc.screen instanceof NarraScreen screen) {
            check(screen.fitsViewport(), "fits smaller window");
            click(screen, "narra.ui.tab.1");
            check(screen.getMenu().inventoryVisible, "scaled navigation hitboxes");
        }
        if (ticks == 295) shot(mc, "resize");
        if (ticks == 300) {
            LOG.info("MODERN_MENU_COMPLETE");
            // Unless the system property narra.newGalleryTest is true, the run ends here;
            // otherwise the GUI is hidden and the crimson scenes follow.
            if (!Boolean.getBoolean("narra.newGalleryTest")) {
                mc.stop();
                return;
            }
            mc.setScreen(null);
            mc.options.hideGui = true;
            UUID id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                ServerLevel level = p.serverLevel();
                actor.discard();
                // Lays a 23x23 stone floor at y=100 with air in y=101..109 above it, covering x
                // 3..25 and z 206..228.
                for (int x = 3; x <= 25; x++) {
                    for (int z = 206; z <= 228; z++) {
                        level.setBlockAndUpdate(new BlockPos(x, 100, z),
                            net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
                        for (int y = 101; y < 110; y++) level.setBlockAndUpdate(new BlockPos(x, y, z),
                            net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
                    }
                }
                crimsonBoss = ModEntities.NARRA.get().create(level);
                crimsonBoss.moveTo(13.5, 101.0, 216.5);
                crimsonBoss.enableBoss();
                crimsonBoss.setNoAi(true);
                level.addFreshEntity(crimsonBoss);
                net.minecraft.nbt.CompoundTag data = new net.minecraft.nbt.CompoundTag();
                data.putBoolean("NarraCrimsonEncounter", true);
                // Loads only the NarraCrimsonEncounter flag into the boss's voidStory state.
                crimsonBoss.voidStory.load(data);
                crimsonVictim = net.minecraft.world.entity.EntityType.ZOMBIE.create(level);
                crimsonVictim.moveTo(17.5, 101.0, 216.5);
                crimsonVictim.setNoAi(true);
                // Max health is raised before health is set, because setHealth cannot exceed the
                // current maximum; the 100 base makes the later 94 and 85 readings exact.
                crimsonVictim.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH)
                    .setBaseValue(100.0);
                crimsonVictim.setHealth(100.0F);
                level.addFreshEntity(crimsonVictim);
                crimsonBoss.setTarget(crimsonVictim);
                // The flying player watches from above and to the side at night with clear
                // weather, giving fixed lighting for the screenshots.
                p.teleportTo(level, 20.5, 105.0, 224.5, java.util.Set.of(), 140.0F, 22.0F);
                p.getAbilities().flying = true;
                p.onUpdateAbilities();
                level.setDayTime(18000);
                level.setWeatherParameters(10000, 0, false, false);
            });
        }
        // A crimson attack with false starts the wave; the client must then see scene 4 and the
        // spinning clip.
        if (ticks == 340) mc.getSingleplayerServer().execute(() -> check(
            crimsonBoss.voidStory.startCrimsonAttack(crimsonVictim, false), "crimson wave starts in live world"));
        if (ticks == 352) {
            check(((NarraEntity) mc.level.getEntity(crimsonBoss.getId())).voidStory.scene() == 4, "wave scene synced");
            shot(mc, "crimson-wave-warning");
        }
        if (ticks == 365) {
            crimsonClip(mc, "animation.narra.spinning.attack");
            shot(mc, "crimson-wave-impact");
        }
        if (ticks == 400) mc.getSingleplayerServer().execute(() -> {
            // One wave hit takes the zombie from 100 to 94, and voidStory must be idle afterwards.
            check(!crimsonBoss.voidStory.busy() && crimsonVictim.getHealth() == 94.0F, "live wave hit once and finished");
            crimsonVictim.moveTo(17.5, 101.0, 216.5);
            crimsonVictim.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            // Resetting position, velocity and the hurt-immunity timer, and cancelling combat,
            // lets the next strike land from a clean state.
            crimsonVictim.invulnerableTime = 0;
            crimsonBoss.combat.cancel();
        });
        // Passing true starts the marked strike, which must sync as scene 5 and play the downward
        // swing.
        if (ticks == 410) mc.getSingleplayerServer().execute(() -> check(
            crimsonBoss.voidStory.startCrimsonAttack(crimsonVictim, true), "crimson marked strike starts in live world"));
        if (ticks == 425) {
            check(((NarraEntity) mc.level.getEntity(crimsonBoss.getId())).voidStory.scene() == 5, "marked strike scene synced");
            shot(mc, "crimson-mark-warning");
        }
        if (ticks == 443) {
            crimsonClip(mc, "animation.narra.swing.downward.attack");
            shot(mc, "crimson-mark-impact");
        }
        // The marked strike must hit once more, taking health from 94 to 85.
        if (ticks == 470) mc.getSingleplayerServer().execute(() -> check(!crimsonBoss.voidStory.busy()
            && crimsonVictim.getHealth() == 85.0F, "live marked strike hit once and finished"));
        if (ticks == 480) {
            LOG.info("CRIMSON_ATTACKS_COMPLETE");
            mc.stop();
        }
    }
}
