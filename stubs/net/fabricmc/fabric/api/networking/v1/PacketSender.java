/* Stand-in for Fabric API's PacketSender (host part; not the mod). */
package net.fabricmc.fabric.api.networking.v1;

/** Sends packets; the stand-in sends none. */
public interface PacketSender {
}
