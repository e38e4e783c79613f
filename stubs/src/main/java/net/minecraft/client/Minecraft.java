// Stand-in for Minecraft's net.minecraft.client.Minecraft: the one client, joined to the integrated server's player, ticking and drawing its HUD.
package net.minecraft.client;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import stubs.host.ModLoader;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public HitResult f_91077_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    private final ForgeGui gui = new ForgeGui();
    private final ClientPacketListener connection;
    private GuiGraphics frame = new GuiGraphics();
    private final Thread thread = Thread.currentThread();

    private Minecraft(ServerPlayer serverPlayer) {
        f_91073_ = new ClientLevel();
        f_91074_ = new LocalPlayer(f_91073_, serverPlayer.m_6302_());
        f_91074_.m_20234_(serverPlayer.m_19879_());
        f_91074_.m_20084_(serverPlayer.m_20148_());
        f_91073_.m_7967_(f_91074_);
        connection = new ClientPacketListener(f_91073_);
    }

    /** getInstance. */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** Starts the client, connects it to the player on the integrated server and lets the mods register their keys and overlays. */
    public static Minecraft start(ServerPlayer serverPlayer) {
        instance = new Minecraft(serverPlayer);
        instance.connection.server = new ServerGamePacketListenerImpl(serverPlayer, instance.connection);
        serverPlayer.f_8906_ = instance.connection.server;
        ModLoader.modBus().post(new RegisterKeyMappingsEvent(instance.f_91066_));
        ModLoader.modBus().post(new RegisterGuiOverlaysEvent(instance.gui.overlays));
        return instance;
    }

    /** isSameThread: whether the caller is on the client's main thread. */
    public boolean m_18695_() {
        return Thread.currentThread() == thread;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** The integrated server's player this client plays (the one its connection is for). */
    public ServerPlayer serverPlayer() {
        return connection.server.f_9743_;
    }

    /** One client tick: ClientTickEvent START, the packets received, END; then a frame of the HUD. */
    public void tick() {
        // The local player stands where the server has it.
        ServerPlayer onServer = serverPlayer();
        f_91074_.m_6034_(onServer.m_20185_(), onServer.m_20186_(), onServer.m_20189_());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        connection.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        frame = new GuiGraphics();
        gui.render(frame, 0.0F);
    }

    /** Puts the crosshair on this client's copy of the entity (by id); null or a missing copy looks at nothing. */
    public void lookAt(Entity entity) {
        Entity copy = entity == null ? null : f_91073_.m_6815_(entity.m_19879_());
        f_91077_ = copy == null ? null : new EntityHitResult(copy);
    }

    public boolean hasOverlay(String id) {
        return gui.overlays.containsKey(id);
    }

    /** The text the last HUD frame drew, one line each. */
    public List<GuiGraphics.Text> hud() {
        return frame.texts;
    }

    public String hudText() {
        return String.join("\n", frame.texts.stream().map(GuiGraphics.Text::text).toList());
    }
}
