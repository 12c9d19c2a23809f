// Stand-in for Minecraft's client: a window of fixed GUI size, the font, the player, the clipboard, the
// modifier keys held down and the open screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    public static final int GUI_WIDTH = 480, GUI_HEIGHT = 270;
    /** GLFW modifier bits. */
    public static final int MOD_SHIFT = 1, MOD_CONTROL = 2;
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public LocalPlayer player = new LocalPlayer();
    public Screen screen;
    public int modifiers;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen next) {
        if (next != null && NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(next)).isCanceled()) return;
        screen = next;
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }
}
