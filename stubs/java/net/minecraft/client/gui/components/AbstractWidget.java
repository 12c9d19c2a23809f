// Stand-in for Minecraft's AbstractWidget: a box on the screen that can be focused and clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected final int x, y, width, height;
    protected Component message;
    public boolean active = true;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public abstract void render(GuiGraphics graphics, int mouseX, int mouseY, float delta);

    /** Prints the widget as: kind x y width height "text", then its state. */
    protected void print(GuiGraphics graphics, String kind, String text) {
        graphics.print(kind + " " + x + " " + y + " " + width + " " + height + " " + GuiGraphics.quote(text)
                + (focused ? " focused" : "") + (active ? "" : " inactive"));
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /** True when a left click lands on the active widget. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return active && button == 0 && isMouseOver(mouseX, mouseY);
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean charTyped(char c, int modifiers) {
        return false;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
