// Stand-in for Minecraft's ItemEnchantments.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;

import net.minecraft.core.Holder;

public class ItemEnchantments extends LinkedHashMap<Holder<Enchantment>, Integer> {
    public int getLevel(Holder<Enchantment> enchantment) {
        return getOrDefault(enchantment, 0);
    }

    /**
     * Keeps level 0 entries, which Minecraft removes.
     */
    public void set(Holder<Enchantment> enchantment, int level) {
        put(enchantment, level);
    }
}
