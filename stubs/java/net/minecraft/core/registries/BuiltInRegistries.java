// Stand-in for Minecraft's BuiltInRegistries: a small fixed registry of items, named after their ids.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();

    static {
        for (String path : ("stone granite diorite andesite dirt grass_block cobblestone sand gravel glass oak_log spruce_log"
                + " birch_log oak_planks spruce_planks birch_planks stick torch chest crafting_table furnace coal charcoal"
                + " iron_ingot gold_ingot copper_ingot diamond emerald lapis_lazuli redstone quartz string feather"
                + " gunpowder leather paper book bone wheat bread apple").split(" ")) {
            StringBuilder name = new StringBuilder();
            for (String word : path.split("_")) {
                name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            ITEM.byId.put(ResourceLocation.parse(path), new Item(name.toString()));
        }
    }

    private BuiltInRegistries() {
    }

    public static final class Registry<T> implements Iterable<T> {
        private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();

        public ResourceLocation getKey(T value) {
            for (Map.Entry<ResourceLocation, T> e : byId.entrySet()) {
                if (e.getValue() == value) return e.getKey();
            }
            return null;
        }

        public T get(ResourceLocation id) {
            return byId.get(id);
        }

        @Override
        public java.util.Iterator<T> iterator() {
            return byId.values().iterator();
        }
    }
}
