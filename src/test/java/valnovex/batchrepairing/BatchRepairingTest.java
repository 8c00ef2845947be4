/*
 * Checks the repair recipe as the mod's mixin changes it. The stub loader runs once so that its
 * handlers are registered. Each test then builds damaged iron pickaxes with efficiency and a
 * curse, calls matches and assemble, and expects only curses to survive.
 */
package valnovex.batchrepairing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.fabricmc.loader.ModLoader;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RepairItemRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BatchRepairingTest {
    private static final Holder<Enchantment> EFFICIENCY = new Holder<>("efficiency", List.of());
    /**
     * Only this holder carries the curse tag.
     */
    private static final Holder<Enchantment> CURSE = new Holder<>("binding_curse", List.of(EnchantmentTags.CURSE));

    private final RepairItemRecipe recipe = new RepairItemRecipe();

    /**
     * Must run first: until the handlers are in the loader's static map, matches gives false and
     * assemble gives EMPTY.
     */
    @BeforeAll
    static void launchLoader() throws Exception {
        ModLoader.main(new String[0]);
    }

    private static ItemStack pickaxe(int damage, int curseLevel) {
        ItemStack pickaxe = new ItemStack(new Item("iron_pickaxe"));
        pickaxe.set(DataComponents.MAX_DAMAGE, 250);
        pickaxe.setDamageValue(damage);
        EnchantmentHelper.updateEnchantments(pickaxe, itemEnchantments -> {
            itemEnchantments.set(EFFICIENCY, 3);
            itemEnchantments.set(CURSE, curseLevel);
        });
        return pickaxe;
    }

    private void assertAssembles(CraftingInput input, int damage, int curseLevel) {
        ItemStack result = recipe.assemble(input);
        assertEquals(damage, result.getDamageValue());
        // Compares the whole map, so EFFICIENCY 3 must be gone and CURSE must hold exactly the
        // given level.
        assertEquals(Map.of(CURSE, curseLevel), EnchantmentHelper.getEnchantmentsForCrafting(result));
    }

    @Test
    void combinesBatchKeepingItsHighestCurses() {
        // Durability left is 50, 30 and 20 of 250, which is 100 in all. Damage 126 leaves 124, and
        // the highest curse level, 2, is kept.
        CraftingInput input = new CraftingInput(List.of(pickaxe(200, 1), pickaxe(220, 2), pickaxe(230, 1)));
        assertTrue(recipe.matches(input, null));
        assertAssembles(input, 126, 2);
    }

    @Test
    void disenchantsLoneItem() {
        // The empty slot must be ignored, and the lone pickaxe must keep its damage.
        assertAssembles(new CraftingInput(List.of(ItemStack.EMPTY, pickaxe(200, 1))), 200, 1);
    }

    @Test
    void doesNotCombineDifferentItemsOrEmptyGrid() {
        // A stick is a different item with no damage components, and the empty list is the empty
        // grid.
        for (List<ItemStack> items : List.of(List.of(pickaxe(200, 1), new ItemStack(new Item("stick"))), List.<ItemStack>of())) {
            assertFalse(recipe.matches(new CraftingInput(items), null));
            assertEquals(ItemStack.EMPTY, recipe.assemble(new CraftingInput(items)));
        }
    }

    @Test
    void buildsIdsInModNamespace() {
        assertEquals(new Identifier("batch-repairing", "x"), BatchRepairing.id("x"));
    }
}
