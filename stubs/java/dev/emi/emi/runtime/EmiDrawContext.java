// Stand-in for EMI's EmiDrawContext: EMI's drawing calls on top of the game's GuiGraphics.
package dev.emi.emi.runtime;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.emi.emi.api.stack.EmiIngredient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EmiDrawContext {
    private final GuiGraphics raw;

    private EmiDrawContext(GuiGraphics raw) {
        this.raw = raw;
    }

    public static EmiDrawContext wrap(GuiGraphics raw) {
        return new EmiDrawContext(raw);
    }

    public GuiGraphics raw() {
        return raw;
    }

    public PoseStack matrices() {
        return raw.pose();
    }

    public void push() {
        raw.pose().pushPose();
    }

    public void pop() {
        raw.pose().popPose();
    }

    public void fill(int x, int y, int width, int height, int color) {
        raw.fill(x, y, x + width, y + height, color);
    }

    public void drawTextWithShadow(Component text, int x, int y, int color) {
        raw.drawString(Minecraft.getInstance().font, text, x, y, color);
    }

    /** Draws the ingredient's first stack. */
    public void drawStack(EmiIngredient stack, int x, int y) {
        raw.renderItem(stack.getEmiStacks().get(0).getItemStack(), x, y);
    }
}
