// Stand-in for Minecraft's DataComponents.
package net.minecraft.core.component;

public class DataComponents {
    /**
     * Keys are plain strings, unlike Minecraft's typed DataComponentType constants.
     */
    public static final String MAX_DAMAGE = "max_damage";
    public static final String DAMAGE = "damage";
    public static final String ENCHANTMENTS = "enchantments";
}
