// Stand-in for Minecraft's EnchantmentHelper.
package net.minecraft.world.item.enchantment;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack itemStack) {
        // Hands back the stored map itself, which callers may change, whereas Minecraft's
        // ItemEnchantments is immutable.
        return itemStack.has(DataComponents.ENCHANTMENTS) ? (ItemEnchantments) itemStack.get(DataComponents.ENCHANTMENTS) : new ItemEnchantments();
    }

    public static void updateEnchantments(ItemStack itemStack, Consumer<ItemEnchantments> updater) {
        ItemEnchantments itemEnchantments = getEnchantmentsForCrafting(itemStack);

        updater.accept(itemEnchantments);
        itemStack.set(DataComponents.ENCHANTMENTS, itemEnchantments);
    }
}
