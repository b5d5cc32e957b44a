/*
 * Plays small idle habits for a tamed companion, such as greetings, food sharing, rests, petting
 * the owner's animals and watching nature, when the owner is close and nothing else is going on.
 * Each server tick decrements cooldowns and updates trackers for sleep, time since the owner was
 * near, distance from home, time underground and stillness. While a habit plays, the tick only
 * checks whether to cancel it and runs its timed effects. Otherwise it tries habits in a fixed
 * priority order through begin(), and the first to start ends the tick. Cooldowns and the
 * long-lived trackers persist through save() and load().
 */
package com.obsavik.narracompanion.entity;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbilities;

public final class NarraHabits {
    public static final int MORNING = 14, SHARE = 15, WOUND = 16, NATURE = 17, WAVE = 18, MINE = 19, HOME = 20, PET = 21, STARTLE = 22,
            REST_SIDE = 23, REST_KNEEL = 24, FISH = 25, REEL = 26;
    private final NarraEntity narra;
    /**
     * Cooldown ticks by habit: 0 morning, 1 share, 2 wound, 3 nature, 4 wave, 5 mine, 6 home, 7
     * pet, 8 startle, 9 rest.
     */
    private final int[] cooldown = new int[12];
    private Vec3 anchor, previous;
    /**
     * quiet counts consecutive nearly-still ticks; elapsed counts ticks into the running habit;
     * foodSlot is the bag slot offered by SHARE.
     */
    private int quiet, elapsed, mineTicks, foodSlot = -1, startle;
    private boolean asleep, morningPending, homeAway;
    /**
     * Game time the owner was last within 6 blocks; -1 until first seen, which rules out a reunion
     * before then.
     */
    private long lastNear = -1;
    private TamableAnimal pet;

