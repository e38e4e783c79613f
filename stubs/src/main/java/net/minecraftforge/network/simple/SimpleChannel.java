// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel: indexed messages encoded into a buffer and handled on the other side.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<MSG>(int index, BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder,
                                BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
    }

    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final boolean peersAccept;

    /** Both ends run this same channel: the server takes the client's version, and the client the server's, only if accepted. */
    public SimpleChannel(String version, Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        // Forge tests the peer's version against these predicates at login and refuses a mismatch;
        // here only this version is tested, once, and a rejection makes every send silently do
        // nothing.
        peersAccept = clientAcceptedVersions.test(version) && serverAcceptedVersions.test(version);
    }

    public <MSG> void registerMessage(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                     Function<FriendlyByteBuf, MSG> decoder,
                                     BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(index, type, encoder, decoder, handler, Optional.empty());
    }

    /** A message given a direction is dropped when it arrives the other way. */
    public <MSG> void registerMessage(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                     Function<FriendlyByteBuf, MSG> decoder,
                                     BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler,
                                     Optional<NetworkDirection> direction) {
        Message<MSG> message = new Message<>(index, encoder, decoder, handler, direction);
        byType.put(type, message);
        byIndex.put(index, message);
    }

    /** To players' clients: handled there at the client's next tick. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        for (ServerPlayer player : target.players()) {
            if (peersAccept && player.f_8906_ != null) {
                FriendlyByteBuf buffer = encode(message);
                // The buffer is passed straight on with no network in between, and the handler
                // does not run on a Netty thread as Forge's does.
                player.f_8906_.m_9829_(client -> receive(buffer, null, NetworkDirection.PLAY_TO_CLIENT));
            }
        }
    }

    /** To the server: handled there at its next tick, with the sending player. */
    public <MSG> void sendToServer(MSG message) {
        if (peersAccept) {
            FriendlyByteBuf buffer = encode(message);
            Minecraft.m_91087_().getConnection().send(server -> receive(buffer, server.f_9743_, NetworkDirection.PLAY_TO_SERVER));
        }
    }

    @SuppressWarnings("unchecked")
    private <MSG> FriendlyByteBuf encode(MSG message) {
        Message<MSG> registered = (Message<MSG>) byType.get(message.getClass());
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        buffer.writeByte(registered.index());
        registered.encoder().accept(message, buffer);
        return buffer;
    }

    @SuppressWarnings("unchecked")
    private <MSG> void receive(FriendlyByteBuf buffer, ServerPlayer sender, NetworkDirection direction) {
        Message<MSG> registered = (Message<MSG>) byIndex.get((int) buffer.readByte());
        if (registered.direction().filter(expected -> expected != direction).isPresent()) {
            return;
        }
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        registered.handler().accept(registered.decoder().apply(buffer), () -> context);
    }
}
