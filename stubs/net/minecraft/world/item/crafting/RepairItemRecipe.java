// Stand-in for Minecraft's RepairItemRecipe, the mixin's target.
package net.minecraft.world.item.crafting;

import net.fabricmc.loader.ModLoader;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RepairItemRecipe {
    private static boolean canCombine(ItemStack itemStackA, ItemStack itemStackB) {
        return itemStackA.getItem().equals(itemStackB.getItem()) && itemStackA.getCount() == 1 && itemStackB.getCount() == 1
                && itemStackA.has(DataComponents.MAX_DAMAGE) && itemStackB.has(DataComponents.MAX_DAMAGE)
                && itemStackA.has(DataComponents.DAMAGE) && itemStackB.has(DataComponents.DAMAGE);
    }

    public boolean matches(CraftingInput input, Level level) {
        // Has no matching of its own: it gives false unless an injected handler sets another
        // return value, unlike Minecraft.
        return ModLoader.inject(this, "matches", false, input, level);
    }

    public ItemStack assemble(CraftingInput input) {
        return ModLoader.inject(this, "assemble", ItemStack.EMPTY, input);
    }
}
