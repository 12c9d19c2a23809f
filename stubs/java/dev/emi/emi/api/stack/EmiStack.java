// Stand-in for EMI's EmiStack: an item and an amount.
package dev.emi.emi.api.stack;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class EmiStack implements EmiIngredient {
    public static final EmiStack EMPTY = new EmiStack(null, 0);
    private final Item item;
    private long amount;

    private EmiStack(Item item, long amount) {
        this.item = item;
        this.amount = amount;
    }

    public static EmiStack of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new EmiStack(stack.getItem(), stack.getCount());
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }

    @Override
    public boolean isEmpty() {
        return item == null;
    }

    /** Same item, whatever the amount. */
    public boolean isEqual(EmiStack other) {
        // Compares only the item. EMI's own check also compares the stack's component data.
        return item == other.item;
    }

    public ItemStack getItemStack() {
        return isEmpty() ? ItemStack.EMPTY : new ItemStack(item, (int) amount);
    }

    public EmiStack copy() {
        return new EmiStack(item, amount);
    }

    public EmiStack setAmount(long amount) {
        this.amount = amount;
        return this;
    }

    public Component getName() {
        return getItemStack().getHoverName();
    }

    public ResourceLocation getId() {
        return BuiltInRegistries.ITEM.getKey(item);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EmiStack s && s.item == item && s.amount == amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, amount);
    }
}
