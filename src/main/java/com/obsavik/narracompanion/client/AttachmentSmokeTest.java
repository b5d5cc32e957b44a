/*
 * Drives an in-game visual regression run in a single-player world. Once the player exists it
 * builds a flat stage on the server and spawns one tamed, frozen companion. It then plays a list
 * of moment scenes on that companion one after another, and finishes with one skin pass on scene
 * 25. Each client tick advances a shared counter: prepare resets the actor on the server thread,
 * and the client waits until its copy of the entity shows the requested moment and skin, timing
 * its checks from that tick. Sixteen ticks later it asserts bone and hand positions and takes
 * screenshots, then advances on a scheduled tick. Any failed check or stalled scene throws, and a
 * full pass stops the client.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.registry.ModEntities;
import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3f;
import org.slf4j.Logger;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationProcessor;

public final class AttachmentSmokeTest {

    private static final Logger LOG = LogUtils.getLogger();
    /**
     * With the narra.fitFocused system property set, only nine scenes run; otherwise every scene
     * number from 1 to 45 inclusive runs.
     */
    private static final int[] SCENES = Boolean.getBoolean("narra.fitFocused")
            ? new int[]{1, 21, 25, 26, 28, 30, 35, 36, 45}
            : java.util.stream.IntStream.rangeClosed(1, 45).toArray();
    /**
     * Scenes that get an extra screenshot 30 ticks after they are first seen, during the routine
     * pass only.
     */
    private static final int[] DETAIL = {1, 15, 19, 25, 26, 28, 30, 32, 35, 36, 39};

    /**
     * Shared step state: tick counts client ticks since the player appeared, and stage indexes
     * SCENES (it starts at narra.fitStart, default 0); once stage reaches SCENES.length the skin
     * pass begins. seen is the tick the client first matched the scene, next is the tick to
     * advance on (0 means none is scheduled yet), and prepared is the tick prepare last ran.
     */
    private static int tick, stage = Integer.getInteger("narra.fitStart", 0), seen, next, skin, prepared;
    /**
     * Written on the server thread during setup and read on the client thread, hence volatile.
     */
    private static volatile NarraEntity actor;

    /**
     * A failure throws instead of returning, so the tick handler stops at the first failed
     * assertion; every pass is logged with its label.
     */
    private static void check(boolean ok, String label) {
        if (!ok) throw new IllegalStateException("ATTACHMENT_FAIL " + label);
        LOG.info("ATTACHMENT_PASS {}", label);
    }

    private static void prepare(Minecraft mc) {
        // Past the last routine stage the scene is fixed at 25 and the skin counter picks the
        // skin; routine stages always use skin 0. Resetting next and seen makes the tick handler
        // wait for the new scene before it schedules anything.
        int scene = stage < SCENES.length ? SCENES[stage] : 25;
        int selected = stage < SCENES.length ? 0 : skin; next = 0; seen = 0; prepared = tick;
        // Only the boat scene is viewed in third person from the front.
        mc.options.setCameraType(scene == 35 ? CameraType.THIRD_PERSON_FRONT : CameraType.FIRST_PERSON);
        // Entity and world changes are queued onto the integrated server's thread instead of
        // running on the client thread.
        mc.getSingleplayerServer().execute(() -> {
            NarraEntity n = actor; ServerPlayer p = (ServerPlayer) n.getOwner(); ServerLevel l = p.serverLevel();
            p.stopRiding(); n.stopRiding();
            // Boats within 10 blocks, such as one left by the boat scene, are discarded so each
            // scene starts without a vehicle.
            for (net.minecraft.world.entity.vehicle.Boat b : l.getEntitiesOfClass(net.minecraft.world.entity.vehicle.Boat.class,
                    n.getBoundingBox().inflate(10.0))) b.discard();
            n.setNoAi(true); n.setNoGravity(true); n.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            n.moveTo(18.5, 101, 238.5); n.setOnGround(true); n.setYRot(0); n.yBodyRot = 0; n.yBodyRotO = 0; n.setYHeadRot(0); n.setXRot(0);
            // Scene 45 uses allay skin 1 with no allays; every other scene uses allay skin 0 with
            // two allays.
            n.setSkin(selected); n.setAllaySkin(scene == 45 ? 1 : 0); n.extras.allays(scene == 45 ? 0 : 2); n.setCampPose(0);
            n.setOrderedToSit(false); n.setInSittingPose(false); n.setCampEnabled(true); n.moments.clear(); n.setHealth(n.getMaxHealth()); n.extras.stowForOffer();
            n.setAutoTorch(false); n.lantern.clear(); n.setItemSlot(EquipmentSlot.CHEST, scene == 36 ? new ItemStack(Items.ELYTRA) : ItemStack.EMPTY);
            // Places the player at 17, 241.5 facing the actor at 18.5, 238.5: yaw 207 gives a
            // facing of about (0.45, -0.89), which matches the normalised offset (1.5, -3); pitch
            // 8 tilts the view slightly downward.
            p.teleportTo(l, 17.0, 101, 241.5, java.util.Set.of(), 207, 8);
            p.setNoGravity(false); p.getAbilities().flying = false; p.onUpdateAbilities();
            p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // The 1200-tick moment outlasts the at most 38 ticks a routine scene stays on screen
            // after it is seen.
            n.moments.start(scene, 1200);
            if (scene == 1) n.moments.hold(new ItemStack(Items.POTION));
            if (scene == 15 || scene == 30) n.moments.hold(new ItemStack(Items.BREAD));
            if (scene == 32) n.moments.hold(new ItemStack(Items.POPPY));
            if (scene == 39) n.moments.hold(new ItemStack(Items.NAME_TAG));
            if (scene == 25 || scene == 26) n.moments.hold(new ItemStack(Items.FISHING_ROD));
            // Scene 19 sets the synced TORCH flag directly instead of handing the actor an item.
            if (scene == 19) n.getEntityData().set(NarraEntity.TORCH, true);
            if (scene == 35) {
                net.minecraft.world.entity.vehicle.Boat b = new net.minecraft.world.entity.vehicle.Boat(l, 18.5, 101, 238.5);
                b.setYRot(0); l.addFreshEntity(b); p.moveTo(b.position()); p.startRiding(b); n.moveTo(b.position()); n.startRiding(b); n.moments.start(scene, 1200);
            }
            // Scene 36 pairs the elytra equipped above with an airborne flight state.
            if (scene == 36) { n.setOnGround(false); n.flightFlag(true); }
        });
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Does nothing outside a single-player world, because both setup and prepare need the
        // integrated server.
        if (mc.player == null || mc.getSingleplayerServer() == null) return;
        // Pausing, the GUI and toasts are suppressed on every tick so screenshots show only the
        // scene.
        tick++; mc.options.pauseOnLostFocus = false; mc.options.hideGui = true; mc.getToasts().clear();
        // One-time stage setup, 20 ticks after the player appears.
        if (tick == 20) {
            UUID id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() -> {
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                ServerLevel l = p.serverLevel();
                // Removes every mob within 100 blocks and turns off natural spawning, so nothing
                // else wanders into the frame.
                for (Mob old : l.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(100.0))) old.discard();
                l.getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, l.getServer());
                // Day time 6000 and 10000 ticks of clear weather keep the lighting the same for
                // every scene.
                l.setDayTime(6000); l.setWeatherParameters(10000, 0, false, false);
                // Builds a 17 by 16 stone floor at y 100 (x 12 to 28, z 232 to 247) with nine air
                // layers above it, around the actor's spot at 18.5, 238.5.
                for (int x = 12; x < 29; x++) for (int z = 232; z < 248; z++) {
                    l.setBlockAndUpdate(new BlockPos(x, 100, z), Blocks.STONE.defaultBlockState());
                    for (int y = 101; y < 110; y++) l.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
                // Taming to the player makes getOwner return the player that prepare and the boat
                // checks rely on.
                actor = ModEntities.NARRA.get().create(l); actor.moveTo(18.5, 101, 238.5); actor.tame(p);
                actor.adventure.autoDeathGuide = false;
                actor.extras.allays(2); actor.addTag("attachment-preview");
                actor.setNoAi(true); actor.setNoGravity(true); l.addFreshEntity(actor);
            });
        }
        if (actor == null) return;
        // The first scene is prepared ten ticks after setup was queued.
        if (tick == 30) prepare(mc);
        // Looks up the client copy by the server entity's id; until it reports the requested
        // moment and skin, the only action is the timeout check, which fires 260 ticks after
        // prepare and never before tick 50.
        if (!(mc.level.getEntity(actor.getId()) instanceof NarraEntity n)
                || n.moments.current() != (stage < SCENES.length ? SCENES[stage] : 25)
                || n.getSkin() != (stage < SCENES.length ? 0 : skin)) {
            if (tick > prepared + 260 && tick > 50) check(false, "timeout scene " + (stage + 1));
            return;
        }
        // The first matching tick; every check and screenshot is timed from here.
        if (seen == 0) seen = tick;
        int scene = stage < SCENES.length ? SCENES[stage] : 25;
        // Checks run 16 ticks after the scene appears and read bone state from the renderer's
        // animation processor.
        if (tick == seen + 16) {
            NarraRenderer renderer = (NarraRenderer) mc.getEntityRenderDispatcher().getRenderer(n);
            AnimationProcessor<NarraEntity> processor = renderer.getGeoModel().getAnimationProcessor();
            software.bernie.geckolib.cache.object.GeoBone right = processor.getBone("rightArm");
            software.bernie.geckolib.cache.object.GeoBone left = processor.getBone("leftArm");
            check(right != null && left != null, "scene " + scene + " skin " + n.getSkin() + " renders arms");
            AnimatableManager<software.bernie.geckolib.animatable.GeoAnimatable> manager =
                    n.getAnimatableInstanceCache().getManagerForId(n.getId());
            AnimationController<software.bernie.geckolib.animatable.GeoAnimatable> c = manager.getAnimationControllers()
                    .get(scene <= 2 ? "moment_controller" : "move_controller");
            check(c.getCurrentRawAnimation() != null, "scene " + scene + " animation is active");
            if (scene == 1 || scene == 30) check(Math.abs(right.getScaleX() - 1) < 0.001 && Math.abs(right.getScaleY() - 1) < 0.001
                    && Math.abs(right.getScaleZ() - 1) < 0.001, "food and potion arm keeps original size");
            if (scene == 30) check(Math.abs(processor.getBone("waist").getPosY()) < 0.001
                    && Math.abs(processor.getBone("leftLeg").getRotX()) < 0.001 && Math.abs(processor.getBone("rightLeg").getRotX()) < 0.001,
                    "eating remains standing");
            if (scene == 35) check(Math.abs(processor.getBone("head").getPosX()) < 0.001
                    && Math.abs(processor.getBone("head").getRotZ()) < 0.001, "boat head stays centered and level");
            if (scene == 25 || scene == 26) {
                check(NarraFishingPose.tip(n, 0).y > 0.65f, "fishing rod stands upright");
                if (scene == 26) check(NarraFishingPose.pull(n, 0) > 0.5f, "catch drives visible rod yank");
                // The left palm's target is the right hand plus the rod grip offset at the current
                // partial tick. The left palm must land within 0.06 of that target, and the two
                // palms must stay more than 0.18 apart.
                Vector3f target = NarraAttachments.hand(right).add(NarraFishingPose.gripOffset(n,
                        mc.getTimer().getGameTimeDeltaPartialTick(true)));
                check(NarraAttachments.hand(left).distance(NarraAttachments.hand(right)) > 0.18,
                        "fishing palms do not overlap");
                float error = NarraAttachments.hand(left).distance(target);
                // The screenshot is taken before the failing check throws, so the failing frame is
                // kept.
                if (error >= 0.06) Screenshot.grab(mc.gameDirectory, "narra-fit-contact-failure.png", mc.getMainRenderTarget(), ignored -> {});
                check(error < 0.06, "two hand rod contact skin " + n.getSkin() + " error " + error);
            }
            if (scene == 35) {
                check(n.isPassenger() && n.getOwner().getVehicle() == n.getVehicle(), "boat keeps both passengers");
                LivingEntity o = n.getOwner();
                net.minecraft.world.phys.Vec3 base = o.getPosition(mc.getTimer().getGameTimeDeltaPartialTick(true));
                // side runs across the owner's body and (-sin yaw, 0, cos yaw) is the facing
                // direction. With yaw 0 these are (1,0,0) and (0,0,1), so the right target is base
                // + (-0.17, 1.12, 0.12) and the left target is base + (0.17, 1.12, 0.12).
                double yaw = Math.toRadians(o.yBodyRot);
                net.minecraft.world.phys.Vec3 side = new net.minecraft.world.phys.Vec3(Math.cos(yaw), 0, Math.sin(yaw));
                float partial = mc.getTimer().getGameTimeDeltaPartialTick(true);
                Vector3f rt = NarraPoseFit.shoulderTarget(n,
                        base.subtract(side.scale(0.17)).add(new net.minecraft.world.phys.Vec3(-Math.sin(yaw), 0, Math.cos(yaw)).scale(0.12)).add(0, 1.12, 0),
                        partial);
                Vector3f lt = NarraPoseFit.shoulderTarget(n,
                        base.add(side.scale(0.17)).add(new net.minecraft.world.phys.Vec3(-Math.sin(yaw), 0, Math.cos(yaw)).scale(0.12)).add(0, 1.12, 0),
                        partial);
                float er = NarraAttachments.hand(right).distance(rt), el = NarraAttachments.hand(left).distance(lt);
                // Errors and positions are logged and a screenshot is grabbed before the check, so
                // both exist even when the check fails.
                LOG.info("BOAT_FIT_DEBUG errors={} {} actor={} owner={} right={} left={} rt={} lt={}",
                        er, el, n.position(), o.position(), NarraAttachments.hand(right), NarraAttachments.hand(left), rt, lt);
                Screenshot.grab(mc.gameDirectory, "narra-fit-boat-contact.png", mc.getMainRenderTarget(), ignored -> {});
                check(er < 0.08 && el < 0.08, "boat hug palms reach owner chest");
            }
            if (stage < SCENES.length) Screenshot.grab(mc.gameDirectory,
                    "narra-fit-scene-" + scene + ".png", mc.getMainRenderTarget(), ignored -> {});
            else if (skin == 1 || skin == 2 || skin == 7) Screenshot.grab(mc.gameDirectory,
                    "narra-fit-skin-" + skin + ".png", mc.getMainRenderTarget(), ignored -> {});
            // Routine scenes advance 38 ticks after they are seen; the skin pass advances after 23
            // ticks.
            next = seen + (stage < SCENES.length ? 38 : 23);
        }
        if (stage < SCENES.length && tick == seen + 30 && java.util.Arrays.stream(DETAIL).anyMatch(v -> v == scene)) {
            Screenshot.grab(mc.gameDirectory, "narra-fit-scene-" + scene + "-late.png", mc.getMainRenderTarget(), ignored -> {});
        }
        // Until next has been scheduled and reached, only the timeout applies.
        if (next <= 0 || tick != next) {
            if (tick > prepared + 260 && tick > 50) check(false, "timeout scene " + (stage + 1));
            return;
        }
        // When stage reaches SCENES.length, the skin pass starts at skin 0 on scene 25; each later
        // advance moves on to the next skin.
        if (stage < SCENES.length) { stage++; if (stage == SCENES.length) skin = 0; } else skin++;
        // After the skin-0 pass the skin counter reaches 1, so the summary is logged and the
        // client stops; otherwise the next scene is prepared.
        if (skin >= 1) { LOG.info("ATTACHMENT_PASS {} routine scenes and {} skin contacts", SCENES.length, 1); mc.stop(); }
        else prepare(mc);
    }
}
