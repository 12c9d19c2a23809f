// Stand-in for Minecraft's GuiGraphics: prints what is drawn (texts, stacks, widgets, tooltips) with its
// position, one line each, or nothing in a silent frame. Fills and clipping are not drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.PrintStream;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PrintStream out;
    private final PoseStack pose = new PoseStack();

    /** Null out draws a silent frame. */
    public GuiGraphics(PrintStream out) {
        this.out = out;
    }

    public PoseStack pose() {
        return pose;
    }

    /**
     * Draws nothing here, while Minecraft's fills the rectangle with the colour.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    /**
     * Does nothing here, while Minecraft's clips later drawing to the rectangle until
     * disableScissor.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    public void drawString(Font font, String text, int x, int y, int color) {
        print("text " + x + " " + y + " " + quote(text) + String.format(" #%06X", color & 0xFFFFFF));
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) print("stack " + x + " " + y + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        renderComponentTooltip(font, List.of(text), x, y);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        StringBuilder line = new StringBuilder("tooltip " + x + " " + y);
        lines.forEach(l -> line.append(' ').append(quote(l.getString())));
        print(line.toString());
    }

    public void print(String line) {
        if (out != null) out.println(line);
    }

    public static String quote(String text) {
        return '"' + text.replace("\n", "\\n") + '"';
    }
}
