// Stand-in for Minecraft's ChatFormatting: the colours the mod styles text with.
package net.minecraft;

public enum ChatFormatting { WHITE, GRAY, DARK_GRAY, RED, GREEN, AQUA, YELLOW, GOLD }
