package com.obsavik.narracompanion.client;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;

/** Геометрия костей GeckoLib: ладонь, наведение руки на цель и точка крепления крыльев. */
public final class NarraAttachments {
    /** Кости, масштаб которых менялся при наведении руки; сбрасываем только их. */
    private static final Set<GeoBone> SCALED = Collections.newSetFromMap(new WeakHashMap<>());

    private NarraAttachments() {}

    /** Возвращает кости исходный масштаб, если он менялся при наведении. */
    public static void resetScale(GeoBone bone) {
        // `remove` returns false for bones that were never aimed. Those bones keep whatever scale
        // the animation gave them.
        if (bone == null || !SCALED.remove(bone)) return;
        BoneSnapshot initial = bone.getInitialSnapshot();
        bone.updateScale(initial.getScaleX(), initial.getScaleY(), initial.getScaleZ());
    }

    /** Точка ладони относительно пивота кости, по первому кубу кости. */
    public static Vector3f palm(GeoBone bone) {
        // Fallback for a bone with no cubes: a point 0.6 blocks below the pivot.
        if (bone.getCubes().isEmpty()) return new Vector3f(0F, -0.6F, 0F);
        GeoCube cube = bone.getCubes().getFirst();
        // Starting min and max at opposite infinities lets the first vertex set both bounds.
        Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
        Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
        for (GeoQuad quad : cube.quads()) {
            if (quad == null) continue;
            for (GeoVertex vertex : quad.vertices()) {
                min.min(vertex.position());
                max.max(vertex.position());
            }
        }
        // Точка у нижнего края куба, поднятая внутрь не больше чем на 0.125 или на половину высоты.
        Vector3f point = new Vector3f(
                (min.x + max.x) * 0.5F,
                min.y + Math.min(0.125F, (max.y - min.y) * 0.5F),
                (min.z + max.z) * 0.5F);
        // Cube pivots are in model pixels. Dividing by 16 gives blocks, which is the unit of the
        // vertex positions.
        Vector3f pivot = new Vector3f((float) cube.pivot().x / 16F,
                (float) cube.pivot().y / 16F, (float) cube.pivot().z / 16F);
        // GeckoLib вращает куб вокруг собственной pivot до применения pivot/position кости.
        new Quaternionf().rotationZYX(
                (float) cube.rotation().z, (float) cube.rotation().y, (float) cube.rotation().x)
                .transform(point.sub(pivot));
        point.add(pivot);
        // The result is relative to the bone pivot. That is the form `modelPoint` expects.
        return point.sub(bone.getPivotX() / 16F, bone.getPivotY() / 16F, bone.getPivotZ() / 16F);
    }

    /** Матрица кадра кости с учётом всех родителей. */
    public static Matrix4f frame(GeoBone bone) {
        // Parent frames are applied first, so the result includes the whole chain up to the root.
        Matrix4f matrix = bone.getParent() == null ? new Matrix4f() : frame(bone.getParent());
        return matrix
                .translate(-bone.getPosX() / 16F, bone.getPosY() / 16F, bone.getPosZ() / 16F)
                .translate(bone.getPivotX() / 16F, bone.getPivotY() / 16F, bone.getPivotZ() / 16F)
                .rotateZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX())
                .scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ())
                .translate(-bone.getPivotX() / 16F, -bone.getPivotY() / 16F, -bone.getPivotZ() / 16F);
    }

    /** Переводит точку, заданную относительно пивота кости, в систему корня модели. */
    public static Vector3f modelPoint(GeoBone bone, Vector3f local) {
        return frame(bone).transformPosition(new Vector3f(local)
                .add(bone.getPivotX() / 16F, bone.getPivotY() / 16F, bone.getPivotZ() / 16F));
    }

    /** Точка ладони в системе модели с учётом всей иерархии позы. */
    public static Vector3f hand(GeoBone bone) {
        return modelPoint(bone, palm(bone));
    }

    /** Поворачивает и растягивает руку к цели; возвращает оставшееся расстояние от ладони до цели. */
    public static float reach(GeoBone arm, Vector3f modelTarget) {
        return reach(arm, modelTarget, true);
    }

    /** Та же геометрия, без растяжения руки. */
    public static float aim(GeoBone arm, Vector3f modelTarget) {
        return reach(arm, modelTarget, false);
    }

    private static float reach(GeoBone arm, Vector3f modelTarget, boolean fitLength) {
        Vector3f compositeTarget = arm.getParent() == null ? new Vector3f(modelTarget)
                : frame(arm.getParent()).invert()
                .transformPosition(new Vector3f(modelTarget));
        // Цель переводится в систему пивота руки без учёта её собственного поворота.
        compositeTarget.sub(
                arm.getPivotX() / 16F - arm.getPosX() / 16F,
                arm.getPivotY() / 16F + arm.getPosY() / 16F,
                arm.getPivotZ() / 16F + arm.getPosZ() / 16F);
        Vector3f grip = palm(arm);
        // Near-zero vectors would make `normalize` return NaN angles. The arm is left untouched
        // and 0 is returned.
        if (compositeTarget.lengthSquared() < 0.0001
                || grip.lengthSquared() < 0.0001) {
            return 0F;
        }
        Quaternionf rotation = new Quaternionf().rotationTo(
                new Vector3f(grip).normalize(),
                new Vector3f(compositeTarget).normalize());
        Vector3f angles = rotation.getEulerAnglesZYX(new Vector3f());
        arm.setRotX(angles.x);
        arm.setRotY(angles.y);
        arm.setRotZ(angles.z);
        // Растяжение руки под расстояние до цели ограничено коридором 0.85–1.08.
        float scale = fitLength ? Math.clamp(compositeTarget.length() / grip.length(), 0.85F, 1.08F) : 1F;
        // The bone is recorded even at scale 1, so `resetScale` always restores the initial scale
        // after aiming.
        SCALED.add(arm);
        arm.setScaleX(scale);
        arm.setScaleY(scale);
        arm.setScaleZ(scale);
        // Measured after the new rotation and scale, so the caller gets the gap that remains.
        return hand(arm).distance(modelTarget);
    }

    /** Точка крепления крыльев: верхний задний край кубов тела относительно его пивота. */
    public static Vector3f wingMount(GeoBone body) {
        Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
        Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
        for (GeoCube cube : body.getCubes()) {
            for (GeoQuad quad : cube.quads()) {
                if (quad == null) continue;
                for (GeoVertex vertex : quad.vertices()) {
                    min.min(vertex.position());
                    max.max(vertex.position());
                }
            }
        }
        // If no vertex was seen, max stays at negative infinity.
        if (!Float.isFinite(max.y)) {
            // Резервная точка, если у кости нет вершин.
            return new Vector3f(0F, -0.06F, 0.14F);
        }
        return new Vector3f(
                (min.x + max.x) * 0.5F - body.getPivotX() / 16F,
                max.y - body.getPivotY() / 16F - 0.06F,
                max.z - body.getPivotZ() / 16F + 0.015F);
    }
}
