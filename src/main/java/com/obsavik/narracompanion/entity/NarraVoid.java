/*
 * Runs the untamed boss's void abilities on the server as a scene state machine, driven by tick()
 * once per game tick. When no scene runs, tick() counts down cooldowns and starts the scripted
 * final sequence, a crimson attack, the frenzy dash or the Void Well, in that order of preference.
 * While a scene runs, tick() advances VOID_TIME and dispatches on the VOID_SCENE number. Scene
 * number, time, lift height and the frenzy and encounter flags live in the entity's synced data,
 * which the public getters and renderHeight read; cooldowns, the well centre, the attack target
 * and the hit set are plain fields shared between the attacks. begin() claims the entity for a
 * scene and cancel() returns it to idle, while the frenzy, laugh, dread and blink routines run
 * alongside.
 */
package com.obsavik.narracompanion.entity;

import com.obsavik.narracompanion.NarraJournal;
import com.obsavik.narracompanion.registry.ModEntities;
import com.obsavik.narracompanion.registry.ModSounds;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Unchained Narra's void abilities: the Void Well, the arrival rites, the crimson
 * attacks, the frenzy dash and the blink.
 */
public final class NarraVoid {
	/**
	 * The owning entity; every check reads its state and synced data.
	 */
	private final NarraEntity narra;
	/**
	 * Ticks until the Void Well may be tried. It counts down every tick, is set to 300 on casting,
	 * and is cut to at most 140 when the frenzy begins.
	 */
	private int wellCooldown = 240;
	/**
	 * Centre of the current well or crimson attack, or null when idle. cancel() clears it, and a
	 * non-arrival scene that finds it null is cancelled.
	 */
	private Vec3 well;
	/** Whether the current arrival spawns void phantoms around her. */
	private boolean summonPhantoms;
	/** A crimson tome arrival deferred to the next tick. */
	private boolean pendingBookArrival;
	/** Ticks until her next combat laugh. */
	private int laughCooldown = 240;
	/** The last laugh played, so the three are never the same twice running. */
	private int lastLaugh = -1;
	/** Time until the next heartbeat of the final-stand dread state. */
	private int dreadCooldown = 120;
	/**
	 * Set once the half-health reinforcement summon adds at least one minion. Only a crimson tome
	 * arrival or load() clears it.
	 */
	private boolean reinforcementUsed;
	/**
	 * Zero means a frenzy dash may start. It counts down every tick and is set to 16 after a
	 * broken-off dash, 12 after a completed one and 60 after the final sequence.
	 */
	private int dashCooldown;
	/**
	 * Counts down from 120 when the frenzy begins. While it is positive, combatLaugh() only plays
	 * burst laughs and lightning.
	 */
	private int laughBurstTicks;
	/**
	 * Horizontal unit vector, re-aimed at the target at the start of each 16-tick dash cycle.
	 */
	private Vec3 dashDirection = Vec3.ZERO;
	/**
	 * Ticks until the next blink attempt.
	 */
	private int blinkCooldown = 120;
	/**
	 * Whether the low-health final sequence has been started in this encounter.
	 */
	private boolean finalUsed;
	/**
	 * Final-sequence step: 1 sun rites, 2 dash, 3 ring, 0 none. Each step advances when the
	 * matching scene finishes.
	 */
	private int finalStep;
	public boolean finalPhaseUsed() { return finalUsed; }

	/** Allows the final phase to be used again. */
	public void resetFinalPhase() {
		// Clearing finalStep as well keeps a half-run sequence from resuming.
		finalUsed = false;
		finalStep = 0;
	}

	/**
	 * Only boss form 3 during a crimson encounter can blink.
	 */
	private boolean blinkForm() { return narra.getBossForm() == 3 && crimsonEncounter(); }

	/** Teleport just behind the target player. Only the crimson encounter form can
	 *  do this. */
	public boolean blinkBehind(Player target) {
		// Returns false without touching the cooldown unless every condition holds: crimson form,
		// cooldown at zero, idle, and the player being her current target in the same level,
		// between 3 and 18 blocks away (squared 9 and 324) and in line of sight.
		if (!(narra.level() instanceof ServerLevel level) || !blinkForm() || blinkCooldown > 0
				|| narra.isTame() || !narra.isAlive() || narra.isDowned() || narra.getBossPhase() != 0
				|| busy() || narra.combat.animating() || narra.moments.utility()
				|| narra.isSpecialSlashActive()
				|| target == null || narra.getTarget() != target || target.level() != level
				|| !eligible(target) || narra.distanceToSqr(target) < 9.0
				|| narra.distanceToSqr(target) > 18.0 * 18.0
				|| !narra.hasLineOfSight(target)) return false;
		Vec3 look = target.getLookAngle();
		Vec3 flat = new Vec3(look.x, 0.0, look.z);
		// Looking almost straight up or down leaves no horizontal part, so the facing falls back
		// to yaw: (-sin yaw, 0, cos yaw) is the horizontal forward vector.
		if (flat.lengthSqr() < 0.001) {
			double yaw = Math.toRadians(target.getYRot());
			flat = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
		}
		flat = flat.normalize();
		// Rotates forward by 90 degrees in the horizontal plane to get the sideways axis for the
		// shoulder offsets.
		Vec3 side = new Vec3(-flat.z, 0.0, flat.x);
		Vec3 destination = null;
		// Try directly behind, then either rear shoulder, each at a few heights; only
		// safe landings count.
		for (double lateral : new double[] { 0.0, 0.6, -0.6 }) {
			for (int vertical : new int[] { 0, 1, -1, 2, -2 }) {
				// Worked example: a target at (0, 64, 0) facing +Z gives flat (0, 0, 1) and side
				// (-1, 0, 0), so the candidates are (0, 64, -2.5), then (-0.6, 64, -2.5) and (0.6,
				// 64, -2.5).
				Vec3 candidate = target.position().subtract(flat.scale(2.5)).add(side.scale(lateral));
				// Heights are probed in the order 0, +1, -1, +2, -2 around the target's feet, so
				// the nearest usable level wins.
				BlockPos p = BlockPos.containing(candidate.x, target.getY() + vertical, candidate.z);
				BlockPos floor = p.below();
				// Needs a loaded chunk and the floor plus two blocks of headroom inside the build
				// height.
				if (!level.hasChunkAt(p) || level.isOutsideBuildHeight(floor)
						|| level.isOutsideBuildHeight(p.above(2))) continue;
				BlockState ground = level.getBlockState(floor);
				// The floor must have a sturdy top face, hold no fluid and not be one of the
				// listed damaging blocks.
				if (!ground.isFaceSturdy(level, floor, Direction.UP)
						|| !ground.getFluidState().isEmpty()
						|| ground.is(Blocks.MAGMA_BLOCK) || ground.is(Blocks.CACTUS)
						|| ground.is(Blocks.CAMPFIRE) || ground.is(Blocks.SOUL_CAMPFIRE)) continue;
				Vec3 moved = Vec3.atBottomCenterOf(p);
				// Moves her current bounding box to the candidate so the checks test her exact
				// landing footprint.
				AABB finalBounds = narra.getBoundingBox().move(moved.subtract(narra.position()));
				// Rejects spots outside the world border, colliding with blocks, holding liquid or
				// overlapping any living non-spectator entity.
				if (!level.getWorldBorder().isWithinBounds(finalBounds)
						|| !level.noCollision(narra, finalBounds)
						|| level.containsAnyLiquid(finalBounds)
						|| !level.getEntities(narra, finalBounds, entity -> entity.isAlive() && !entity.isSpectator()).isEmpty()) continue;
				boolean hazard = false;
				// Scans every block position the landing box touches for fire, berry bushes,
				// wither roses or powder snow.
				for (BlockPos occupied : BlockPos.betweenClosed(
						BlockPos.containing(finalBounds.minX, finalBounds.minY, finalBounds.minZ),
						BlockPos.containing(finalBounds.maxX, finalBounds.maxY, finalBounds.maxZ))) {
					BlockState state = level.getBlockState(occupied);
					if (state.is(BlockTags.FIRE) || state.is(Blocks.SWEET_BERRY_BUSH)
							|| state.is(Blocks.WITHER_ROSE) || state.is(Blocks.POWDER_SNOW)) {
						hazard = true;
						break;
					}
				}
				if (hazard) continue;
				// A ray from her eye height at the landing spot to the target's eyes must hit no
				// block, so she arrives in sight of the target.
				if (level.clip(new ClipContext(moved.add(0.0, narra.getEyeHeight(), 0.0),
						target.getEyePosition(), ClipContext.Block.COLLIDER,
						ClipContext.Fluid.NONE, narra)).getType() != HitResult.Type.MISS) continue;
				destination = moved;
				break;
			}
			if (destination != null) break;
		}
		// A failed search retries after 40 ticks instead of waiting out the full cooldown.
		if (destination == null) {
			blinkCooldown = 40;
			return false;
		}
		Vec3 origin = narra.position();
		// Navigation is stopped before the move, and momentum and fall distance are zeroed, so the
		// jump is not carried on or counted as a fall.
		narra.getNavigation().stop();
		narra.moveTo(destination);
		narra.setDeltaMovement(Vec3.ZERO);
		narra.fallDistance = 0.0F;
		narra.setOnGround(true);
		narra.lookAt(EntityAnchorArgument.Anchor.EYES,
				target.getEyePosition());
		// lookAt sets only the yaw, so body and head rotation are copied from it.
		narra.yBodyRot = narra.getYRot();
		narra.setYHeadRot(narra.getYRot());
		// Particles mark both ends; the sound plays at the origin through the level and at the
		// destination through the entity.
		level.sendParticles(ParticleTypes.REVERSE_PORTAL, origin.x, origin.y + 1.0, origin.z,
				24, 0.35, 0.6, 0.35, 0.04);
		level.sendParticles(ParticleTypes.PORTAL, destination.x, destination.y + 1.0,
				destination.z, 24, 0.35, 0.6, 0.35, 0.04);
		level.playSound(null, origin.x, origin.y, origin.z, SoundEvents.ENDERMAN_TELEPORT,
				narra.getSoundSource(), 0.55F, 1.0F);
		narra.playSound(SoundEvents.ENDERMAN_TELEPORT, 0.55F, 1.0F);
		// The chime and action-bar warning reach only the player she landed behind.
		if (target instanceof ServerPlayer player) {
			player.playNotifySound(SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.PLAYERS, 0.85F, 0.65F);
			player.displayClientMessage(Component.translatable("narra.blink.warning"), true);
		}
		// Hold off her other attacks briefly after landing.
		narra.combat.reserveAnimation(10);
		// Gives 160 to 260 ticks, since nextInt(101) yields 0 to 100; load() clamps to the same
		// upper bound.
		blinkCooldown = 160 + narra.getRandom().nextInt(101);
		return true;
	}

