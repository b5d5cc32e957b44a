// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

// Builds the damage sources of the vanilla damage types the mod and the host deal.
public class DamageSources {
    private DamageSource source(String id, String msgId, Entity direct, Entity causing) {
        // Fresh type with only a message id; Minecraft's registered types also carry exhaustion
        // and scaling.
        return new DamageSource(ResourceLocation.withDefaultNamespace(id), new DamageType(msgId), direct, causing);
    }

    public DamageSource generic() { return source("generic", "generic", null, null); }
    public DamageSource mobAttack(LivingEntity mob) { return source("mob_attack", "mob", mob, mob); }
    public DamageSource playerAttack(Player player) { return source("player_attack", "player", player, player); }
    public DamageSource arrow(AbstractArrow arrow, Entity shooter) { return source("arrow", "arrow", arrow, shooter); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return source("indirect_magic", "indirectMagic", direct, causing); }
    public DamageSource onFire() { return source("on_fire", "onFire", null, null); }
    public DamageSource lava() { return source("lava", "lava", null, null); }
    public DamageSource lightningBolt() { return source("lightning_bolt", "lightningBolt", null, null); }
    /**
     * Always explosion here; Minecraft switches to player_explosion when both entities are set.
     */
    public DamageSource explosion(Entity source, Entity causing) { return source("explosion", "explosion", source, causing); }
    public DamageSource drown() { return source("drown", "drown", null, null); }
}
