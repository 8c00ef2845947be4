// Stand-in for Minecraft's ItemStack.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;
    private final Map<String, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean isEmpty() {
        return item == null;
    }

    public Item getItem() {
        return item;
    }

    /**
     * Count is fixed at 1 when not empty, whereas Minecraft stacks hold a count.
     */
    public int getCount() {
        return isEmpty() ? 0 : 1;
    }

    public boolean has(String component) {
        return components.containsKey(component);
    }

    public Object get(String component) {
        return components.get(component);
    }

    public void set(String component, Object value) {
        components.put(component, value);
    }

    public int getMaxDamage() {
        return (int) get(DataComponents.MAX_DAMAGE);
    }

    /**
     * Throws if unset, whereas Minecraft defaults to 0 and clamps.
     */
    public int getDamageValue() {
        return (int) get(DataComponents.DAMAGE);
    }

    public void setDamageValue(int damageValue) {
        set(DataComponents.DAMAGE, damageValue);
    }
}