	private void blinkTick() {
		// The cooldown is frozen outside the blink form.
		if (!blinkForm() || narra.isTame() || narra.getBossPhase() != 0 || narra.isDowned() || !narra.isAlive())
			return;
		if (blinkCooldown > 0) blinkCooldown--;
		// If blinkBehind's guard fails, the cooldown stays at zero and the blink is tried again on
		// each later tick.
		if (blinkCooldown == 0 && narra.getTarget() instanceof Player target) blinkBehind(target);
	}

	public boolean startFrenzyDash(LivingEntity target) {
		// Only while frenzied and idle, holding a sword, with the target within 16 blocks and in
		// sight.
		if (!(narra.level() instanceof ServerLevel) || !frenzied() || busy() || narra.combat.animating()
				|| narra.moments.utility() || narra.isSpecialSlashActive()
				|| !narra.getMainHandItem().is(ItemTags.SWORDS) || target == null
				|| !eligible(target) || narra.distanceToSqr(target) > 16.0 * 16.0
				|| !narra.hasLineOfSight(target)) return false;
		// Scene 7 reuses crimsonTarget and crimsonHits from the crimson attacks.
		begin(7);
		crimsonTarget = target.getUUID();
		crimsonHits.clear();
		narra.level().broadcastEntityEvent(narra, (byte) 97);
		return true;
	}

	/**
	 * Three dashes over 48 ticks. cycle = (t - 1) % 16 is 0 at t = 1, 17 and 33, when she re-aims,
	 * and 3 to 7 on the five movement ticks after each aim.
	 */
	private void dashTick(ServerLevel level, int t) {
		Entity entity = level.getEntity(crimsonTarget);
		if (!(entity instanceof LivingEntity target) || !eligible(target)
				|| narra.distanceToSqr(target) > 20.0 * 20.0) {
			cancel();
			dashCooldown = 16;
			return;
		}
		int cycle = (t - 1) % 16;
		if (cycle == 0) {
			if (!narra.hasLineOfSight(target)) {
				cancel();
				dashCooldown = 16;
				return;
			}
			Vec3 offset = target.position().subtract(narra.position());
			dashDirection = new Vec3(offset.x, 0.0, offset.z).normalize();
			// Clearing the hits on each aim lets every dash strike once.
			crimsonHits.clear();
			narra.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
			// atan2(-x, z) in degrees is the yaw that faces dashDirection, the inverse of the
			// forward formula.
			narra.setYRot((float) (Math.atan2(-dashDirection.x, dashDirection.z) * 180.0 / Math.PI));
			narra.yBodyRot = narra.getYRot();
			// Variant t / 16 % 3 gives 0, 1 and 2 for the aims at t = 1, 17 and 33.
			narra.playAttackSound(t / 16 % 3);
		}
		if (cycle >= 3 && cycle <= 7) {
			// Five steps of 1.15 blocks carry her up to 5.75 blocks per dash.
			Vec3 step = dashDirection.scale(1.15);
			Vec3 next = narra.position().add(step);
			// She steps only when the block just under the next position has a collision shape, so
			// a dash stops at ledges; move() still collides with walls.
			BlockPos ground = BlockPos.containing(next.x, narra.getY() - 0.15, next.z);
			if (level.hasChunkAt(ground) && !level.isOutsideBuildHeight(ground)
					&& !level.getBlockState(ground).getCollisionShape(level, ground).isEmpty())
				narra.move(MoverType.SELF, step);
			level.sendParticles(new DustParticleOptions(new Vector3f(0.55F, 0.01F, 0.025F), 1.0F),
					narra.getX(), narra.getY() + 0.7, narra.getZ(), 8, 0.25, 0.4, 0.25, 0.01);
			// A hit needs her within 2.5 blocks (6.25 squared) and 2 blocks of height, and line of
			// sight. crimsonHits.add is false for a repeat, and the damage is 45% of her attack
			// damage.
			if (narra.distanceToSqr(target) <= 6.25 && Math.abs(narra.getY() - target.getY()) < 2.0
					&& narra.hasLineOfSight(target) && crimsonHits.add(target.getUUID())
					&& target.hurt(narra.damageSources().mobAttack(narra),
					(float) narra.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.45F)) {
				level.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY() + 1.0,
						target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
			}
		}
		if (t >= 48) {
			// The sequence ends after the third dash; step 2 becomes 3 so tick() starts the ring
			// attack next.
			cancel();
			dashCooldown = 12;
			narra.combat.reserveAnimation(8);
			if (finalStep == 2) finalStep = 3;
		}
	}

