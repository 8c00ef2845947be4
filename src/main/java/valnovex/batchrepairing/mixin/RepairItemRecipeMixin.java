/*
 * Lets the grid repair recipe merge any number of single, damageable, mutually combinable items
 * instead of just a pair. Both hooks run at the head of the original methods and share
 * getItemStacksToCombine, which validates the grid and collects its stacks. assemble sums the
 * remaining durability and adds a 5% bonus per extra item. It caps the result at full repair and
 * carries over only curses, each at its highest level.
 */
package valnovex.batchrepairing.mixin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RepairItemRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RepairItemRecipe.class)
@SuppressWarnings("UnusedVariable")
public class RepairItemRecipeMixin {
    /**
     * At runtime this binds to the recipe's own private static canCombine, so the body never runs.
     * It decides whether a later stack may join the first stack.
     */
    @Shadow
    private static boolean canCombine(ItemStack itemStackA, ItemStack itemStackB) {
        throw new UnsupportedOperationException("Implemented via mixin");
    }

    /**
     * Returns null when the grid cannot be combined, an empty grid included.
     */
    @Unique
    private static @Nullable Set<ItemStack> getItemStacksToCombine(CraftingInput craftingInput) {
        Set<ItemStack> itemStacksToCombine = new HashSet<>();
        ItemStack firstItemStack = null;

        for (int inputIndex = 0; inputIndex < craftingInput.size(); inputIndex++) {
            ItemStack itemStack = craftingInput.getItem(inputIndex);

            if (!itemStack.isEmpty()) {
                itemStacksToCombine.add(itemStack);

                // Only the first non-empty slot must be a single item with damage values. Each
                // later stack is instead checked against that first stack.
                if (firstItemStack == null) {
                    // The first stack must be a single item with both maximum and current damage set
                    if (itemStack.getCount() == 1 && itemStack.has(DataComponents.MAX_DAMAGE) && itemStack.has(DataComponents.DAMAGE)) {
                        firstItemStack = itemStack;
                    } else {
                        return null;
                    }
                } else if (!canCombine(firstItemStack, itemStack)) {
                    return null;
                }
            }
        }

        // A grid with no items yields null, so it never matches.
        return itemStacksToCombine.isEmpty() ? null : itemStacksToCombine;
    }

    @Inject(at = @At("HEAD"), method = "matches(Lnet/minecraft/world/item/crafting/CraftingInput;Lnet/minecraft/world/level/Level;)Z", cancellable = true)
    private void matches(CraftingInput input, Level level, CallbackInfoReturnable<Boolean> callbackInformationReturnable) {
        // Setting a value cancels the original matches, so any valid grid matches, not only a
        // pair.
        callbackInformationReturnable.setReturnValue(getItemStacksToCombine(input) != null);
    }

    @Inject(at = @At("HEAD"), method = "assemble(Lnet/minecraft/world/item/crafting/CraftingInput;)Lnet/minecraft/world/item/ItemStack;", cancellable = true)
    private void assemble(CraftingInput input, CallbackInfoReturnable<ItemStack> callbackInformationReturnable) {
        Set<ItemStack> itemStacksToCombine = getItemStacksToCombine(input);

        if (itemStacksToCombine == null) {
            callbackInformationReturnable.setReturnValue(ItemStack.EMPTY);
            return;
        }

        // Any element can serve as the template item, because every stack passed canCombine
        // against the grid's first stack.
        ItemStack firstItemStack = itemStacksToCombine.iterator().next();

        // A lone item is only handled here when it has a non-curse enchantment, which the crafted
        // copy then drops.
        if (itemStacksToCombine.size() == 1) {
            boolean itemHasDisenchantableEnchantments = false;
            ItemEnchantments itemEnchantments = EnchantmentHelper.getEnchantmentsForCrafting(firstItemStack);

            for (Holder<Enchantment> itemEnchantment : itemEnchantments.keySet()) {
                if (!itemEnchantment.is(EnchantmentTags.CURSE)) {
                    itemHasDisenchantableEnchantments = true;
                    break;
                }
            }

            if (!itemHasDisenchantableEnchantments) {
                // Returning without a value leaves the callback uncancelled, so the original
                // assemble body runs.
                return;
            }
        }

        int remainingUses = 0;
        int maximumDurability = 0;

        for (ItemStack itemStack : itemStacksToCombine) {
            int durability = itemStack.getMaxDamage();

            maximumDurability = Math.max(maximumDurability, durability);
            // The result takes the largest maximum among the inputs, while uses add up per stack
            // as maximum minus damage.
            remainingUses += durability - itemStack.getDamageValue();
        }

        // Each additional combined item adds a bonus of 5% of the maximum durability
        int repairBonus = (maximumDurability * 5) / 100;
        // For example, maximum 100 with damages 60 and 70 gives 40 + 30 = 70 uses, and a bonus of
        // 100 * 5 / 100 = 5, for 75 in total. Integer division makes the bonus 0 when the maximum
        // is below 20.
        remainingUses += (itemStacksToCombine.size() - 1) * repairBonus;

        ItemStack assembledItemStack = new ItemStack(firstItemStack.getItem());

        assembledItemStack.set(DataComponents.MAX_DAMAGE, maximumDurability);
        // Continuing the example, the damage is 100 - 75 = 25. When the uses exceed the maximum,
        // the clamp gives 0, which is a full repair.
        assembledItemStack.setDamageValue(Math.max(maximumDurability - remainingUses, 0));

        // The new stack starts without enchantments, so only the curses set here survive.
        EnchantmentHelper.updateEnchantments(assembledItemStack, (newEnchantments) -> {
            Map<Holder<Enchantment>, Integer> curseEnchantmentLevels = new HashMap<>();

            for (ItemStack itemStack : itemStacksToCombine) {
                ItemEnchantments itemEnchantments = EnchantmentHelper.getEnchantmentsForCrafting(itemStack);

                for (Holder<Enchantment> itemEnchantment : itemEnchantments.keySet()) {
                    if (itemEnchantment.is(EnchantmentTags.CURSE)) {
                        // When several inputs share a curse, merge keeps the highest level.
                        curseEnchantmentLevels.merge(itemEnchantment, itemEnchantments.getLevel(itemEnchantment), Math::max);
                    }
                }
            }

            curseEnchantmentLevels.forEach(newEnchantments::set);
        });

        callbackInformationReturnable.setReturnValue(assembledItemStack);
    }
}
