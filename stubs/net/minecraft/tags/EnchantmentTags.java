// Stand-in for Minecraft's EnchantmentTags.
package net.minecraft.tags;

public class EnchantmentTags {
    public static final String CURSE = "curse";
}
