package com.obsavik.narracompanion;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.registry.ModEntities;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Test helper: one dedicated server per test JVM, started as the server main starts it. */
final class TestWorld {
    /**
     * Assigned once in the static block, so the first use of this class starts the server for the
     * whole JVM.
     */
    static final MinecraftServer SERVER;
    /** The /kill damage: it bypasses invulnerability, so she dies instead of kneeling. */
    static final DamageSource KILL = new DamageSource(ResourceLocation.withDefaultNamespace("generic_kill"), new DamageType("genericKill"), null, null);

    static {
        try {
            // A fresh temp directory for each JVM, so no world from an earlier run is loaded.
            SERVER = Main.start(Files.createTempDirectory("narra-world"));
        } catch (java.io.IOException e) {
            // A static initializer cannot throw a checked exception. A failure here shows up as
            // ExceptionInInitializerError on first use, and as NoClassDefFoundError after that.
            throw new IllegalStateException(e);
        }
    }

    private TestWorld() {}

    static ServerLevel level() {
        return SERVER.overworld();
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) SERVER.tickServer();
    }

    static ServerPlayer join(String name, double x, double z) {
        ServerPlayer player = new ServerPlayer(SERVER, level(), name);
        SERVER.getPlayerList().placeNewPlayer(player);
        // Every helper places entities at y 64, one above the floor blocks at 63 that other tests
        // click.
        player.teleportTo(level(), x, 64, z, java.util.Set.of(), 0, 0);
        return player;
    }

    static <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        T entity = type.create(level());
        entity.moveTo(x, 64, z, 0, 0);
        level().addFreshEntity(entity);
        return entity;
    }

    /** A Narra tamed to the owner, standing two blocks east of him. */
    static NarraEntity companion(ServerPlayer owner) {
        NarraEntity narra = ModEntities.NARRA.get().create(level());
        narra.moveTo(owner.getX() + 2, owner.getY(), owner.getZ(), 0, 0);
        // She is tamed before she enters the level, so she is already owned when first ticked.
        narra.tame(owner);
        level().addFreshEntity(narra);
        return narra;
    }

    /** The player right-clicks the air with what is in his main hand. */
    static InteractionResult use(ServerPlayer player, ItemStack stack) {
        // The stack goes into the hand first so the held item matches the stack passed to useItem.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItem(player, level(), stack, InteractionHand.MAIN_HAND);
    }

    /** The player right-clicks the top face of the block under the spot with his main hand. */
    static InteractionResult useOnFloor(ServerPlayer player, ItemStack stack, BlockPos floor) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Block centre plus 0.5 up is the middle of the top face; false marks the hit as not
        // inside the block.
        return player.gameMode.useItemOn(player, level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor).add(0, 0.5, 0), Direction.UP, floor, false));
    }

    /** The player right-clicks the entity with his main hand. */
    static InteractionResult click(ServerPlayer player, Entity target, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.interactOn(target, InteractionHand.MAIN_HAND);
    }
}
