/*
 * Blends bone values over 8 ticks whenever the entity's scene key changes. Each entity keeps a
 * Frame holding the values last written to seven bones. When the key changes, those values become
 * the starting point, and each bone is eased from there toward what the earlier code wrote this
 * frame. Because the blended values are recorded again, a change during a blend starts from what
 * was on screen. This must run after all other bone writes.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraLeisure;
import com.obsavik.narracompanion.entity.NarraMoments;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.cache.object.GeoBone;

/** Short, deterministic blends between posed Moment states. */
public final class NarraPoseTransitions {
    /**
     * Only these bones are blended or recorded.
     */
    private static final String[] NAMES = {"waist", "body", "head", "rightArm", "leftArm", "rightLeg", "leftLeg"};
    /**
     * Weak keys let an entity's Frame be dropped once nothing else refers to the entity.
     */
    private static final Map<NarraEntity, Frame> FRAMES = new WeakHashMap<>();

    private static final class Frame {
        /**
         * -1 makes the first call count as a change; with an empty last map, nothing is blended
         * then.
         */
        int scene = -1;
        float started;
        Map<String, float[]> last = new HashMap<>();
        Map<String, float[]> from = new HashMap<>();
    }

    /**
     * Layout: indices 0-2 position, 3-5 rotation, 6-8 scale.
     */
    private static float[] values(GeoBone bone) {
        return new float[]{bone.getPosX(), bone.getPosY(), bone.getPosZ(), bone.getRotX(), bone.getRotY(), bone.getRotZ(),
                bone.getScaleX(), bone.getScaleY(), bone.getScaleZ()};
    }

    public static void apply(NarraEntity n, AnimationProcessor<?> processor, float partial) {
        Frame frame = FRAMES.computeIfAbsent(n, k -> new Frame());
        float now = n.tickCount + partial;
        // Sleeping maps to 102 and camp pose p to 100 + p; otherwise the current moment is the
        // key.
        int scene = n.isSleeping() ? 102 : (n.getCampPose() != 0 ? 100 + n.getCampPose() : n.moments.current());
        if (scene != frame.scene) {
            // Start a new blend from the most recent rendered frame.
            frame.from = new HashMap<>(frame.last);
            frame.scene = scene;
            frame.started = now;
        }
        float t = Math.clamp((now - frame.started) / 8.0F, 0.0F, 1.0F);
        // Smoothstep easing: 2 ticks in gives raw 0.25, which eases to about 0.156; 4 ticks gives
        // 0.5.
        t = t * t * (3.0F - 2.0F * t);
        for (String name : NAMES) {
            GeoBone bone = processor.getBone(name);
            if (bone == null) continue;
            float[] next = values(bone);
            float[] old = frame.from.get(name);
            // Bones with no start value, or a finished blend, keep their values unchanged.
            if (old != null && t < 1.0F) {
                for (int i = 0; i < next.length; i++) {
                    float delta = next[i] - old[i];
                    // Rotation deltas are wrapped to -π..π so the turn takes the short way; a
                    // delta of 6.0 becomes about -0.28.
                    if (i >= 3 && i < 6) delta = (float) Math.atan2(Math.sin(delta), Math.cos(delta));
                    next[i] = old[i] + delta * t;
                }
                bone.setPosX(next[0]); bone.setPosY(next[1]); bone.setPosZ(next[2]);
                bone.setRotX(next[3]); bone.setRotY(next[4]); bone.setRotZ(next[5]);
                bone.setScaleX(next[6]); bone.setScaleY(next[7]); bone.setScaleZ(next[8]);
            }
            // Keep the right arm unscaled while it is raised to the mouth.
            if ((scene == NarraMoments.DRINK || scene == NarraLeisure.EAT) && name.equals("rightArm")) {
                // The scale is forced to 1 after blending, in the recorded values too.
                next[6] = next[7] = next[8] = 1.0F;
                bone.setScaleX(1.0F); bone.setScaleY(1.0F); bone.setScaleZ(1.0F);
            }
            frame.last.put(name, next);
        }
    }
}
