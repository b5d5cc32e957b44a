/*
 * Defines two client-to-server packets and the server work they trigger: one sets or clears the
 * custom skin of the companion whose menu the sender has open, the other gives a combat order to
 * the nearest companion the sender may command. register must run during payload registration, and
 * each handler defers its work to the server thread with enqueueWork before calling applySkin or
 * execute. execute chooses the companion, dispatches to stop or markLooking, and reports the
 * outcome as an action-bar message. A tick stamp kept in each player's persistent data throttles
 * repeated orders.
 */
package com.obsavik.narracompanion.network;

import com.obsavik.narracompanion.NarraSkinFiles;
import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.menu.NarraMenu;

import java.util.Comparator;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class NarraCommands {
	/** Açık Narra menüsündeki yoldaşa kullanıcı cildi atar; boş isim cildi kaldırır. */
	public record Skin(int entityId, String name) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<Skin> TYPE = new CustomPacketPayload.Type<>(
				ResourceLocation.fromNamespaceAndPath("narracompanion", "user_skin"));
		/**
		 * Encodes the entity id as a var-int followed by the name, which is read with a
		 * 128-character cap.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Skin> CODEC = StreamCodec.composite(
				ByteBufCodecs.VAR_INT, Skin::entityId,
				ByteBufCodecs.stringUtf8(128), Skin::name, Skin::new);

		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/** Yoldaş emri: 0 bakılan hedefi işaretler, 1 savaşı durdurur. */
	public record Order(int action) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<Order> TYPE = new CustomPacketPayload.Type<>(
				ResourceLocation.fromNamespaceAndPath("narracompanion", "companion_order"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Order> CODEC = StreamCodec.composite(
				ByteBufCodecs.VAR_INT, Order::action, Order::new);

		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	public static void register(RegisterPayloadHandlersEvent event) {
		// Both registrations use version "1"; enqueueWork moves the menu and entity access off the
		// network thread, and senders that are not a ServerPlayer are silently ignored.
		event.registrar("1").playToServer(Skin.TYPE, Skin.CODEC, (packet, context) -> context.enqueueWork(() -> {
			if (context.player() instanceof ServerPlayer player) applySkin(player, packet.entityId(), packet.name());
		}));
		event.registrar("1").playToServer(Order.TYPE, Order.CODEC, (packet, context) ->
				context.enqueueWork(() -> {
					// Actions outside 0..1 are dropped before the tick stamp is written, so a bad
					// packet does not use up the throttle window.
					if (context.player() instanceof ServerPlayer player && packet.action() >= 0
							&& packet.action() <= 1) {
						var state = player.getPersistentData();
						long now = player.level().getGameTime();
						// Aynı ya da bir sonraki tıkta gelen tekrar emirler yok sayılır.
						if (state.contains("NarraOrderTick")
								&& now - state.getLong("NarraOrderTick") < 2) return;
						// The stamp is written only for orders that pass, so ignored repeats do
						// not extend the window: orders arriving at ticks 100, 101, 102 and 103
						// run at 100 and 102.
						state.putLong("NarraOrderTick", now);
						execute(player, packet.action());
					}
				}));
	}

	/**
	 * Returns false and changes nothing unless the sender's open menu is a NarraMenu for this
	 * entity id, the sender owns that companion, the menu is still valid, and the name is either
	 * empty or accepted by NarraSkinFiles.validName; an empty name skips that validation.
	 */
	public static boolean applySkin(ServerPlayer player, int entityId, String name) {
		if (!(player.containerMenu instanceof NarraMenu narraMenu)
				|| narraMenu.narra.getId() != entityId || !narraMenu.narra.isOwnedBy(player)
				|| !narraMenu.stillValid(player)
				|| !(name.isEmpty() || NarraSkinFiles.validName(name))) return false;
		narraMenu.narra.setCustomSkin(name);
		return true;
	}

	public static boolean execute(ServerPlayer player, int action) {
		// The action range is checked again here, so direct callers get the same bounds as the
		// packet handler.
		if (!player.isAlive() || player.isSpectator() || action < 0 || action > 1) return false;
		// The 32-block inflated box is a cube, and the 1024 squared-distance filter (32 squared)
		// trims it to a sphere; companions that are downed or will not take this player's commands
		// are skipped, and the closest remaining one is chosen.
		NarraEntity narra = player.serverLevel()
				.getEntitiesOfClass(NarraEntity.class, player.getBoundingBox().inflate(32.0),
						candidate -> candidate.services.canCommand(player) && !candidate.isDowned()
								&& candidate.distanceToSqr(player) <= 1024.0).stream()
				.min(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(player))).orElse(null);
		if (narra == null) {
			player.displayClientMessage(Component.translatable("narra.order.no_companion"), true);
			return false;
		}
		// Action 1 stops combat and action 0 marks a target; because stop always succeeds,
		// no_target can only appear for action 0.
		boolean done = action == 1 ? stop(narra) : markLooking(player, narra);
		player.displayClientMessage(Component.translatable(done
				? action == 1 ? "narra.order.stopped" : "narra.order.marked" : "narra.order.no_target"), true);
		return done;
	}

	private static boolean stop(NarraEntity narra) {
		narra.care.stopCombat();
		return true;
	}

	/**
	 * Permission and the 32-block range are checked again so this method gives the same result
	 * when called on its own; the ray length is the companion's combatRange.
	 */
	public static boolean markLooking(ServerPlayer player, NarraEntity narra) {
		if (!narra.services.canCommand(player) || player.distanceToSqr(narra) > 1024.0) return false;
		Vec3 eye = player.getEyePosition();
		Vec3 direction = player.getLookAngle().scale(narra.care.combatRange);
		// Blok duvarının arkasındaki varlığa kilitlenmesin; ışın önce bloklarda kesilir.
		BlockHitResult blockHit = player.level().clip(new ClipContext(eye, eye.add(direction),
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		// When no block is hit, clip reports a miss at the ray's far end, so rayEnd is either the
		// wall hit point or the full-length end.
		Vec3 rayEnd = blockHit.getLocation();
		// The search box is the player's box swept along the ray and grown by one block; the
		// squared-distance limit to rayEnd keeps entities beyond the wall from matching, and
		// living targets that are dead, the companion itself, the player or allied to the
		// companion are excluded.
		EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, rayEnd,
				player.getBoundingBox().expandTowards(direction).inflate(1.0),
				entity -> entity instanceof LivingEntity living && living.isAlive()
						&& entity != narra && entity != player && !narra.isAlliedTo(entity),
				eye.distanceToSqr(rayEnd));
		// True only when a living entity was hit and care.mark accepted it.
		return hit != null && hit.getEntity() instanceof LivingEntity enemy && narra.care.mark(enemy);
	}

	/**
	 * Static-only holder.
	 */
	private NarraCommands() {}
}
