// Stand-in for Minecraft's MultiLineEditBox: an edit box in which enter starts a new line.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * Minecraft's MultiLineEditBox does not extend EditBox, so instanceof checks such as
 * Screen.mouseClicked's treat the two differently there.
 */
public class MultiLineEditBox extends EditBox {
    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(font, x, y, width, height, message);
        setHint(placeholder);
    }

    public void setCharacterLimit(int limit) {
        setMaxLength(limit);
    }

    public void setValueListener(Consumer<String> listener) {
        setResponder(listener);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return keyCode == InputConstants.KEY_RETURN ? charTyped('\n', modifiers) : super.keyPressed(keyCode, scanCode, modifiers);
    }
}