	/**
	 * Fixed modifier id, so the frenzy speed boost can be checked, added once and removed.
	 */
	private static final ResourceLocation FRENZY_SPEED =
			ResourceLocation.fromNamespaceAndPath("narracompanion", "crimson_frenzy");

	public boolean frenzied() {
		// A stale flag reads false whenever she is out of the crimson form, tamed, dead, downed or
		// past phase 0.
		return narra.getEntityData().get(NarraEntity.CRIMSON_FRENZY)
				&& crimsonEncounter() && narra.getBossForm() == 3 && !narra.isTame()
				&& narra.isAlive() && !narra.isDowned() && narra.getBossPhase() == 0;
	}

	public void resetFrenzy() {
		// Clears the burst, the synced flag and the speed boost together.
		laughBurstTicks = 0;
		narra.getEntityData().set(NarraEntity.CRIMSON_FRENZY, false);
		narra.getAttribute(Attributes.MOVEMENT_SPEED)
				.removeModifier(FRENZY_SPEED);
	}

	private void frenzyTick() {
		// Outside the crimson fight the frenzy is torn down every tick.
		if (!crimsonEncounter() || narra.getBossForm() != 3 || narra.isTame() || !narra.isAlive()
				|| narra.isDowned() || narra.getBossPhase() != 0) {
			resetFrenzy();
			return;
		}
		// Begins once she drops below half health, but not during an arrival.
		if (!frenzied() && narra.getHealth() < narra.getMaxHealth() * 0.5F && !arriving()) {
			narra.getEntityData().set(NarraEntity.CRIMSON_FRENZY, true);
			laughBurstTicks = 120;
			playLaugh(0.85F);
			laughCooldown = 28;
			// Makes a dash available at once and holds the next crimson attack for 100 ticks.
			dashCooldown = 0;
			crimsonCooldown = 100;
			// Brings the well forward to at most 140 ticks without pushing it back.
			wellCooldown = Math.min(wellCooldown, 140);
		}
		AttributeInstance speed = narra.getAttribute(Attributes.MOVEMENT_SPEED);
		// The transient +45% total speed boost is not saved, so this check re-adds it on any tick
		// it is missing, such as after a reload with the frenzy flag set.
		if (frenzied() && !speed.hasModifier(FRENZY_SPEED))
			speed.addTransientModifier(new AttributeModifier(
					FRENZY_SPEED, 0.45, AttributeModifier.Operation
					.ADD_MULTIPLIED_TOTAL));
	}

	/**
	 * Counts down in tick() only while idle and outside the final sequence.
	 */
	private int crimsonCooldown = 160;
	/**
	 * 1 means sun rites come next, 0 the expanding ring.
	 */
	private int nextCrimsonAttack;
	/**
	 * Target of the current crimson attack or dash, looked up again each tick through
	 * level.getEntity.
	 */
	private UUID crimsonTarget;
	/**
	 * Entities already damaged in the current attack or dash; each can be hit once.
	 */
	private final Set<UUID> crimsonHits = new HashSet<>();

	public boolean crimsonEncounter() {
		return narra.getEntityData().get(NarraEntity.CRIMSON_ENCOUNTER);
	}

	public boolean startCrimsonAttack(LivingEntity target, boolean sunRites) {
		// Needs the crimson form, idleness and the target within 14 blocks and in sight.
		if (!(narra.level() instanceof ServerLevel) || !crimsonEncounter() || narra.getBossForm() != 3
				|| narra.isTame() || narra.getBossPhase() != 0 || narra.isDowned() || busy()
				|| narra.moments.utility() || narra.combat.animating() || narra.isSpecialSlashActive()
				|| target == null || !eligible(target)
				|| narra.distanceToSqr(target) > 14.0 * 14.0 || !narra.hasLineOfSight(target))
			return false;
		// Captured before begin() so the sun-rites mark sits where the target stood.
		Vec3 marked = target.position();
		// Sun rites are scene 5, centred on the marked spot; the ring is scene 4, centred on her
		// own position.
		begin(sunRites ? 5 : 4);
		well = sunRites ? marked : narra.position();
		crimsonTarget = target.getUUID();
		crimsonHits.clear();
		// The marked strike and the expanding ring alternate.
		crimsonCooldown = (frenzied() ? 100 : 180) + narra.getRandom().nextInt(frenzied() ? 41 : 61);
		// Sets the opposite kind for the next regular attack.
		nextCrimsonAttack = sunRites ? 0 : 1;
		narra.playSound(SoundEvents.EVOKER_PREPARE_ATTACK, 0.65F, 0.6F);
		return true;
	}