    public NarraHabits(NarraEntity narra) { this.narra = narra; }
    /**
     * The owner distance limit is 12 blocks during FISH or REEL and 6 blocks otherwise.
     */
    public boolean safe() {
        var o = narra.getOwner(); return narra.isTame() && narra.isAlive() && narra.isCampEnabled() && !narra.isDowned() && !narra.isRecovering()
                && !narra.isSleeping() && !narra.rest.tired() && !narra.isOrderedToSit() && narra.getCampPose() == 0 && narra.getCommandMode() == 0
                && narra.getBossPhase() == 0 && !narra.isInWater() && !narra.isOnFire() && !narra.voidStory.busy() && !narra.combat.animating()
                && !narra.moments.utility() && !narra.extras.gesturing() && !narra.isOffering() && !narra.adventure.avoidingExplosion
                && !narra.adventure.guiding() && !narra.adventure.mining() && !narra.services.wantsDeposit() && narra.getTarget() == null && o != null && o.isAlive()
                && !o.isSleeping() && narra.distanceToSqr(o) <= (narra.moments.current() == FISH || narra.moments.current() == REEL ? 12 * 12 : 36) && narra.extras.safeToRest();
    }
    /**
     * Needs 30 ticks of standing still, no moment and no active path.
     */
    public boolean idle() { return safe() && quiet >= 30 && narra.moments.current() == NarraMoments.NONE && !narra.getNavigation().isInProgress(); }
    /**
     * Fails without side effects when not idle or on cooldown; after a start, the owner's position
     * becomes the anchor and the cooldown is 2400, which some callers raise.
     */
    private boolean begin(int action, int duration, int cd, String text) { if (!idle() || cooldown[cd] > 0) return false; narra.extras.stowForOffer(); if (action != MINE) narra.lantern.clear();
        if (!narra.moments.start(action, duration)) return false; anchor = narra.getOwner().position(); elapsed = 0; cooldown[cd] = 2400; narra.care.dialogue(text); return true; }
    /**
     * Only strikes within 12 blocks open the 80-tick startle window, and only while its cooldown
     * is clear.
     */
    public void lightning(Vec3 pos) { if (safe() && narra.position().distanceToSqr(pos) < 144 && cooldown[8] == 0) startle = 80; }
    public int startleTicks() { return startle; }
    public boolean ownerFishing() { return narra.getOwner() instanceof ServerPlayer p && (p.fishing != null && !p.fishing.isRemoved() || p.getMainHandItem().canPerformAction(ItemAbilities.FISHING_ROD_CAST)
            || p.getOffhandItem().canPerformAction(ItemAbilities.FISHING_ROD_CAST)); }
    /**
     * Returns the bag's own stack, or EMPTY.
     */
    public ItemStack fishingRod() { for (int i = 0; i < narra.getBag().getContainerSize(); i++) { ItemStack s = narra.getBag().getItem(i); if (s.canPerformAction(ItemAbilities.FISHING_ROD_CAST)) return s; } return ItemStack.EMPTY; }
    public void tick() {
        if (narra.level().isClientSide) return;
        for (int i = 0; i < cooldown.length; i++) if (cooldown[i] > 0) cooldown[i]--;
        if (startle > 0) startle--;
        var o = narra.getOwner(); if (!narra.isTame() || o == null) return;
        // morningPending is set on the tick sleep ends for either the companion or the owner.
        boolean sleeping = narra.isSleeping() || o.isSleeping(); if (asleep && !sleeping) morningPending = true; asleep = sleeping;
        long now = narra.level().getGameTime();
        // 48000 ticks apart is a reunion. lastNear is not refreshed while it holds, so the
        // greeting stays pending until WAVE starts.
        boolean reunion = lastNear >= 0 && now - lastNear >= 48000;
        if (narra.distanceToSqr(o) <= 36 && !reunion) lastNear = now;
        // homeAway latches beyond 12 blocks from home and clears only with the HOME greeting.
        BlockPos home = narra.extras.home(); if (home != null && narra.blockPosition().distSqr(home) > 144) homeAway = true;
        // Counts ticks below y 64 with no sky above, capped at 12000; 6000 of them trigger MINE.
        if (narra.getY() < 64 && !narra.level().canSeeSky(narra.blockPosition().above())) mineTicks = Math.min(12000, mineTicks + 1); else mineTicks = 0;
        double moved = previous == null ? 0 : narra.position().distanceToSqr(previous); previous = narra.position();
        // 0.0004 squared means under 0.02 blocks of movement per tick.
        quiet = moved < 0.0004 ? Math.min(2000, quiet + 1) : 0;
        int action = narra.moments.current();
        if (action >= MORNING && action <= REST_KNEEL) {
            // A habit ends if the companion moves, the owner strays over 0.5 blocks from the
            // anchor, a path starts or safe() fails.
            if (!safe() || anchor == null || o.position().distanceToSqr(anchor) > 0.25 || moved > 0.0004 || narra.getNavigation().isInProgress()) { narra.moments.clear(); pet = null; return; }
            elapsed++;
            // At tick 35, one item goes to the owner only if the slot still matches the held item,
            // food level is under 14 and the inventory accepts it; the moment ends either way.
            if (action == SHARE && elapsed == 35 && o instanceof ServerPlayer p) { ItemStack food = foodSlot >= 0 ? narra.getBag().getItem(foodSlot) : ItemStack.EMPTY; ItemStack offered = narra.moments.heldItem();
                if (!food.isEmpty() && ItemStack.isSameItemSameComponents(food, offered) && p.getFoodData().getFoodLevel() < 14 && p.getInventory().add(food.copyWithCount(1))) {
                    food.shrink(1); narra.getBag().setChanged(); narra.moments.hold(ItemStack.EMPTY); } narra.moments.clear(); }
            // Petting stops if the animal dies or is over 3 blocks away; hearts appear once at
            // tick 25.
            if (action == PET) { if (pet == null || !pet.isAlive() || narra.distanceToSqr(pet) > 9) { narra.moments.clear(); return; } narra.getLookControl().setLookAt(pet, 20, 20);
                if (elapsed == 25) ((ServerLevel) narra.level()).sendParticles(ParticleTypes.HEART, pet.getX(), pet.getY() + pet.getBbHeight(), pet.getZ(), 2, 0.15, 0.1, 0.15, 0); }
            // WOUND ends early once health reaches 80%.
            if (action == WOUND && narra.getHealth() >= narra.getMaxHealth() * 0.8) narra.moments.clear();
            return;
        }
        if (!idle()) return;
        // Startle's cooldown is lowered to 1200 after it starts.
        if (startle > 0 && begin(STARTLE, 24, 8, "startle")) { cooldown[8] = 1200; return; }
        if (morningPending && begin(MORNING, 70, 0, "morning")) { morningPending = false; return; }
        if (reunion && begin(WAVE, 60, 4, "reunion")) { lastNear = now; return; }
        // Only food with no campfire recipe is shared, so cookable raw food is kept. The tick ends
        // at the first such item even if begin() fails.
        if (o instanceof ServerPlayer p && p.getFoodData().getFoodLevel() < 14 && cooldown[1] == 0 && narra.distanceToSqr(p) <= 9)
            for (int i = 0; i < narra.getBag().getContainerSize(); i++) { ItemStack s = narra.getBag().getItem(i); if (s.has(DataComponents.FOOD)
                    && ((ServerLevel) narra.level()).getRecipeManager().getRecipeFor(RecipeType.CAMPFIRE_COOKING, new SingleRecipeInput(s), narra.level()).isEmpty())
                        { if (begin(SHARE, 60, 1, "share_food")) { foodSlot = i; narra.moments.hold(s.copyWithCount(1)); } return; } }
        if (narra.getHealth() < narra.getMaxHealth() * 0.6 && begin(WOUND, 120, 2, "wound")) return;
        // Greets home within 5 blocks after having been away.
        if (homeAway && home != null && narra.blockPosition().distSqr(home) <= 25 && begin(HOME, 80, 6, "home")) { homeAway = false; return; }
        if (mineTicks >= 6000 && begin(MINE, 120, 5, "mine_break")) { mineTicks = 0; cooldown[5] = 6000; return; }
        // Tries the owner's tame cats and wolves within 2.5 blocks and in sight, one after another
        // until begin() succeeds.
        if (cooldown[7] == 0) for (TamableAnimal animal : narra.level().getEntitiesOfClass(TamableAnimal.class, narra.getBoundingBox().inflate(2.5),
                e -> (e instanceof Cat || e instanceof Wolf) && e.isTame() && e.isOwnedBy(o) && narra.hasLineOfSight(e))) if (begin(PET, 70, 7, "pet")) { pet = animal; return; }
        // Every 100 ticks, the first visible animal within 5 blocks is the point of interest, or
        // else the first flower in a 7 by 3 by 7 box.
        if (cooldown[3] == 0 && narra.tickCount % 100 == 0) { var animals = narra.level().getEntitiesOfClass(Animal.class, narra.getBoundingBox().inflate(5), e -> e != narra && narra.hasLineOfSight(e));
            Vec3 interest = animals.isEmpty() ? null : animals.getFirst().getEyePosition(); if (interest == null) for (BlockPos pos : BlockPos.betweenClosed(narra.blockPosition().offset(-3, -1, -3), narra.blockPosition().offset(3, 1, 3)))
                if (narra.level().getBlockState(pos).is(BlockTags.FLOWERS)) { interest = Vec3.atCenterOf(pos); break; }
            if (interest != null && begin(NATURE, 70, 3, "nature")) { narra.lookAt(EntityAnchorArgument.Anchor.EYES, interest); narra.yBodyRot = narra.getYRot(); return; } }
        // After 1200 still ticks, picks a side or kneeling rest at random, with a 6000-tick
        // cooldown.
        if (quiet >= 1200 && begin(narra.getRandom().nextBoolean() ? REST_SIDE : REST_KNEEL, 100, 9, "quiet_rest")) cooldown[9] = 6000;
    }

    public void save(CompoundTag tag) { tag.putIntArray("HabitCooldowns", cooldown); tag.putLong("HabitLastNear", lastNear); tag.putBoolean("HabitHomeAway", homeAway);
        tag.putInt("HabitMineTicks", mineTicks); tag.putBoolean("HabitAsleep", asleep); tag.putBoolean("HabitMorningPending", morningPending); }
    /**
     * Saved cooldowns are clamped to 0..6000 and missing ones become 0; tick-by-tick state is
     * reset rather than restored.
     */
    public void load(CompoundTag tag) { int[] saved = tag.getIntArray("HabitCooldowns"); for (int i = 0; i < cooldown.length; i++) cooldown[i] = i < saved.length ? Math.clamp(saved[i], 0, 6000) : 0;
        lastNear = tag.contains("HabitLastNear") ? tag.getLong("HabitLastNear") : -1; homeAway = tag.getBoolean("HabitHomeAway"); mineTicks = Math.clamp(tag.getInt("HabitMineTicks"), 0, 12000);
        asleep = tag.getBoolean("HabitAsleep"); morningPending = tag.getBoolean("HabitMorningPending"); startle = 0; elapsed = 0; quiet = 0; previous = null; anchor = null; pet = null; foodSlot = -1; }
}
