// Stand-in for the host (NeoForge), not the real class: only what the mod uses.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

// A spawn egg for a mod entity: the type comes from its registration supplier and is read on use.
public class DeferredSpawnEggItem extends Item {
    private static final List<DeferredSpawnEggItem> EGGS = new ArrayList<>();
    private final Supplier<? extends EntityType<? extends Mob>> type;
    private final int baseColor, spotColor;

    public DeferredSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int baseColor, int spotColor, Item.Properties properties) {
        super(properties);
        this.type = type;
        this.baseColor = baseColor;
        this.spotColor = spotColor;
        EGGS.add(this);
    }

    // Opaque tint: layer 0 is the base colour, layer 1 the spots.
    public int getColor(int tintIndex) { return 0xFF000000 | (tintIndex == 0 ? baseColor : spotColor); }

    // Host: ModLoader adds this on the client at highest priority, so a mod's own handler wins.
    public static void registerColors(RegisterColorHandlersEvent.Item event) {
        for (DeferredSpawnEggItem egg : EGGS) event.register((stack, tintIndex) -> egg.getColor(tintIndex), egg);
    }

    // Spawns the type on the clicked face; ENTITY_DATA on the stack is merged into the new entity.
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        ItemStack stack = context.getItemInHand();
        // Always the block beyond the clicked face; Minecraft's egg uses the clicked block itself
        // when it has no collision shape, and retypes a clicked spawner instead of spawning.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        Entity entity = type.get().create(level);
        if (entity == null) return InteractionResult.FAIL;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, entity.getRandom().nextInt(360), 0);
        CustomData data = stack.get(DataComponents.ENTITY_DATA);
        if (data != null) {
            UUID id = entity.getUUID();
            CompoundTag tag = entity.saveWithoutId(new CompoundTag());
            tag.merge(data.copyTag());
            entity.load(tag);
            entity.setUUID(id);
        }
        if (!level.addFreshEntity(entity)) return InteractionResult.FAIL;
        if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) stack.shrink(1);
        return InteractionResult.CONSUME;
    }
}