	private void crimsonAttackTick(ServerLevel level, int t) {
		Entity entity = level.getEntity(crimsonTarget);
		// Beyond 32 blocks, or once the target is gone, the attack is dropped.
		if (!(entity instanceof LivingEntity target) || !eligible(target) || narra.distanceToSqr(target) > 32.0 * 32.0) {
			cancel();
			return;
		}
		boolean sunRites = scene() == 5;
		DustParticleOptions red = new DustParticleOptions(new Vector3f(0.9F, 0.012F, 0.025F), 0.95F);
		// Sun rites keep radius 2.25. The ring stays at 1.1 until tick 20 and then grows by (t -
		// 18) * 0.35: 0.7 at t = 20, 4.2 at t = 30 and 7.7 at t = 40.
		double radius = sunRites ? 2.25 : t < 20 ? 1.1 : (t - 18) * 0.35;
		// Every other tick, 48 points spaced pi/24 apart trace the full circle.
		if (t % 2 == 0) for (int i = 0; i < 48; i++) {
			double angle = i * Math.PI / 24.0;
			level.sendParticles(red, well.x + Math.cos(angle) * radius, well.y + 0.15,
					well.z + Math.sin(angle) * radius, 1, 0.02, 0.04, 0.02, 0.0);
		}
		if (sunRites && t < 30 && t % 5 == 0)
			level.sendParticles(ParticleTypes.SMOKE, well.x, well.y + 0.2, well.z, 8, 0.5, 0.1, 0.5, 0.005);
		// The burst comes at tick 30 for sun rites and tick 20 for the ring.
		if (t == (sunRites ? 30 : 20)) {
			narra.playSound(SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), 0.8F, 0.65F);
			if (sunRites) {
				for (int y = 0; y < 5; y++)
					level.sendParticles(red, well.x, well.y + y * 0.6, well.z, 16, 0.45, 0.25, 0.45, 0.02);
				level.sendParticles(ParticleTypes.EXPLOSION, well.x, well.y + 0.3, well.z, 1, 0, 0, 0, 0);
			}
		}
		// Sun rites strike on tick 30 only; the ring checks every tick from 20 to 40 so its moving
		// edge catches targets as it passes.
		if (sunRites ? t == 30 : t >= 20 && t <= 40) for (LivingEntity victim : level.getEntitiesOfClass(
				LivingEntity.class, narra.getBoundingBox().inflate(18.0), this::eligible)) {
			double dx = victim.getX() - well.x;
			double dz = victim.getZ() - well.z;
			double distance = Math.sqrt(dx * dx + dz * dz);
			// Needs the victim within 2.5 blocks of the well's height, in her sight, with no block
			// between it and the well, and not hit before in this attack.
			if (Math.abs(victim.getY() - well.y) > 2.5 || !narra.hasLineOfSight(victim)
					|| !clearPath(level, victim) || crimsonHits.contains(victim.getUUID())) continue;
			// Sun rites hit within 2.25 blocks horizontally; the ring hits within 0.65 of its
			// current radius, so at t = 30 that is 3.55 to 4.85 blocks.
			if (sunRites ? distance > 2.25 : Math.abs(distance - radius) > 0.65) continue;
			crimsonHits.add(victim.getUUID());
			// Knockback is applied only if the hurt lands; passing (-dx, -dz) pushes the victim
			// outward from the well.
			if (victim.hurt(narra.damageSources().indirectMagic(narra, narra), sunRites ? 9.0F : 6.0F))
				victim.knockback(sunRites ? 0.3 : 0.55, -dx, -dz);
		}
		// Finished: step 1 after sun rites moves on to the dash, and step 3 after the ring ends
		// the sequence and sets longer cooldowns.
		if (t >= (sunRites ? 46 : 50)) {
			cancel();
			narra.combat.reserveAnimation(12);
			if (finalStep == 1 && sunRites) finalStep = 2;
			else if (finalStep == 3 && !sunRites) {
				finalStep = 0;
				dashCooldown = 60;
				crimsonCooldown = 120;
				wellCooldown = Math.max(wellCooldown, 120);
			}
		}
	}

	public NarraVoid(NarraEntity narra) { this.narra = narra; }
	/**
	 * Scene numbers: 0 idle, 1 arrival, 2 Void Well, 3 crimson arrival, 4 ring, 5 sun rites, 7
	 * dash.
	 */
	public int scene() { return narra.getEntityData().get(NarraEntity.VOID_SCENE); }
	public int time() { return narra.getEntityData().get(NarraEntity.VOID_TIME); }
	/**
	 * Any non-zero scene counts as busy.
	 */
	public boolean busy() { return scene() != 0; }
	public boolean arriving() { return scene() == 1 || scene() == 3; }
	public boolean crimsonArrival() { return scene() == 3; }

	/** Her rendered height above the ground during an arrival; eases down between
		ticks 24 and 44. */
	public double renderHeight(float partial) {
		// Outside an arrival she is drawn at ground height.
		if (!arriving()) return 0.0;
		double t = time() + partial;
		// Worked example: VOID_HEIGHT 6 at t = 34 gives drop 0.5 and a height of 6 * 0.75 = 4.5;
		// partial smooths the descent between ticks.
		double drop = Math.clamp((t - 24) / 20.0, 0.0, 1.0);
		return narra.getEntityData().get(NarraEntity.VOID_HEIGHT) * (1.0 - drop * drop);
	}

	private void begin(int scene) {
		// The scene outranks anything else she was doing.
		narra.moments.clear();
		narra.combat.cancel();
		narra.getNavigation().stop();
		narra.setRunningToOwner(false);
		// Time is reset before the scene is set, so the scene's first tick sees t = 1.
		narra.getEntityData().set(NarraEntity.VOID_TIME, 0);
		narra.getEntityData().set(NarraEntity.VOID_SCENE, scene);
	}

	/** Starts the arrival rite: she is lifted up by the rift. Only untamed boss Narra. */
	public void arrival() {
		// Server side, untamed, phase-0 boss only.
		if (narra.level().isClientSide || !narra.isBoss() || narra.isTame()
				|| narra.getBossPhase() != 0) return;
		// Measure the opening upward; she is lifted into clear space, not into the
		// ceiling.
		float liftHeight = 0;
		// Worked example: with her box free when raised 1, 2 and 3 blocks but blocked at 4, the
		// lift is 3; the search stops at 12 or at the build limit.
		for (int i = 1; i <= 12; i++) {
			if (narra.getY() + i + narra.getBbHeight() >= narra.level().getMaxBuildHeight()
					|| !narra.level().noCollision(narra,
					narra.getBoundingBox().move(0, i, 0))) break;
			liftHeight = i;
		}
		// The synced lift height drives renderHeight, the rift position and phantom spawn heights.
		narra.getEntityData().set(NarraEntity.VOID_HEIGHT, liftHeight);
		begin(1);
		narra.playSound(SoundEvents.PORTAL_TRIGGER, 0.8F, 0.65F);
	}

	/** Arrival from the tome without the crimson encounter. */
	public void arrivalFromTome() { arrivalFromTome(false); }

	public void arrivalFromTome(boolean crimson) {
		// Server side, boss form 3, untamed and phase 0 only.
		if (!(narra.level() instanceof ServerLevel level) || narra.getBossForm() != 3
				|| narra.isTame() || narra.getBossPhase() != 0) return;
		// A new tome arrival starts the fight fresh, without frenzy or final sequence.
		resetFrenzy();
		finalUsed = false;
		finalStep = 0;
		// Nearby players unlock the journal entry.
		for (ServerPlayer nearby : level.players())
			if (nearby.distanceToSqr(narra) <= 16.0 * 16.0)
				NarraJournal.unlock(nearby, NarraJournal.SUMMON);
		// Set before the ritual so NarraCrater sees the encounter type.
		narra.getEntityData().set(NarraEntity.CRIMSON_ENCOUNTER, crimson);
		BlockPos origin = NarraCrater.ritualSite(level, narra.blockPosition(), narra);
		// When a ritual site is found she is moved onto it first.
		if (origin != null) {
			narra.moveTo(Vec3.atBottomCenterOf(origin));
			NarraCrater.ritual(level, origin, crimson);
		}
		if (crimson) {
			narra.getEntityData().set(NarraEntity.CRIMSON_ENCOUNTER, true);
			reinforcementUsed = false;
			// Worked example: day time 30000 gives a day start of 24000, so the time becomes
			// 42000, tick 18000 of the same day.
			long dayStart = Math.floorDiv(level.getDayTime(), 24000L) * 24000L;
			level.setDayTime(dayStart + 18000L);
			// No clear time, 12000 ticks of rain with thunder.
			level.setWeatherParameters(0, 12000, true, true);
		}
		arrival();
		// arrival() may not have started the rite.
		if (arriving()) {
			// Turns the scene-1 arrival begun by arrival() into the crimson arrival.
			if (crimson) narra.getEntityData().set(NarraEntity.VOID_SCENE, 3);
			summonPhantoms = true;
			if (!crimson) {
				narra.playSound(ModSounds.BOSS_MUSIC.get(), 1.0F, 1.0F);
			}
		}
	}

	private void spawnPhantom(ServerLevel level, int index) {
		// Index 0 to 3 comes from ticks 4, 8, 12 and 16 of the arrival.
		EntityType<VoidPhantomEntity> type = switch (index) {
			case 1 -> ModEntities.VOID_PHANTOM_GIANT.get();
			case 2 -> ModEntities.VOID_PHANTOM_BOMBER.get();
			case 3 -> ModEntities.VOID_PHANTOM_CAPTAIN.get();
			default -> ModEntities.VOID_PHANTOM.get();
		};
		VoidPhantomEntity phantom = type.create(level);
		if (phantom == null) return;
		// Quarter turns place the four phantoms on a 3-block circle around her.
		double angle = index * Math.PI / 2.0;
		// At least 2 blocks up, otherwise 2 below her lift height, so a lift of 10 gives 8.
		double rise = Math.max(2.0F, narra.getEntityData().get(NarraEntity.VOID_HEIGHT) - 2.0F);
		phantom.moveTo(narra.getX() + Math.cos(angle) * 3.0, narra.getY() + rise,
				narra.getZ() + Math.sin(angle) * 3.0, 0.0F, 0.0F);
		if (narra.getTarget() != null) phantom.setTarget(narra.getTarget());
		// A phantom whose spot collides is dropped without a retry.
		if (level.noCollision(phantom)) level.addFreshEntity(phantom);
	}

	/** Camera shake for an arrival: builds from tick 24 to 44, then fades out by 58,
	 *  weaker with distance. 0 when there is nothing to feel. */
	public static double shakeStrength(double time, double distance) {
		// Worked example: t = 34 gives 0.1 on the rising ramp, t = 44 jumps to the 1.0 impact
		// peak, and t = 51 gives 0.5; at 16 blocks away each value is halved.
		if (time < 24 || time > 58 || distance >= 32) return 0.0;
		double curve = time < 44 ? 0.20 * (time - 24) / 20.0 : Math.max(0.0, 1.0 - (time - 44) / 14.0);
		return curve * Math.max(0.0, 1.0 - distance / 32.0);
	}

	/** Horror effect strength for an arrival: fades in over 12 ticks and out by tick
	 *  72, weaker with distance. */
	public static double horrorStrength(double time, double distance) {
		// Worked example: t = 6 gives 0.5, t = 30 gives 1.0 and t = 62 gives 0.5. Within 16 blocks
		// the full strength applies; at 40 blocks it is halved.
		if (time <= 0 || time >= 72 || distance >= 64) return 0.0;
		double curve = Math.min(1.0, Math.min(time / 12.0, (72.0 - time) / 20.0));
		return curve * Math.clamp((64.0 - distance) / 48.0, 0.0, 1.0);
	}

	/** Opens a Void Well at the target's centre. */
	public boolean singularity(LivingEntity target) {
		// Needs an idle untamed boss in phase 0 and a living, non-allied target within 14 blocks
		// and in sight.
		if (narra.level().isClientSide || !narra.isBoss() || narra.isTame()
				|| narra.getBossPhase() != 0 || busy()
				|| narra.moments.utility() || narra.combat.animating()
				|| target == null || !target.isAlive() || narra.isAlliedTo(target)
				|| narra.distanceToSqr(target) > 14.0 * 14.0 || !narra.hasLineOfSight(target)) {
			return false;
		}
		// The well stays at the target's centre as it was on casting and does not follow the
		// target.
		well = target.getBoundingBox().getCenter();
		begin(2);
		// The cooldown starts on casting and runs down during the 60-tick scene.
		wellCooldown = 300;
		narra.playSound(SoundEvents.BEACON_POWER_SELECT, 0.7F, 0.55F);
		return true;
	}

	public void cancel() {
		// Returns to idle without touching cooldowns or finalStep.
		narra.getEntityData().set(NarraEntity.VOID_SCENE, 0);
		narra.getEntityData().set(NarraEntity.VOID_TIME, 0);
		well = null;
		summonPhantoms = false;
		crimsonTarget = null;
		crimsonHits.clear();
	}

	/** A ring of particles in the horizontal plane at {@code c}. */
	private void ring(ServerLevel level, Vec3 c, double r, int points, boolean dark) {
		// Crimson colours for the crimson arrival and the crimson attack scenes, violet otherwise.
		boolean crimson = crimsonArrival() || scene() == 4 || scene() == 5 || scene() == 6;
		var dust = new DustParticleOptions(crimson ? new Vector3f(dark ? 0.22F : 0.95F, 0.015F,
				0.025F) : new Vector3f(dark ? 0.12F : 0.48F, 0.03F, dark ? 0.2F : 0.8F), dark ? 0.8F : 0.85F);
		// The spin follows scene time, so each redraw is rotated from the last.
		double spin = time() * 0.15;
		for (int i = 0; i < points; i++) {
			double a = spin + i * Math.PI * 2.0 / points;
			level.sendParticles(dust, c.x + Math.cos(a) * r, c.y, c.z + Math.sin(a) * r,
					1, 0.02, 0.02, 0.02, 0.0);
		}
	}

	/** The rift: a spinning upright ring of glow and edge particles, red in the
		crimson arrival, violet otherwise. */
	private void rift(ServerLevel level, Vec3 c, double radius) {
		// Red for the crimson arrival, violet otherwise.
		boolean crimson = crimsonArrival();
		var glow = new DustParticleOptions(crimson ? new Vector3f(1F, 0.025F, 0.035F)
				: new Vector3f(0.65F, 0.08F, 0.95F), 0.7F);
		var edge = new DustParticleOptions(crimson ? new Vector3f(0.16F, 0.005F, 0.012F)
				: new Vector3f(0.07F, 0.015F, 0.13F), 0.7F);
		int points = 28;
		for (int i = 0; i < points; i++) {
			double a = i * Math.PI * 2.0 / points + time() * 0.08;
			double rx = Math.cos(a) * radius;
			double ry = Math.sin(a) * radius;
			// Points are placed mostly in the x-y plane, stretched 1.15 times in height with a
			// slight z tilt; the dark edge traces a smaller ring inside the glow.
			level.sendParticles(glow, c.x + rx, c.y + ry * 1.15, c.z + ry * 0.2, 1, 0, 0, 0, 0);
			level.sendParticles(edge, c.x + rx * 0.8, c.y + ry * 0.92, c.z + ry * 0.16, 1,
					0.03, 0.03, 0.03, 0.0);
		}
	}

	public void tick() {
		// Client instances do nothing here.
		if (!(narra.level() instanceof ServerLevel level)) return;
		if (pendingBookArrival) {
			// Cleared before the call, so the deferred arrival runs once.
			pendingBookArrival = false;
			arrivalFromTome(true);
		}
		// Frenzy, dash cooldown, laughter and blink all update before scene handling, even while a
		// scene runs.
		frenzyTick();
		if (dashCooldown > 0) dashCooldown--;
		combatLaugh();
		blinkTick();
		// Reinforcement at half health with a target within 32 blocks and at most two minions. The
		// flag is set only if a minion was added, so failed placements retry next tick.
		if (!busy() && crimsonEncounter() && !reinforcementUsed && narra.getBossForm() == 3 && !narra.isTame()
				&& narra.getBossPhase() == 0 && narra.getHealth() <= narra.getMaxHealth() * 0.5F
				&& narra.getTarget() != null && narra.getTarget().isAlive()
				&& narra.distanceToSqr(narra.getTarget()) <= 32.0 * 32.0
				&& minions().size() <= 2 && summonMinions() > 0) {
			reinforcementUsed = true;
		}
		if (wellCooldown > 0) wellCooldown--;
		// A scene is dropped as soon as she stops being an untamed phase-0 boss or is downed.
		if (busy() && (!narra.isBoss() || narra.isTame() || narra.isDowned()
				|| narra.getBossPhase() != 0)) {
			cancel();
			return;
		}
		// Leaving the frenzy drops an unfinished final sequence.
		if (!frenzied()) finalStep = 0;
		if (!busy()) {
			// Starts once, below 20% health while frenzied, with an eligible target within 14
			// blocks and in sight.
			if (frenzied() && !finalUsed && narra.getHealth() < narra.getMaxHealth() * 0.2F
					&& narra.getTarget() != null && eligible(narra.getTarget())
					&& narra.hasLineOfSight(narra.getTarget())
					&& narra.distanceToSqr(narra.getTarget()) <= 14.0 * 14.0
					&& !narra.combat.animating()
					&& !narra.moments.utility() && !narra.isSpecialSlashActive()) {
				finalUsed = true;
				finalStep = 1;
				narra.playSound(SoundEvents.WARDEN_ROAR, 0.7F, 0.8F);
				if (narra.getTarget() instanceof ServerPlayer player) {
					player.displayClientMessage(
							Component.translatable("narra.final.warning"), true);
				}
			}
			// While the sequence runs the regular attacks are skipped; its next scene is tried
			// every idle tick until it starts.
			if (finalStep > 0) {
				if (narra.getTarget() == null || !eligible(narra.getTarget())
						|| narra.distanceToSqr(narra.getTarget()) > 20.0 * 20.0) {
					finalStep = 0;
					return;
				}
				if (finalStep == 2) startFrenzyDash(narra.getTarget());
				else startCrimsonAttack(narra.getTarget(), finalStep == 1);
				return;
			}
			// A start that fails leaves the cooldown at zero, so the attack is retried each idle
			// tick.
			if (crimsonCooldown > 0) crimsonCooldown--;
			if (crimsonCooldown == 0 && startCrimsonAttack(narra.getTarget(), nextCrimsonAttack == 1))
				return;
			if (dashCooldown == 0 && startFrenzyDash(narra.getTarget())) return;
			// The well is tried only when the target is more than 4 blocks away (16 squared).
			if (wellCooldown == 0 && narra.getTarget() != null && narra.distanceToSqr(narra.getTarget()) > 16.0)
				singularity(narra.getTarget());
			return;
		}
		// Time advances before dispatch, so scene handlers see t from 1.
		int t = time() + 1;
		narra.getEntityData().set(NarraEntity.VOID_TIME, t);
		// Hold still for the whole scene.
		narra.getNavigation().stop();
		// An arrival freezes her entirely; other scenes keep her vertical speed so she can still
		// fall.
		narra.setDeltaMovement(arriving() ? Vec3.ZERO
				: new Vec3(0.0, narra.getDeltaMovement().y, 0.0));
		narra.setRunningToOwner(false);
		if (scene() == 7) {
			// The dash moves her itself, so it bypasses the rest.
			dashTick(level, t);
			return;
		}

		if (arriving()) {
			// Arrival. 0–32: the rift opens above her. 24–44: she comes down. 44: the
			// impact. 44–62: shock rings spread out. 72: landed.
			boolean crimson = crimsonArrival();
			if (crimson && t == 20) narra.playSound(SoundEvents.WITHER_SPAWN, 1.2F, 0.8F);
			if (crimson && t == 48) summonMinions();
			if (crimson && t == 62) {
				playLaugh(0.85F);
				// After the arrival laugh the next one waits 360 to 600 ticks.
				laughCooldown = 360 + narra.getRandom().nextInt(241);
			}
			if (crimson && (t == 8 || t == 32)) narra.playSound(SoundEvents.WARDEN_HEARTBEAT, 0.7F, 0.7F);
			if (crimson && t < 44 && t % 4 == 0) level.sendParticles(ParticleTypes.ASH,
					narra.getX(), narra.getY() + 1.2, narra.getZ(), 12, 3.0, 1.0, 3.0, 0.01);
			if (summonPhantoms && t >= 4 && t <= 16 && t % 4 == 0)
				spawnPhantom(level, t / 4 - 1);
			// The rift sits one block above her lift height.
			Vec3 wound = narra.position().add(0, narra.getEntityData().get(NarraEntity.VOID_HEIGHT) + 1.0, 0);
			if (t <= 32 && t % 2 == 0) {
				// Radius grows from 0.4 to 0.4 + 24 * 0.075 = 2.2 at tick 24, scaled by 1.8 to
				// 3.96 in the crimson arrival.
				rift(level, wound, (0.4 + Math.min(t, 24) * 0.075) * (crimson ? 1.8 : 1.0));
				ring(level, wound, crimson ? 3.0 : 1.5, 24, true);
				if (crimson) level.sendParticles(ParticleTypes.LARGE_SMOKE, wound.x,
						wound.y, wound.z, 6, 2.0, 2.0, 0.3, 0.01);
			}
			// Dark halo on the ground beneath her.
			if (t < 44 && t % 4 == 0)
				ring(level, narra.position().add(0, 0.08, 0), 2.2, 20, true);
			if (t == 24) narra.playSound(SoundEvents.ENDERMAN_TELEPORT, 0.7F, 0.6F);
			if (t >= 24 && t < 44) {
				// Trail as she comes down.
				Vec3 falling = narra.position().add(0, renderHeight(0) + 1.0, 0);
				level.sendParticles(crimson ? ParticleTypes.SMOKE : ParticleTypes.REVERSE_PORTAL,
						falling.x, falling.y, falling.z, 18, 0.4, 0.7, 0.4, 0.06);
				level.sendParticles(crimson ? ParticleTypes.FLAME : ParticleTypes.DRAGON_BREATH,
						falling.x, falling.y + 0.6, falling.z, 8, 0.25, 0.6, 0.25, 0.025);
				if (t % 2 == 0) {
					ring(level, falling, 0.65, 12, false);
					double spin = t * 0.7;
					level.sendParticles(ParticleTypes.END_ROD, falling.x + Math.cos(spin) * 0.7,
							falling.y + 0.4, falling.z + Math.sin(spin) * 0.7,
							2, 0.03, 0.1, 0.03, 0.0);
				}
			}
			if (t == 44) {
				// The crater is placed on the impact tick.
				NarraCrater.place(level, narra.blockPosition(), crimson);
				// Visual-only lightning at the impact.
				LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(level);
				if (lightning != null) {
					lightning.moveTo(narra.position());
					lightning.setVisualOnly(true);
					level.addFreshEntity(lightning);
				}
				narra.playSound(SoundEvents.GENERIC_EXPLODE.value(), 0.8F, 0.6F);
				level.sendParticles(ParticleTypes.EXPLOSION, narra.getX(), narra.getY() + 0.15,
						narra.getZ(), 3, 0.6, 0.1, 0.6, 0);
				level.sendParticles(ParticleTypes.FLASH, narra.getX(), narra.getY() + 0.5,
						narra.getZ(), 1, 0, 0, 0, 0);
				level.sendParticles(crimson ? ParticleTypes.SMOKE : ParticleTypes.REVERSE_PORTAL,
						narra.getX(), narra.getY() + 0.6, narra.getZ(), 90, 0.8, 0.5, 0.8, 0.08);
			}
			if (t >= 44 && t <= 62 && t % 2 == 0) {
				// Two expanding shock rings, every other tick.
				ring(level, narra.position().add(0, 0.12, 0), (t - 42) * 0.30, 32, false);
				ring(level, narra.position().add(0, 0.30, 0), (t - 42) * 0.18, 20, true);
			}
			if (t >= 72) {
				// Landing is finished before cancel(), which also clears summonPhantoms.
				NarraCrater.finishLanding(level, narra);
				cancel();
			}
			return;
		}

		// The well and crimson scenes both need a centre.
		if (well == null) { cancel(); return; }
		if (scene() == 4 || scene() == 5) {
			crimsonAttackTick(level, t);
			return;
		}
		// Everything close is pulled toward the well while the spell forms.
		if (t % 2 == 0) {
			ring(level, well, t < 20 ? 2.5 : 1.2, 20, true);
			level.sendParticles(ParticleTypes.SMOKE, well.x, well.y, well.z, 5, 0.2, 0.3, 0.2, 0.0);
		}
		if (t >= 20 && t <= 44) for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
				narra.getBoundingBox().inflate(22), this::eligible)) {
			Vec3 toWell = well.subtract(e.position());
			// Only entities within 5 blocks (25 squared) are pulled, not those closer than 0.5
			// (0.25 squared), and only with no block between them and the well.
			if (toWell.lengthSqr() > 25.0 || toWell.lengthSqr() < 0.25 || !clearPath(level, e)) continue;
			// Adds 0.085 blocks per tick horizontally toward the well; hurtMarked sends the
			// changed velocity to clients.
			Vec3 pull = toWell.normalize().scale(0.085);
			e.setDeltaMovement(e.getDeltaMovement().add(pull.x, 0, pull.z));
			e.hurtMarked = true;
		}
		// Rupture.
		if (t == 45) {
			narra.playSound(SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), 0.8F, 0.7F);
			level.sendParticles(ParticleTypes.REVERSE_PORTAL, well.x, well.y, well.z,
					70, 0.7, 0.5, 0.7, 0.1);
			for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
					narra.getBoundingBox().inflate(22), this::eligible)) {
				// The rupture deals 4 damage within 2.5 blocks (6.25 squared) of the well with a
				// clear path.
				if (e.position().distanceToSqr(well) <= 6.25 && clearPath(level, e))
					e.hurt(narra.damageSources().indirectMagic(narra, narra), 4.0F);
			}
		}
		// The well scene lasts 60 ticks.
		if (t >= 60) cancel();
	}

	private boolean eligible(LivingEntity e) {
		// Creative and spectator players are excluded.
		if (e instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
		// Apart from her current target, only survival players count, so nearby neutral mobs are
		// not affected.
		return e != narra && e.isAlive() && !narra.isAlliedTo(e)
				&& (e == narra.getTarget() || e instanceof Player p
				&& !p.isCreative() && !p.isSpectator());
	}

	/** True when no block lies between the well and the target. */
	private boolean clearPath(ServerLevel level, LivingEntity target) {
		// Reads well, so callers use it only while a well or crimson centre is set.
		return level.clip(new ClipContext(well,
				target.getBoundingBox().getCenter(),
				ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, narra)).getType()
				== HitResult.Type.MISS;
	}

	private void frenzyLightning(int ticks) {
		// Called with elapsed burst ticks 1 to 120; only multiples of 10 up to 80 pass, giving
		// eight strikes.
		if (!(narra.level() instanceof ServerLevel level) || !frenzied() || ticks > 80 || ticks % 10 != 0)
			return;
		for (int attempt = 0; attempt < 8; attempt++) {
			double angle = narra.getRandom().nextDouble() * Math.PI * 2.0;
			// Random spot 3 to 7 blocks away in any direction.
			double distance = 3.0 + narra.getRandom().nextDouble() * 4.0;
			BlockPos candidate = BlockPos.containing(narra.getX() + Math.cos(angle) * distance,
					narra.getY(), narra.getZ() + Math.sin(angle) * distance);
			if (!level.hasChunkAt(candidate)) continue;
			// The heightmap gives the surface at that column, ignoring leaves.
			BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, candidate);
			// The surface must be within 8 blocks of her height, open to the sky and free of
			// fluid.
			if (level.isOutsideBuildHeight(ground)
					|| Math.abs(ground.getY() - narra.getY()) > 8.0
					|| !level.canSeeSky(ground) || !level.getBlockState(ground).getFluidState().isEmpty())
				continue;
			LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
			if (bolt == null) return;
			bolt.moveTo(Vec3.atBottomCenterOf(ground));
			bolt.setVisualOnly(true);
			level.addFreshEntity(bolt);
			// Stops after the first bolt; if all eight attempts fail, this interval passes without
			// one.
			return;
		}
	}

	/** Her laughter in the fight: at intervals while a visible target is near, and
		repeatedly with lightning during the frenzy burst. */
	private void combatLaugh() {
		if (narra.isTame() || !narra.isAlive() || narra.getBossForm() != 3
				|| narra.getBossPhase() != 0 || narra.isDowned()) {
			// Out of the fight both timers return to their defaults.
			laughCooldown = 240;
			dreadCooldown = 120;
			return;
		}
		if (laughBurstTicks > 0) {
			laughBurstTicks--;
			// 120 - laughBurstTicks is the elapsed burst time: going from 120 to 119 gives 1.
			frenzyLightning(120 - laughBurstTicks);
			// Laughs when 96, 72, 48 and 24 ticks remain, four in all.
			if (laughBurstTicks > 0 && laughBurstTicks % 24 == 0) playLaugh(0.70F);
			return;
		}
		// No laughs during the arrival.
		if (arriving()) return;
		LivingEntity target = narra.getTarget();
		if (target == null || !target.isAlive() || narra.isAlliedTo(target)
				|| narra.distanceToSqr(target) > 32.0 * 32.0 || !narra.hasLineOfSight(target)) {
			laughCooldown = Math.max(200, laughCooldown); // held while no target is in sight
			// The dread timer resets while no target is in sight.
			dreadCooldown = 120;
			return;
		}
		// The pre-decrement spends a tick of the cooldown; dreadPulse runs only on ticks without a
		// laugh.
		if (--laughCooldown > 0) { dreadPulse(); return; }
		playLaugh(0.65F);
		// Frenzied laughs come every 28 to 40 ticks, otherwise every 360 to 600.
		laughCooldown = frenzied() ? 28 + narra.getRandom().nextInt(13) : 360 + narra.getRandom().nextInt(241);
	}

	/** Picks one of her three laughs, never the same one twice running. */
	public static int nextLaughVariant(RandomSource random, int avoid) {
		// With no valid previous laugh, any of the three may play.
		if (avoid < 0 || avoid > 2) return random.nextInt(3);
		int roll = random.nextInt(2); // of the two left
		// Rolling 0 or 1 and skipping over avoid: avoid = 1 maps roll 0 to 0 and roll 1 to 2;
		// avoid = 0 maps to 1 and 2.
		return roll >= avoid ? roll + 1 : roll;
	}

	private void playLaugh(float volume) {
		// She has three recordings — never the same one twice running.
		lastLaugh = nextLaughVariant(narra.getRandom(), lastLaugh);
		// Variant 0 maps to the first recording, 1 and 2 to the second and third.
		Supplier<SoundEvent> laugh = switch (lastLaugh) {
			case 1 -> ModSounds.UNCHAINED_LAUGH_2;
			case 2 -> ModSounds.UNCHAINED_LAUGH_3;
			default -> ModSounds.UNCHAINED_LAUGH;
		};
		narra.playSound(laugh.get(), volume, 1.0F);
		// Delay the next heartbeat by at least 80 ticks.
		dreadCooldown = Math.max(dreadCooldown, 80);
	}

	/** The dread state for her final stand: under 30% health a heartbeat sounds and
		a red ring pulses around her at intervals. */
	private void dreadPulse() {
		// Above 30% health the pulse timer is held at 120.
		if (narra.getHealth() > narra.getMaxHealth() * 0.30F) { dreadCooldown = 120; return; }
		if (--dreadCooldown > 0) return;
		// Next pulse in 120 to 180 ticks, the range load() clamps to with floor 80.
		dreadCooldown = 120 + narra.getRandom().nextInt(61);
		narra.playSound(SoundEvents.WARDEN_HEARTBEAT, 0.3F, 0.65F);
		if (narra.level() instanceof ServerLevel level) {
			var red = new Vector3f(0.75F, 0.015F, 0.025F);
			var dust = new DustParticleOptions(red, 0.75F);
			for (int i = 0; i < 16; i++) {
				// 16 points pi/8 apart make a full circle of radius 1.2.
				double a = i * Math.PI / 8.0;
				level.sendParticles(dust, narra.getX() + Math.cos(a) * 1.2, narra.getY() + 0.12,
						narra.getZ() + Math.sin(a) * 1.2, 1, 0.02, 0.1, 0.02, 0.0);
			}
			level.sendParticles(ParticleTypes.ASH, narra.getX(), narra.getY() + 1.0,
					narra.getZ(), 6, 0.5, 0.5, 0.5, 0.005);
		}
	}

	private List<Mob> minions() {
		// Counts living mobs within 64 blocks that are VoidMinions bound to her.
		return narra.level().getEntitiesOfClass(Mob.class, narra.getBoundingBox().inflate(64),
				e -> e instanceof VoidMinion m && m.bond().belongsTo(narra) && e.isAlive());
	}

	public void removeMinions() {
		if (narra.level().isClientSide) return;
		// Discards each without death handling.
		for (Mob minion : minions()) minion.discard();
	}

	/** Summons void minions until four are bound to her; returns how many were added. */
	public int summonMinions() {
		// Server side, untamed, alive, boss form 3 and phase 0 only.
		if (!(narra.level() instanceof ServerLevel level) || narra.isTame()
				|| !narra.isAlive() || narra.getBossForm() != 3 || narra.getBossPhase() != 0)
			return 0;
		int existing = minions().size();
		int summoned = 0;
		// Fills slots from the existing count up to 4: even slots get a wraith, odd slots a
		// sentinel, so one existing minion gives sentinel, wraith, sentinel.
		for (int i = existing; i < 4; i++) {
			boolean wraith = i % 2 == 0;
			Mob minion = wraith
					? ModEntities.VOID_WRAITH.get().create(level)
					: ModEntities.VOID_SENTINEL.get().create(level);
			if (minion == null) continue;
			boolean placed = false;
			for (int attempt = 0; attempt < 12 && !placed; attempt++) {
				// Each attempt turns 30 degrees from the slot's quarter-turn base; integer
				// division gives distances 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5.
				double angle = i * Math.PI / 2.0 + attempt * Math.PI / 6.0;
				double distance = 3 + attempt / 4;
				double x = narra.getX() + Math.cos(angle) * distance;
				double z = narra.getZ() + Math.sin(angle) * distance;
				// Heights from 2 above her down to 4 below; a spot needs no fluid and a sturdy
				// floor beneath, and is kept once her box there is free of collisions.
				for (int dy = 2; dy >= -4 && !placed; dy--) {
					BlockPos p = BlockPos.containing(x, narra.getY() + dy, z);
					if (!level.hasChunkAt(p) || level.isOutsideBuildHeight(p)
							|| !level.getBlockState(p).getFluidState().isEmpty()
							|| !level.getBlockState(p.below()).isFaceSturdy(
							level, p.below(), Direction.UP)) continue;
					minion.moveTo(x, p.getY(), z, narra.getYRot(), 0);
					placed = level.noCollision(minion);
				}
			}
			// A minion that cannot be placed is skipped, leaving that slot empty.
			if (!placed) continue;
			((VoidMinion) minion).bond().bind(narra);
			// Only minions the level accepts are counted.
			if (level.addFreshEntity(minion)) {
				summoned++;
				level.sendParticles(ParticleTypes.SMOKE, minion.getX(),
						minion.getY() + 0.6, minion.getZ(), 12, 0.3, 0.5, 0.3, 0.02);
			}
		}
		if (summoned > 0) narra.playSound(SoundEvents.EVOKER_PREPARE_SUMMON, 0.45F, 0.7F);
		return summoned;
	}

	public void save(CompoundTag tag) {
		// Scene, finalStep, dash cooldown and the laugh burst are not written.
		tag.putBoolean("CrimsonFinalUsed", finalUsed);
		tag.putInt("VoidBlinkCooldown", blinkCooldown);
		// Frenzy and encounter come from the synced data through their getters.
		tag.putBoolean("NarraCrimsonFrenzy", frenzied());
		tag.putInt("CrimsonAttackCooldown", crimsonCooldown);
		tag.putInt("NextCrimsonAttack", nextCrimsonAttack);
		tag.putInt("VoidWellCooldown", wellCooldown);
		tag.putBoolean("NarraBookArrival", pendingBookArrival);
		tag.putInt("UnchainedLaughCooldown", laughCooldown);
		tag.putInt("UnchainedLastLaugh", lastLaugh);
		tag.putInt("UnchainedDreadCooldown", dreadCooldown);
		tag.putBoolean("NarraCrimsonEncounter", crimsonEncounter());
		tag.putBoolean("NarraReinforcementUsed", reinforcementUsed);
	}

	public void load(CompoundTag tag) {
		// Cancelling first means a reloaded boss starts idle rather than mid-scene.
		cancel();
		finalStep = 0;
		finalUsed = tag.getBoolean("CrimsonFinalUsed");
		// Stored cooldowns are clamped to their valid ranges.
		blinkCooldown = tag.contains("VoidBlinkCooldown")
				? Math.clamp(tag.getInt("VoidBlinkCooldown"), 0, 260) : 120;
		// A crimson cooldown saved below 80 is raised to 80.
		crimsonCooldown = tag.contains("CrimsonAttackCooldown")
				? Math.clamp(tag.getInt("CrimsonAttackCooldown"), 80, 260) : 160;
		// A missing key reads 0, so the ring comes next.
		nextCrimsonAttack = Math.clamp(tag.getInt("NextCrimsonAttack"), 0, 1);
		pendingBookArrival = tag.getBoolean("NarraBookArrival");
		wellCooldown = tag.contains("VoidWellCooldown")
				? Math.clamp(tag.getInt("VoidWellCooldown"), 60, 300) : 240;
		laughCooldown = tag.contains("UnchainedLaughCooldown")
				? Math.clamp(tag.getInt("UnchainedLaughCooldown"), 80, 600) : 240;
		lastLaugh = tag.contains("UnchainedLastLaugh")
				? Math.clamp(tag.getInt("UnchainedLastLaugh"), -1, 2) : -1;
		dreadCooldown = tag.contains("UnchainedDreadCooldown")
				? Math.clamp(tag.getInt("UnchainedDreadCooldown"), 80, 180) : 120;
		narra.getEntityData().set(NarraEntity.CRIMSON_ENCOUNTER, tag.getBoolean("NarraCrimsonEncounter"));
		reinforcementUsed = tag.getBoolean("NarraReinforcementUsed");
		// Restores the frenzy flag; frenzyTick re-adds the speed boost on the next tick if the
		// frenzy still holds.
		narra.getEntityData().set(NarraEntity.CRIMSON_FRENZY, tag.getBoolean("NarraCrimsonFrenzy"));
	}
}
