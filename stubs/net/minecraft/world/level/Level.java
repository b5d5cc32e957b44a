// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

// A flat world: placed blocks over a stone floor below y = 64, with its entities, time and weather.
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    private static final int MIN_Y = -64, MAX_Y = 320, FLOOR = 64;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final WorldBorder worldBorder = new WorldBorder();
    private DamageSources damageSources;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Set<BlockPos> lights = new HashSet<>();
    private int top = FLOOR - 1;
    protected final List<Entity> entities = new ArrayList<>();
    protected final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final List<BiomeArea> biomes = new ArrayList<>();
    protected long gameTime, dayTime;
    protected float rainLevel, thunderLevel;

    // What the world showed or played, kept so a test can read it (the oldest are dropped past 4096).
    public final List<ParticleSent> particles = new ArrayList<>();
    public final List<SoundPlayed> sounds = new ArrayList<>();
    public final List<Blast> explosions = new ArrayList<>();
    public final List<EntityEventSent> entityEvents = new ArrayList<>();

    public record ParticleSent(ParticleOptions type, double x, double y, double z, int count) {}
    public record SoundPlayed(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public record Blast(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {}
    public record EntityEventSent(Entity entity, byte id) {}
    protected record ScheduledTick(BlockPos pos, Block block, long due) {}
    private record BiomeArea(BlockPos from, BlockPos to, Biome biome) {}

    public enum ExplosionInteraction { NONE }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    protected static <T> void record(List<T> list, T item) {
        if (list.size() >= 4096) list.subList(0, 2048).clear();
        list.add(item);
    }

    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    /**
     * Always the overworld type, whatever dimension key the level has.
     */
    public DimensionType dimensionType() { return DimensionType.OVERWORLD; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public WorldBorder getWorldBorder() { return worldBorder; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    // ---- blocks ----

    public int getMinBuildHeight() { return MIN_Y; }
    public int getMaxBuildHeight() { return MAX_Y; }
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < MIN_Y || pos.getY() >= MAX_Y; }
    // Every chunk is always loaded here.
    public boolean hasChunkAt(BlockPos pos) { return true; }

    private static BlockState natural(BlockPos pos) {
        return (pos.getY() < FLOOR && pos.getY() >= MIN_Y ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : natural(pos);
    }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    // False when nothing changed. A new kind of block replaces the block entity.
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored, so no neighbour updates, placement or removal callbacks or client
        // sync happen here; in the game, flag 3 updates neighbours and sends the change to
        // clients.
        BlockState old = getBlockState(pos);
        if (isOutsideBuildHeight(pos) || old == state) return false;
        if (state == natural(pos)) blocks.remove(pos); else blocks.put(pos, state);
        if (!state.isAir()) top = Math.max(top, pos.getY());
        if (state.getLightEmission() > 0) lights.add(pos); else lights.remove(pos);
        if (!old.is(state.getBlock())) {
            blockEntities.remove(pos);
            BlockEntity entity = state.getBlock().newBlockEntity(pos, state);
            if (entity != null) {
                entity.setLevel(this);
                blockEntities.put(pos, entity);
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock && this instanceof ServerLevel server)
            for (ItemStack drop : Block.getDrops(state, server, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY))
                addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop));
        // Always leaves air. The game leaves the block's fluid instead (a waterlogged block
        // becomes water) and also plays the break particles and sound.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    // Ignored while the same block already waits for a tick there.
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        if (scheduledTicks.stream().noneMatch(t -> t.pos().equals(pos) && t.block() == block))
            scheduledTicks.add(new ScheduledTick(pos, block, gameTime + delay));
    }

    // Light blocks don't hide the sky.
    public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY(); y <= top; y++) {
            BlockState state = getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
            if (!state.isAir() && !(state.getBlock() instanceof LightBlock)) return false;
        }
        return true;
    }

    // The block above the highest one that stops movement or holds a fluid.
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        // The heightmap type is ignored, so leaves count like any motion-blocking block, unlike
        // the game's MOTION_BLOCKING_NO_LEAVES.
        for (int y = top; y >= MIN_Y; y--) {
            BlockPos at = new BlockPos(pos.getX(), y, pos.getZ());
            BlockState state = getBlockState(at);
            if (!state.getCollisionShape(this, at).isEmpty() || !state.getFluidState().isEmpty()) return at.above();
        }
        return new BlockPos(pos.getX(), MIN_Y, pos.getZ());
    }

    // Sky light is full under open sky; block light falls by one per block from each light source.
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Only 15 or 0 here; in the game, sky light also spreads sideways under cover, dropping by
        // one per block.
        if (layer == LightLayer.SKY) return canSeeSky(pos) ? 15 : 0;
        int light = 0;
        // Light passes through solid blocks here, whereas the game's light engine stops it at
        // opaque ones.
        for (BlockPos source : lights) light = Math.max(light, getBlockState(source).getLightEmission() - source.distManhattan(pos));
        return light;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        for (int i = biomes.size() - 1; i >= 0; i--) {
            BiomeArea a = biomes.get(i);
            if (pos.getX() >= a.from().getX() && pos.getY() >= a.from().getY() && pos.getZ() >= a.from().getZ()
                    && pos.getX() <= a.to().getX() && pos.getY() <= a.to().getY() && pos.getZ() <= a.to().getZ()) return Holder.direct(a.biome());
        }
        return Holder.direct(Biome.PLAINS);
    }

    // Host-internal (fillbiome): the biome of every position in the box between the corners.
    public void fillBiome(BlockPos a, BlockPos b, Biome biome) {
        biomes.add(new BiomeArea(new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ())),
                new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ())), biome));
    }

    // ---- collision and rays ----

    private static Iterable<BlockPos> cells(AABB box) {
        return BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                new BlockPos((int) Math.ceil(box.maxX) - 1, (int) Math.ceil(box.maxY) - 1, (int) Math.ceil(box.maxZ) - 1));
    }

    // The collision boxes of the blocks that overlap the box.
    public Iterable<AABB> getBlockCollisions(Entity entity, AABB box) {
        List<AABB> out = new ArrayList<>();
        for (BlockPos pos : cells(box)) {
            // Each block's shape counts as its single bounding box, so shapes made of several
            // parts, such as stairs, collide as a full cuboid, unlike the game.
            AABB shape = getBlockState(pos).getCollisionShape(this, pos).bounds();
            if (shape != null && (shape = shape.move(pos.getX(), pos.getY(), pos.getZ())).intersects(box)) out.add(shape);
        }
        return out;
    }

    public boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }
    public boolean noCollision(Entity entity, AABB box) { return !getBlockCollisions(entity, box).iterator().hasNext(); }

    public boolean containsAnyLiquid(AABB box) {
        for (BlockPos pos : cells(box)) if (!getFluidState(pos).isEmpty()) return true;
        return false;
    }

    // Walks the cells along the ray in order and stops at the first collision box it meets.
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.from, d = context.to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tx = next(from.x, x, d.x), ty = next(from.y, y, d.y), tz = next(from.z, z, d.z);
        for (int steps = (int) (Math.abs(d.x) + Math.abs(d.y) + Math.abs(d.z)) + 3; steps > 0; steps--) {
            BlockHitResult hit = clipCell(new BlockPos(x, y, z), from, d);
            if (hit != null) return hit;
            if (Math.min(tx, Math.min(ty, tz)) > 1) break;
            if (tx <= ty && tx <= tz) { x += sx; tx += 1 / Math.abs(d.x); }
            else if (ty <= tz) { y += sy; ty += 1 / Math.abs(d.y); }
            else { z += sz; tz += 1 / Math.abs(d.z); }
        }
        Vec3 back = d.reverse();
        double ax = Math.abs(back.x), ay = Math.abs(back.y), az = Math.abs(back.z);
        Direction face = ax >= ay && ax >= az ? (back.x > 0 ? Direction.EAST : Direction.WEST)
                : ay >= az ? (back.y > 0 ? Direction.UP : Direction.DOWN) : back.z > 0 ? Direction.SOUTH : Direction.NORTH;
        return BlockHitResult.miss(context.to, face, BlockPos.containing(context.to));
    }

    // Ray fraction at which the ray first leaves the cell along one axis.
    private static double next(double o, int cell, double d) {
        return d > 0 ? (cell + 1 - o) / d : d < 0 ? (o - cell) / -d : Double.POSITIVE_INFINITY;
    }

    private BlockHitResult clipCell(BlockPos pos, Vec3 o, Vec3 d) {
        AABB box = getBlockState(pos).getCollisionShape(this, pos).bounds();
        if (box == null) return null;
        box = box.move(pos.getX(), pos.getY(), pos.getZ());
        double[] min = {box.minX, box.minY, box.minZ}, max = {box.maxX, box.maxY, box.maxZ}, oo = {o.x, o.y, o.z}, dd = {d.x, d.y, d.z};
        Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
        double enter = Double.NEGATIVE_INFINITY, exit = Double.POSITIVE_INFINITY;
        Direction face = Direction.UP;
        for (int i = 0; i < 3; i++) {
            if (dd[i] == 0) {
                if (oo[i] < min[i] || oo[i] > max[i]) return null;
                continue;
            }
            double t1 = (min[i] - oo[i]) / dd[i], t2 = (max[i] - oo[i]) / dd[i];
            if (Math.min(t1, t2) > enter) { enter = Math.min(t1, t2); face = faces[i][dd[i] > 0 ? 0 : 1]; }
            exit = Math.min(exit, Math.max(t1, t2));
        }
        if (enter > exit || exit < 0 || enter > 1) return null;
        return enter < 0 ? new BlockHitResult(o, face, pos, true) : new BlockHitResult(o.add(d.scale(enter)), face, pos, false);
    }

    // ---- time and weather ----

    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }

    // 0 at noon to 11 at midnight, more under rain and thunder; the sun's height follows the day time.
    public int getSkyDarken() {
        double t = ((dayTime % 24000 + 24000) % 24000) / 24000.0 - 0.25;
        if (t < 0) t += 1;
        double angle = (2 * t + 0.5 - Math.cos(t * Math.PI) / 2) / 3;
        double light = Math.clamp(Math.cos(angle * 2 * Math.PI) * 2 + 0.5, 0, 1);
        light *= (1 - rainLevel * 5 / 16.0) * (1 - thunderLevel * 5 / 16.0);
        return (int) ((1 - light) * 11);
    }

    public boolean isDay() { return getSkyDarken() < 4; }
    public boolean isNight() { return !isDay(); }
    public void setRainLevel(float level) { rainLevel = level; }
    public void setThunderLevel(float level) { thunderLevel = level; }
    public boolean isRaining() { return rainLevel > 0.2F; }
    public boolean isThundering() { return thunderLevel > 0.9F && isRaining(); }

    // Rain falls where the sky is open and the biome is too warm for snow.
    public boolean isRainingAt(BlockPos pos) {
        return isRaining() && canSeeSky(pos) && getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos).getY() <= pos.getY()
                && !getBiome(pos).value().coldEnoughToSnow(pos);
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity) || NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e;
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities))
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = getEntitiesOfClass(Entity.class, box, filter);
        out.remove(except);
        return out;
    }

    // Recorded, and sent to every player here as the server sends entity events to clients.
    public void broadcastEntityEvent(Entity entity, byte id) {
        record(entityEvents, new EntityEventSent(entity, id));
        // Every player in the level gets the packet here, not only those tracking the entity as in
        // the game's server level.
        for (Player p : players()) if (p instanceof ServerPlayer sp) sp.connection.send(new ClientboundEntityEventPacket(entity.getId(), id));
    }

    // ---- recorded effects ----

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only recorded: no player hears it, whereas the game sends the sound to nearby players
        // other than the excepted one.
        record(sounds, new SoundPlayed(except, x, y, z, sound, source, volume, pitch));
    }

    public void addParticle(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {
        record(particles, new ParticleSent(type, x, y, z, 1));
    }

    // Living entities within twice the radius take explosion damage, less with distance (no cover
    // is counted). NONE breaks no blocks, and it is the only interaction here.
    public void explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        record(explosions, new Blast(source, x, y, z, radius, interaction));
        double reach = radius * 2.0;
        for (Entity e : getEntities(source, new AABB(x, y, z, x, y, z).inflate(reach), e -> e instanceof net.minecraft.world.entity.LivingEntity)) {
            double impact = 1.0 - Math.sqrt(e.distanceToSqr(x, y, z)) / reach;
            // Entities are only hurt; the game's explosion also knocks them back from the centre.
            if (impact > 0) e.hurt(damageSources().explosion(source, source), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
        }
    }
}
