// Stand-in for the host (GeckoLib), not the real class: only what the mod uses.
package software.bernie.geckolib.model.data;

/** Head angles (degrees) of the entity for this animation pass. */
public record EntityModelData(float netHeadYaw, float headPitch) {
}
