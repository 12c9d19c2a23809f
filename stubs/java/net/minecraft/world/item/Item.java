// Stand-in for Minecraft's Item: one registered kind of item and its display name.
package net.minecraft.world.item;

public final class Item {
    private final String name;

    public Item(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
