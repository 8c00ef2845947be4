/*
 * Registers the mod's entry point, which only logs a startup message, and provides the mod's
 * shared logger and a helper for building identifiers in its namespace.
 */
package valnovex.batchrepairing;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchRepairing implements ModInitializer {
    public static final String MOD_ID = "batch-repairing";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Batch Repairing mod initialized!");
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
