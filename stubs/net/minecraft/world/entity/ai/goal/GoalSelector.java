// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

// Vanilla's rules: a goal starts when it can be used and each of its flags is free or held by an
// interruptable goal of lower priority (a higher number), which then stops. Running goals stop
// when they can no longer continue or one of their flags is disabled.
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> locked = new EnumMap<>(Goal.Flag.class);
    private final EnumSet<Goal.Flag> disabled = EnumSet.noneOf(Goal.Flag.class);

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        void start() {
            running = true;
            goal.start();
        }

        void stop() {
            if (!running) return;
            running = false;
            goal.stop();
        }
    }

    public void addGoal(int priority, Goal goal) { goals.add(new Entry(priority, goal)); }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (Entry e : List.copyOf(goals)) {
            if (!filter.test(e.goal)) continue;
            e.stop();
            goals.remove(e);
        }
        locked.values().removeIf(e -> !e.running);
    }

    public void setControlFlag(Goal.Flag flag, boolean enabled) {
        if (enabled) disabled.remove(flag);
        else disabled.add(flag);
    }

    private boolean blocked(Entry e) {
        for (Goal.Flag f : e.goal.getFlags()) if (disabled.contains(f)) return true;
        return false;
    }

    private boolean flagsFree(Entry e) {
        for (Goal.Flag f : e.goal.getFlags()) {
            Entry holder = locked.get(f);
            if (holder != null && holder.running && (holder.priority <= e.priority || !holder.goal.isInterruptable())) return false;
        }
        return true;
    }

    public void tick() {
        List<Entry> all = List.copyOf(goals);
        for (Entry e : all) if (e.running && (blocked(e) || !e.goal.canContinueToUse())) e.stop();
        locked.values().removeIf(e -> !e.running);
        for (Entry e : all) {
            if (e.running || blocked(e) || !flagsFree(e) || !e.goal.canUse()) continue;
            for (Goal.Flag f : e.goal.getFlags()) {
                Entry holder = locked.put(f, e);
                if (holder != null && holder != e) holder.stop();
            }
            e.start();
        }
        tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean all) {
        for (Entry e : List.copyOf(goals)) if (e.running && (all || e.goal.requiresUpdateEveryTick())) e.goal.tick();
    }
}
