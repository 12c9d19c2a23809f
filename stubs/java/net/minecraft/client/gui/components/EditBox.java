// Stand-in for Minecraft's EditBox: a focused box takes typed characters and backspace at the end of its
// text, replacing the selection that runs from the highlight position to the end.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int highlightPos;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        highlightPos = this.value.length();
        if (responder != null) responder.accept(this.value);
    }

    public String getValue() {
        return value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void moveCursorToEnd(boolean select) {
        if (!select) highlightPos = value.length();
    }

    public void setHighlightPos(int pos) {
        highlightPos = pos;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!isFocused()) return false;
        // Cuts the text at highlightPos and appends the character, ignoring any cursor, whereas
        // Minecraft's inserts at the cursor, replaces only the selection and drops characters not
        // allowed in chat.
        setValue(value.substring(0, highlightPos) + c);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || keyCode != InputConstants.KEY_BACKSPACE) return false;
        // Only backspace at the end is handled here, while Minecraft's also handles arrows,
        // delete, select all, copy and paste.
        setValue(value.substring(0, highlightPos < value.length() ? highlightPos : Math.max(0, highlightPos - 1)));
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        print(graphics, "box", value.isEmpty() && hint != null ? hint.getString() : value);
    }
}
