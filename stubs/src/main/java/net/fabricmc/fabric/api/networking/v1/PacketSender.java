// Stand-in for Fabric's PacketSender: handed to connection callbacks; nothing here sends through it.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
