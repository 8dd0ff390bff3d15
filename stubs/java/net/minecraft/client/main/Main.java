/* Plain stand-in for Minecraft's client Main: not the real class. It starts an integrated server and
   a client with one player in this JVM, runs the mod's entrypoints as Fabric Loader would, and then
   reads typed commands that stand in for the mouse, the keyboard and the window. Every command ends
   by running both task queues until they are empty, with one frame drawn. */
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selrerix.feature.storage.server.OverlayStorageAccess;
import com.selrerix.feature.storage.server.PlayerOverlayStorage;
import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import org.lwjgl.glfw.GLFW;

public final class Main {
    private static final String HELP = """
            commands (x y are GUI-scaled coordinates of the 480x270 window; buttons: left, right, middle; \"# \" starts a comment):
              give ITEM [COUNT] [slot=N] [name="TEXT"] [potion=ID] [ench=ID:LEVEL,...]   into the player's inventory
              set SLOT ITEM|empty [COUNT] [name=... potion=... ench=...]   a slot of the open menu, on the server
              open inventory|creative|chest|crafting|brewing   (creative puts the player in creative mode, the others in survival)
              close                      close the open screen
              move X Y                   move the mouse
              click X Y [BUTTON] [shift]   press and release
              press X Y [BUTTON] [shift] / release X Y [BUTTON] / drag X Y [BUTTON]
              scroll X Y AMOUNT          mouse wheel (positive is up)
              key NAME [shift] [ctrl]    escape, e, q, backspace, enter, 1-9, a-z
              type TEXT                  type the characters, each a key press (letters, digits, space) and then a character
              render [FILTER]            draw a frame and print it (only lines containing FILTER)
              inv                        the server's inventory, cursor, open menu, storage overlay and dropped items
              wait MS                    keep drawing frames for MS milliseconds
              save FILE / load FILE      write or read the player's data (in the game folder)
              respawn                    respawn the player
              payloads                   the payload types and receivers registered in each direction
              quit""";
    private static final UUID PLAYER_UUID = UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8));
    private static final Pattern TOKEN = Pattern.compile("\\S+=\"[^\"]*\"|\\S+");

    private final Minecraft client = new Minecraft();
    private final MinecraftServer server = new MinecraftServer();
    private List<String> lastFrame = List.of();
    private StringBuilder out = new StringBuilder();

    private Main() {
    }

    /**
     * Unlike Minecraft's client Main, which parses launch options and runs the window's game loop,
     * this main ignores args and reads commands from standard input, one per line. It echoes each
     * command after "> ", prints that command's output, and stops after quit or at the end of
     * input.
     */
    public static void main(String[] args) throws IOException {
        Function<String, String> console = start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            System.out.print(console.apply(line));
            System.out.flush();
            if (line.strip().equals("quit")) break;
        }
    }

    /** Starts the game and returns the command console: one command in, its output out. */
    public static Function<String, String> start(String[] args) {
        Path gameDir = FabricLoaderImpl.INSTANCE.getGameDir();
        if (System.getProperty("java.util.prefs.userRoot") == null) {
            System.setProperty("java.util.prefs.userRoot", gameDir.resolve(".prefs").toString());
        }
        Main game = new Main();
        FabricLoaderImpl.INSTANCE.invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        FabricLoaderImpl.INSTANCE.invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        game.join();
        return game::run;
    }

    /** The player joins: a server player, its connection and the client's player. */
    private void join() {
        // Minecraft's client joins by logging in over a connection to its integrated server. Here
        // the server player, both packet listeners and the client's player are wired to one
        // another directly, and no login takes place.
        Connection connection = new Connection(server, client);
        ServerPlayer player = new ServerPlayer(server.overworld(), PLAYER_UUID, "Player");
        ClientPacketListener clientListener = new ClientPacketListener(client, connection);
        player.connection = new ServerGamePacketListenerImpl(server, connection, player);
        connection.setListeners(player.connection, clientListener);
        client.setConnection(clientListener);
        client.level = new ClientLevel();
        client.player = new LocalPlayer(client, clientListener, PLAYER_UUID, "Player");
        client.gameMode = new MultiPlayerGameMode(clientListener);
        server.player = player;
        player.initInventoryMenu();
        settle();
    }

    /** Runs one command; a "#" followed by a space starts a comment. */
    private synchronized String run(String line) {
        out = new StringBuilder();
        line = line.replaceFirst("(^|\\s)#(\\s.*)?$", "");
        List<String> words = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(line);
        while (matcher.find()) words.add(matcher.group());
        try {
            if (!words.isEmpty()) command(words, line);
        } catch (IllegalArgumentException | IllegalStateException e) {
            print("error: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            print("error: " + e);
        } finally {
            client.setShiftDown(false);
        }
        return out.toString();
    }

    private void print(String text) {
        out.append(text).append('\n');
    }

    private void command(List<String> words, String line) {
        String name = words.get(0);
        switch (name) {
            case "help" -> print(HELP);
            case "quit" -> print("bye");
            case "give" -> give(words);
            case "set" -> set(words);
            case "open" -> open(arg(words, 1));
            case "close" -> {
                if (client.screen != null) client.screen.onClose();
                settle();
                print("closed");
            }
            case "move" -> {
                moveMouse(words);
                settle();
            }
            case "click", "press", "release", "drag" -> mouse(name, words);
            case "scroll" -> {
                moveMouse(words);
                settle();
                if (client.screen != null) client.screen.mouseScrolled(client.mouseX, client.mouseY, 0, Double.parseDouble(arg(words, 3)));
                settle();
            }
            case "key" -> key(words);
            case "type" -> {
                String text = line.strip().substring(4).strip();
                for (char c : text.toCharArray()) {
                    // As a keyboard does: a character with a key of its own is first a key press.
                    if (c < 128 && (Character.isLetterOrDigit(c) || c == ' ')) client.keyboardHandler.keyPress(0L, new KeyEvent(Character.toUpperCase(c), 0, 0));
                    client.keyboardHandler.charTyped(0L, new CharacterEvent(c));
                }
                settle();
                print("typed \"" + text + "\"");
            }
            case "render" -> {
                settle();
                render(words.size() > 1 ? line.strip().substring(6).strip() : "");
            }
            case "inv" -> inv();
            case "wait" -> waitFor(Long.parseLong(arg(words, 1)));
            case "save" -> save(arg(words, 1));
            case "load" -> load(arg(words, 1));
            case "respawn" -> respawn();
            case "payloads" -> payloads();
            default -> throw new IllegalArgumentException("unknown command '" + name + "' (try help)");
        }
        for (var sound : client.getSoundManager().takePlayed()) print("sound " + sound.getIdentifier());
    }

    private static String arg(List<String> words, int index) {
        if (index >= words.size()) throw new IllegalArgumentException("missing argument " + index + " of " + words.get(0));
        return words.get(index);
    }

    /** Runs both task queues until nothing is left, with one server tick each time; draws one frame in between. */
    private void settle() {
        drain();
        lastFrame = client.renderFrame().lines();
        drain();
    }

    private void drain() {
        Runnable tick = server::tick;
        // Minecraft runs its integrated server on a thread of its own, ticking on a clock. Here
        // the server ticks only inside this loop, on the caller's thread. The first pass runs one
        // full tick, and every later pass only broadcasts menu changes, so the game moves on only
        // when a command settles.
        do {
            while (server.runAllTasks() | client.runAllTasks()) {
                // Run until both queues are empty.
            }
            // One game tick; after it only the menus' changes, or a brew would send a change every time.
            tick.run();
            tick = server::broadcastChanges;
        } while (server.runAllTasks() | client.runAllTasks());
    }

    private ServerPlayer serverPlayer() {
        return server.player;
    }

    // ------------------------------------------------------------------ items

    private void give(List<String> words) {
        ItemStack stack = parseStack(words, 1);
        String slot = option(words, "slot");
        Inventory inventory = serverPlayer().getInventory();
        String what = stack.toString();
        if (slot != null) {
            inventory.setItem(Integer.parseInt(slot), stack);
            print("gave " + what + " to inventory slot " + slot);
        } else {
            inventory.add(stack);
            print("gave " + what + (stack.isEmpty() ? "" : " (" + stack.getCount() + " did not fit)"));
        }
        settle();
    }

    private void set(List<String> words) {
        int slot = Integer.parseInt(arg(words, 1));
        ItemStack stack = arg(words, 2).equals("empty") ? ItemStack.EMPTY : parseStack(words, 2);
        serverPlayer().containerMenu.getSlot(slot).set(stack);
        print("set menu slot " + slot + " to " + stack);
        settle();
    }

    /** ITEM [COUNT] then key=value options: name, potion, ench. */
    private static ItemStack parseStack(List<String> words, int index) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(arg(words, index)));
        if (item == null) throw new IllegalArgumentException("unknown item " + words.get(index));
        int count = index + 1 < words.size() && words.get(index + 1).matches("\\d+") ? Integer.parseInt(words.get(index + 1)) : 1;
        ItemStack stack = new ItemStack(item, count);
        String name = option(words, "name");
        if (name != null) stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        String potion = option(words, "potion");
        if (potion != null) {
            Holder<Potion> holder = BuiltInRegistries.POTION.getHolder(Identifier.parse(potion));
            if (holder == null) throw new IllegalArgumentException("unknown potion " + potion);
            stack.set(DataComponents.POTION_CONTENTS, new PotionContents(java.util.Optional.of(holder)));
        }
        String enchantments = option(words, "ench");
        if (enchantments != null) {
            Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels = new Object2IntLinkedOpenHashMap<>();
            for (String entry : enchantments.split(",")) {
                String[] idAndLevel = entry.split(":(?=\\d+$)");
                Holder<Enchantment> holder = BuiltInRegistries.ENCHANTMENT.getHolder(Identifier.parse(idAndLevel[0]));
                if (holder == null) throw new IllegalArgumentException("unknown enchantment " + idAndLevel[0]);
                levels.put(holder, Integer.parseInt(idAndLevel[1]));
            }
            stack.set(DataComponents.STORED_ENCHANTMENTS, new ItemEnchantments(levels));
        }
        return stack;
    }

    private static String option(List<String> words, String key) {
        for (String word : words) {
            if (word.startsWith(key + "=")) {
                String value = word.substring(key.length() + 1);
                return value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2 ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ screens and input

    private void open(String what) {
        if (client.screen != null) {
            client.screen.onClose();
            settle();
        }
        ServerPlayer player = serverPlayer();
        ServerLevel level = player.level();
        boolean creative = what.equals("creative");
        player.creative = creative;
        client.player.creative = creative;
        switch (what) {
            case "inventory" -> client.setScreen(new InventoryScreen(client.player.inventoryMenu));
            case "creative" -> client.setScreen(new CreativeModeInventoryScreen(client.player));
            case "chest" -> player.openMenu((id, inventory) -> new ChestMenu(id, inventory, level.chest, 3), "chest");
            case "crafting" -> player.openMenu(CraftingMenu::new, "crafting");
            case "brewing" -> player.openMenu((id, inventory) -> new BrewingStandMenu(id, inventory, level.brewingStand, level.brewingStandData), "brewing");
            default -> throw new IllegalArgumentException("open what? inventory, creative, chest, crafting or brewing");
        }
        settle();
        print("opened " + client.screen.getClass().getSimpleName() + " (menu " + client.player.containerMenu.containerId + ")");
    }

    private void moveMouse(List<String> words) {
        client.mouseX = Double.parseDouble(arg(words, 1));
        client.mouseY = Double.parseDouble(arg(words, 2));
    }

    private void mouse(String action, List<String> words) {
        if (client.screen == null) throw new IllegalStateException("no screen is open");
        double fromX = client.mouseX;
        double fromY = client.mouseY;
        moveMouse(words);
        boolean shift = words.contains("shift");
        client.setShiftDown(shift);
        settle();
        int button = words.size() > 3 ? switch (words.get(3)) {
            case "left", "shift" -> 0;
            case "right" -> 1;
            case "middle" -> 2;
            default -> Integer.parseInt(words.get(3));
        } : 0;
        MouseButtonEvent event = new MouseButtonEvent(client.mouseX, client.mouseY, new MouseButtonInfo(button, shift ? GLFW.GLFW_MOD_SHIFT : 0));
        switch (action) {
            case "click" -> {
                client.screen.mouseClicked(event, false);
                if (client.screen != null) client.screen.mouseReleased(event);
            }
            case "press" -> client.screen.mouseClicked(event, false);
            case "release" -> client.screen.mouseReleased(event);
            default -> client.screen.mouseDragged(event, client.mouseX - fromX, client.mouseY - fromY);
        }
        settle();
        print(action + " " + (int) client.mouseX + "," + (int) client.mouseY + " button " + button + (shift ? " shift" : ""));
    }

    private void key(List<String> words) {
        String name = arg(words, 1);
        int code = switch (name) {
            case "escape", "esc" -> GLFW.GLFW_KEY_ESCAPE;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "left" -> GLFW.GLFW_KEY_LEFT;
            case "right" -> GLFW.GLFW_KEY_RIGHT;
            default -> {
                if (name.length() != 1 || !Character.isLetterOrDigit(name.charAt(0))) throw new IllegalArgumentException("unknown key " + name);
                yield Character.toUpperCase(name.charAt(0));
            }
        };
        boolean shift = words.contains("shift");
        int modifiers = (shift ? GLFW.GLFW_MOD_SHIFT : 0) | (words.contains("ctrl") ? GLFW.GLFW_MOD_CONTROL : 0);
        client.setShiftDown(shift);
        client.keyboardHandler.keyPress(0L, new KeyEvent(code, 0, modifiers));
        settle();
        print("key " + name + (modifiers != 0 ? " " + String.join(" ", words.subList(2, words.size())) : ""));
    }

    private void render(String filter) {
        if (!(client.screen instanceof AbstractContainerScreen<?> screen)) {
            print("no screen is open");
            return;
        }
        print("screen " + screen.getClass().getSimpleName() + " left=" + screen.getGuiLeft() + " top=" + screen.getGuiTop()
                + " mouse=" + (int) client.mouseX + "," + (int) client.mouseY);
        List<String> lines = new ArrayList<>();
        for (Slot slot : screen.getMenu().slots) {
            lines.add("slot " + slot.index + " " + (slot.container instanceof Inventory ? "inventory" : "container") + "[" + slot.getContainerSlot()
                    + "] @" + (screen.getGuiLeft() + slot.x) + "," + (screen.getGuiTop() + slot.y) + " " + slot.getItem());
        }
        lines.addAll(lastFrame);
        lines.stream().filter(line -> line.contains(filter)).forEach(this::print);
    }

    private void waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            settle();
            try {
                Thread.sleep(Math.min(10L, Math.max(1L, end - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        settle();
        print("waited " + millis + " ms");
    }

    // ------------------------------------------------------------------ state

    private void inv() {
        ServerPlayer player = serverPlayer();
        print("inventory (server):");
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (!inventory.getItem(i).isEmpty()) print("  " + i + ": " + inventory.getItem(i));
        }
        AbstractContainerMenu menu = player.containerMenu;
        print("cursor: " + menu.getCarried());
        print("menu: " + menu.getClass().getSimpleName() + " " + menu.containerId);
        for (Slot slot : menu.slots) {
            if (!(slot.container instanceof Inventory) && slot.hasItem()) print("  menu slot " + slot.index + ": " + slot.getItem());
        }
        if (player instanceof OverlayStorageAccess access) {
            PlayerOverlayStorage storage = access.selrerix$getOverlayStorage();
            for (int index = 9; index <= 35; index++) {
                if (storage.isOverlayNonEmpty(index)) print("storage " + index + ": " + List.of(storage.copyOverlay(index)));
            }
        }
        for (ItemEntity entity : player.level().items) print("dropped: " + entity.item());
    }

    private void save(String file) {
        // Minecraft stores player data as NBT files, but here the save output is written to the
        // file as pretty-printed JSON with Gson, and load reads that JSON back as a map.
        TagValueOutput output = new TagValueOutput();
        serverPlayer().addAdditionalSaveData(output);
        Path path = FabricLoaderImpl.INSTANCE.getGameDir().resolve(file);
        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(output.buildResult(), writer);
        } catch (IOException e) {
            throw new IllegalStateException("could not write " + path, e);
        }
        print("saved player data to " + path);
    }

    @SuppressWarnings("unchecked")
    private void load(String file) {
        Path path = FabricLoaderImpl.INSTANCE.getGameDir().resolve(file);
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            serverPlayer().readAdditionalSaveData(new TagValueInput(new Gson().fromJson(reader, Map.class)));
        } catch (IOException e) {
            throw new IllegalStateException("could not read " + path, e);
        }
        settle();
        print("loaded player data from " + path);
    }

    /** The player dies and comes back: a new server player, and a new client player to go with it. */
    private void respawn() {
        // Minecraft respawns a player through a client command sent to the server, followed by a
        // respawn packet back to the client. Here the new server player and the new client player
        // are built directly, and the old connection is handed to the new server player.
        client.setScreen(null);
        ServerPlayer old = serverPlayer();
        ServerPlayer fresh = new ServerPlayer(old.level(), old.getUUID(), old.getScoreboardName());
        fresh.connection = old.connection;
        fresh.connection.player = fresh;
        fresh.restoreFrom(old, false);
        server.player = fresh;
        client.player = new LocalPlayer(client, client.getConnection(), PLAYER_UUID, "Player");
        client.player.creative = fresh.creative;
        fresh.initInventoryMenu();
        settle();
        print("respawned");
    }

    private void payloads() {
        for (Identifier id : PayloadTypeRegistry.serverboundPlay().ids()) {
            print("serverbound " + id + (ServerPlayNetworking.hasGlobalReceiver(id) ? " (server receiver)" : ""));
        }
        for (Identifier id : PayloadTypeRegistry.clientboundPlay().ids()) {
            print("clientbound " + id + (ClientPlayNetworking.hasGlobalReceiver(id) ? " (client receiver)" : ""));
        }
    }
}
