// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** A named render type with its texture; equal requests give the same instance, so buffers group by it. */
public class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    public final String name;
    public final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    private static RenderType of(String name, ResourceLocation texture) {
        return TYPES.computeIfAbsent(name + "|" + texture, k -> new RenderType(name, texture));
    }

    public static RenderType entityCutout(ResourceLocation texture) { return of("entity_cutout", texture); }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return of("entity_cutout_no_cull", texture); }

    public static RenderType armorCutoutNoCull(ResourceLocation texture) { return of("armor_cutout_no_cull", texture); }

    /** Host-internal: the enchantment glint pass over foil armour. */
    public static RenderType armorEntityGlint() { return of("armor_entity_glint", null); }

    public static RenderType debugQuads() { return of("debug_quads", null); }

    public static RenderType lineStrip() { return of("line_strip", null); }

    @Override public String toString() { return texture == null ? name : name + "[" + texture + "]"; }
}
