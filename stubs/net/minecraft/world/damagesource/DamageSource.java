// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

// A hit of a given damage type (id for tag checks), with the entity that dealt it and the one credited.
public class DamageSource {
    private final ResourceLocation id;
    private final DamageType type;
    @Nullable private final Entity directEntity;
    @Nullable private final Entity causingEntity;

    public DamageSource(ResourceLocation id, DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.id = id;
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    @Nullable public Entity getEntity() { return causingEntity; }
    @Nullable public Entity getDirectEntity() { return directEntity; }
    public DamageType type() { return type; }
    public boolean is(TagKey<DamageType> tag) { return tag.contains(id); }

    /**
     * Prints the id; the game prints the type's msgId instead.
     */
    @Override public String toString() { return "DamageSource (" + id + ")"; }
}
