// Stand-in for Minecraft's KeyMapping: a named action bound to a key. Only the mappings registered with
// the game (RegisterKeyMappingsEvent) are bound, and the Controls screen can rebind them.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping {
    /** The registered mappings, by name. */
    public static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private InputConstants.Key key;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = new InputConstants.Key(keyCode);
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean matches(int keyCode, int scanCode) {
        return ALL.get(name) == this && keyCode != InputConstants.UNKNOWN.getValue() && keyCode == key.getValue();
    }
}
