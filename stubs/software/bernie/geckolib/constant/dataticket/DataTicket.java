// Stand-in for the host (GeckoLib), not the real class: only what the mod uses.
package software.bernie.geckolib.constant.dataticket;

/** A typed key (by identity) for data handed to an animation pass. */
public final class DataTicket<D> {
}
