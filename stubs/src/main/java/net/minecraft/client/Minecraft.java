// Stand-in for the Minecraft client: one client in the process, which joins the stand-in server as
// one of its players. No window, no renderer.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** The scaled GUI size of the stand-in window. */
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;

    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final Options options = new Options();
    public final net.minecraft.client.multiplayer.MultiPlayerGameMode gameMode = new net.minecraft.client.multiplayer.MultiPlayerGameMode();
    private final com.mojang.blaze3d.platform.Window window = new com.mojang.blaze3d.platform.Window();
    /** The game folder, where mods keep client files. */
    public java.nio.file.Path gameDirectory = java.nio.file.Path.of("run");
    public LocalPlayer player;
    public ClientLevel level;
    private ClientPacketListener connection;
    private int heldModifiers;
    private final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public com.mojang.blaze3d.platform.Window getWindow() {
        return window;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Plays as the given server player: its clientbound payloads now reach this client. Called
     *  before the player's login (as the start does), the client also gets what the login sends. */
    public void joinAs(ServerPlayer serverPlayer) {
        level = new ClientLevel(serverPlayer.level().dimension());
        player = new LocalPlayer(level, serverPlayer.getGameProfile());
        player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        connection = new ClientPacketListener(serverPlayer);
        serverPlayer.connection.client = connection;
        // The chunks as the server sends them: block states, then each block entity's update tag.
        serverPlayer.level().blockStates().forEach((pos, state) -> level.setBlock(pos, state, 3));
        serverPlayer.level().blockStates().keySet().forEach(pos -> {
            var serverBe = serverPlayer.level().getBlockEntity(pos);
            var clientBe = level.getBlockEntity(pos);
            if (serverBe != null && clientBe != null) {
                clientBe.handleUpdateTag(net.minecraft.world.level.storage.TagValueInput.create(serverBe.getUpdateTag(serverPlayer.registryAccess())));
            }
        });
        serverPlayer.inventoryMenu.remote = player.inventoryMenu;
        serverPlayer.inventoryMenu.sendAllDataToRemote();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        player = null;
        level = null;
        connection = null;
    }

    public void setScreenAndShow(Screen screen) {
        Screen old = gui.screen();
        if (old != null) old.removed();
        gui.setScreen(screen);
        if (screen != null) {
            screen.init(GUI_WIDTH, GUI_HEIGHT);
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** One client tick: the queued tasks, then the loaders' tick events around the screen's own tick. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (gui.screen() != null) gui.screen().tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Input as the window would deliver it to the showing screen, each after its NeoForge Pre event;
     *  a cancelled event keeps it from the screen. */
    public boolean click(double x, double y, int button) {
        Screen screen = gui.screen();
        if (screen == null || NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button)).isCanceled()) return false;
        // The double-click flag is always false, while Minecraft sets it for two quick clicks.
        MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(button, 0));
        if (!ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, event)) return false;
        return handled(() -> screen.mouseClicked(event, false));
    }

    public boolean release(double x, double y, int button) {
        Screen screen = gui.screen();
        if (screen == null || NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, button)).isCanceled()) return false;
        MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(button, 0));
        if (!ScreenMouseEvents.allowMouseRelease(screen).invoker().allowMouseRelease(screen, event)) return false;
        return handled(() -> screen.mouseReleased(event));
    }

    /** The mouse moved to (x, y) with the button held. */
    public boolean drag(double x, double y, int button) {
        Screen screen = gui.screen();
        if (screen == null || NeoForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, x, y, button)).isCanceled()) return false;
        // The drag distances are always 0 here; Minecraft passes how far the mouse moved.
        return handled(() -> screen.mouseDragged(new MouseButtonEvent(x, y, new MouseButtonInfo(button, 0)), 0, 0));
    }

    public boolean scroll(double x, double y, double deltaY) {
        Screen screen = gui.screen();
        if (screen == null || NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, x, y, deltaY)).isCanceled()) return false;
        if (!ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen, x, y, 0, deltaY)) return false;
        return handled(() -> screen.mouseScrolled(x, y, 0, deltaY));
    }

    public boolean type(char character) {
        Screen screen = gui.screen();
        if (screen == null || NeoForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(screen, character)).isCanceled()) return false;
        return handled(() -> screen.charTyped(character));
    }

    /** A key press: to the showing screen, or with none showing, to the key mappings. */
    public boolean pressKey(int key) {
        return pressKey(key, 0);
    }

    /** A key press with GLFW modifier bits held (alt is 4). */
    public boolean pressKey(int key, int modifiers) {
        Screen screen = gui.screen();
        heldModifiers = modifiers;
        try {
            if (screen == null) KeyMapping.click(key);
            if (screen == null || NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key)).isCanceled()) return false;
            KeyEvent event = new KeyEvent(key, 0, modifiers);
            if (!ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, event)) return false;
            return handled(() -> screen.keyPressed(event));
        } finally {
            heldModifiers = 0;
        }
    }

    /** The screen's handling of one input; what it sends reaches the server once it returns. */
    private boolean handled(java.util.function.BooleanSupplier input) {
        return connection == null ? input.getAsBoolean() : connection.handleInput(input);
    }

    public boolean hasAltDown() {
        return (heldModifiers & 4) != 0;
    }

    /** One frame of the showing screen, recorded. */
    public GuiGraphicsExtractor render(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        Screen screen = gui.screen();
        if (screen != null) {
            screen.extractRenderState(graphics, mouseX, mouseY, 0);
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, graphics, mouseX, mouseY, 0);
        }
        return graphics;
    }

    /** Queues the task for the client thread; it runs at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }
}
