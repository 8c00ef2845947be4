// Stand-in for Fabric Loader: applies the mod's mixins and starts it.
package net.fabricmc.loader;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import net.fabricmc.api.ModInitializer;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class ModLoader extends ClassLoader {
    private static final Map<String, Method> HANDLERS = new HashMap<>();

    private ModLoader() {
        super(ModLoader.class.getClassLoader());
    }

    public static void main(String[] args) throws Exception {
        ModLoader modLoader = new ModLoader();
        Map<String, Object> mod = modLoader.read("fabric.mod.json");

        for (String mixinConfigName : (List<String>) mod.get("mixins")) {
            Map<String, Object> mixinConfig = modLoader.read(mixinConfigName);

            for (String mixinName : (List<String>) mixinConfig.get("mixins")) {
                modLoader.applyMixin(mixinConfig.get("package") + "." + mixinName);
            }
        }

        for (String entrypoint : ((Map<String, List<String>>) mod.get("entrypoints")).get("main")) {
            ((ModInitializer) Class.forName(entrypoint).getConstructor().newInstance()).onInitialize();
        }
    }

    private Map<String, Object> read(String resourceName) {
        return new Gson().fromJson(new InputStreamReader(getResourceAsStream(resourceName)), Map.class);
    }

    private ClassNode readClass(String className) throws Exception {
        ClassNode classNode = new ClassNode();
        new ClassReader(getResourceAsStream(className.replace('.', '/') + ".class")).accept(classNode, 0);
        return classNode;
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, Class<?> type) {
        return annotations == null ? null : annotations.stream().filter(node -> node.desc.equals(Type.getDescriptor(type))).findFirst().orElse(null);
    }

    private void applyMixin(String mixinName) throws Exception {
        ClassNode mixin = readClass(mixinName);
        String targetName = ((List<Type>) annotation(mixin.invisibleAnnotations, Mixin.class).values.get(1)).get(0).getClassName();
        ClassNode target = readClass(targetName);

        mixin.methods.replaceAll(method -> annotation(method.visibleAnnotations, Shadow.class) == null ? method : target.methods.stream()
                .filter(targetMethod -> targetMethod.name.equals(method.name) && targetMethod.desc.equals(method.desc)).findFirst().orElseThrow());

        ClassWriter classWriter = new ClassWriter(0);
        mixin.accept(classWriter);
        byte[] bytes = classWriter.toByteArray();

        for (Method handler : defineClass(mixinName, bytes, 0, bytes.length).getDeclaredMethods()) {
            if (handler.isAnnotationPresent(Inject.class)) {
                handler.setAccessible(true);

                for (String method : handler.getAnnotation(Inject.class).method()) {
                    // Keys handlers by target class and bare method name, ignoring the descriptor
                    // and @At, unlike Mixin, which injects at the given point of the matching
                    // method.
                    HANDLERS.put(targetName + "." + method.split("\\(")[0], handler);
                }
            }
        }
    }

    public static <T> T inject(Object target, String method, T returnValue, Object... arguments) {
        CallbackInfoReturnable<T> callback = new CallbackInfoReturnable<>(method, true, returnValue);
        Method handler = HANDLERS.get(target.getClass().getName() + "." + method);

        if (handler != null) {
            Object[] handlerArguments = Arrays.copyOf(arguments, arguments.length + 1);
            handlerArguments[arguments.length] = callback;

            try {
                // Runs the handler on a new mixin instance with the callback appended, unlike
                // Mixin, where the handler runs inside the target object itself.
                handler.invoke(handler.getDeclaringClass().getConstructor().newInstance(), handlerArguments);
            } catch (ReflectiveOperationException exception) {
                throw new RuntimeException(exception);
            }
        }

        return callback.getReturnValue();
    }
}
