// Stand-in for Minecraft's client entry point: starts EMI, lists the key mappings, then plays the game from
// typed commands on standard input, one a line (see README). After each command it draws a frame, as the
// game draws them all the time: printed for `frame`, silent otherwise.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;

import dev.emi.emi.runtime.EmiReloadManager;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class Main {
    private static final Minecraft MC = Minecraft.getInstance();
    private static int mouseX, mouseY;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        EmiReloadManager.reload();
        KeyMapping.ALL.values().forEach(k -> System.out.println("key " + k.getName() + " "
                + (k.getKey().getValue() < 0 ? "unbound" : String.valueOf((char) k.getKey().getValue()))));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            try {
                run(words, line.trim().substring(words[0].length()).trim());
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("bad command: " + line);
            }
            render(words[0].equals("frame") ? System.out : null);
        }
    }

    private static void run(String[] w, String rest) throws InterruptedException {
        Screen screen = MC.screen;
        Inventory inventory = MC.player.getInventory();
        switch (w[0]) {
            case "", "frame" -> { }
            case "open" -> MC.setScreen(new InventoryScreen());
            case "move" -> moveTo(w);
            case "press" -> press(w);
            case "release" -> release(w);
            case "click" -> {
                press(w);
                release(w);
            }
            case "scroll" -> {
                moveTo(w);
                double amount = Double.parseDouble(w[3]);
                if (screen != null && !post(new ScreenEvent.MouseScrolled.Pre(screen, mouseX, mouseY, amount))) {
                    screen.mouseScrolled(mouseX, mouseY, 0, amount);
                }
            }
            case "key" -> {
                int key = keyCode(w[1]);
                if (screen != null && !post(new ScreenEvent.KeyPressed.Pre(screen, key, 0, MC.modifiers))) {
                    screen.keyPressed(key, 0, MC.modifiers);
                }
            }
            case "type" -> {
                for (char c : rest.toCharArray()) {
                    // No ScreenEvent.CharacterTyped event is posted first, unlike the game, so
                    // listeners never see typed characters.
                    if (MC.screen != null) MC.screen.charTyped(c, MC.modifiers);
                }
            }
            case "hold" -> MC.modifiers = (rest.contains("ctrl") ? Minecraft.MOD_CONTROL : 0)
                    | (rest.contains("shift") ? Minecraft.MOD_SHIFT : 0);
            case "give" -> {
                for (int n = w.length > 2 ? Integer.parseInt(w[2]) : 1; n > 0; n -= 64) {
                    inventory.add(new ItemStack(item(w[1]), Math.min(64, n)));
                }
            }
            case "hand" -> inventory.setItem(0, new ItemStack(item(w[1]), 1));
            case "clip" -> {
                if (rest.isEmpty()) System.out.println("clipboard " + MC.keyboardHandler.getClipboard());
                else MC.keyboardHandler.setClipboard(rest);
            }
            case "sleep" -> Thread.sleep(Long.parseLong(w[1]));
            case "bind" -> {
                KeyMapping mapping = KeyMapping.ALL.get(w[1]);
                if (mapping == null) throw new IllegalArgumentException(w[1]);
                mapping.setKey(new InputConstants.Key(keyCode(w[2])));
            }
            default -> System.out.println("unknown command: " + w[0]);
        }
    }

    private static void moveTo(String[] w) {
        mouseX = Integer.parseInt(w[1]);
        mouseY = Integer.parseInt(w[2]);
    }

    private static int button(String[] w) {
        return w.length > 3 ? Integer.parseInt(w[3]) : 0;
    }

    private static void press(String[] w) {
        moveTo(w);
        Screen screen = MC.screen;
        // The game also posts a MouseButtonPressed.Post event after the screen handles the click,
        // which is not done here.
        if (screen != null && !post(new ScreenEvent.MouseButtonPressed.Pre(screen, mouseX, mouseY, button(w)))) {
            screen.mouseClicked(mouseX, mouseY, button(w));
        }
    }

    private static void release(String[] w) {
        moveTo(w);
        // Only the event is posted, while the game then calls the screen's mouseReleased when the
        // event is not cancelled.
        if (MC.screen != null) post(new ScreenEvent.MouseButtonReleased.Pre(MC.screen, mouseX, mouseY, button(w)));
    }

    /** Posts on the game bus; true when a listener cancelled the event. */
    private static boolean post(Event event) {
        return NeoForge.EVENT_BUS.post(event) instanceof ICancellableEvent c && c.isCanceled();
    }

    /** GLFW codes: printable keys are their upper-case character. */
    private static int keyCode(String name) {
        return switch (name) {
            case "escape" -> InputConstants.KEY_ESCAPE;
            case "enter" -> InputConstants.KEY_RETURN;
            case "backspace" -> InputConstants.KEY_BACKSPACE;
            default -> {
                if (name.length() != 1) throw new IllegalArgumentException(name);
                yield Character.toUpperCase(name.charAt(0));
            }
        };
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null) throw new IllegalArgumentException(id);
        return item;
    }

    private static void render(PrintStream out) {
        Screen screen = MC.screen;
        if (out != null) out.println("frame " + (screen == null ? "no screen" : GuiGraphics.quote(screen.getTitle().getString())));
        if (screen == null) return;
        GuiGraphics graphics = new GuiGraphics(out);
        if (!post(new ScreenEvent.Render.Pre(screen, graphics, mouseX, mouseY))) {
            screen.render(graphics, mouseX, mouseY, 0);
            post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY));
        }
    }
}
