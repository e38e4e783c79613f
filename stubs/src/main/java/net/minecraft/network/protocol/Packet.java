// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: a message applied by the receiving side's listener.
package net.minecraft.network.protocol;

public interface Packet<T> {
    void handle(T listener);
}
