// Stand-in for Minecraft's Holder.
package net.minecraft.core;

import java.util.List;

public record Holder<T>(String name, List<String> tags) {
    /**
     * Matches a plain tag string, unlike Minecraft's TagKey lookup.
     */
    public boolean is(String tag) {
        return tags.contains(tag);
    }
}
