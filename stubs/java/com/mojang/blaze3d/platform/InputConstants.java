// Stand-in for Minecraft's InputConstants: GLFW key codes and the key a mapping is bound to.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_N = 78;
    public static final int KEY_LBRACKET = 91;
    public static final int KEY_RBRACKET = 93;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_NUMPADENTER = 335;
    public static final Key UNKNOWN = new Key(-1);

    private InputConstants() {
    }

    public enum Type { KEYSYM }

    public record Key(int getValue) {
    }
}
