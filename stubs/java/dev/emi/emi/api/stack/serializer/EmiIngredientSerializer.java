// Stand-in for EMI's EmiIngredientSerializer: an item stack as JSON text such as "item:minecraft:stone".
package dev.emi.emi.api.stack.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class EmiIngredientSerializer {
    private static final String ITEM = "item:";

    private EmiIngredientSerializer() {
    }

    /** Null for what isn't a single item stack. */
    public static JsonElement getSerialized(EmiIngredient ingredient) {
        List<EmiStack> stacks = ingredient.getEmiStacks();
        return stacks.size() != 1 || stacks.get(0).isEmpty() ? null : new JsonPrimitive(ITEM + stacks.get(0).getId());
    }

    /** EMPTY for what doesn't name a registered item. */
    public static EmiIngredient getDeserialized(JsonElement element) {
        String text = element.isJsonPrimitive() ? element.getAsString() : "";
        Item item = text.startsWith(ITEM) ? BuiltInRegistries.ITEM.get(ResourceLocation.parse(text.substring(ITEM.length()))) : null;
        return item == null ? EmiStack.EMPTY : EmiStack.of(new ItemStack(item, 1));
    }
}
