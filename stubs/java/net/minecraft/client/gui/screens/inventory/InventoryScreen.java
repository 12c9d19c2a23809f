// Stand-in for Minecraft's InventoryScreen: the player's inventory, the screen beside which EMI shows its panels.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class InventoryScreen extends Screen {
    public InventoryScreen() {
        super(Component.literal("Inventory"));
    }
}
