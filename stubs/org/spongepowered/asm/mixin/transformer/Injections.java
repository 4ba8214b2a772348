/* Stand-in for SpongePowered Mixin's injector (host part; not the mod). */
package org.spongepowered.asm.mixin.transformer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs the registered mixins' {@code @Inject} methods, reflectively, when a stand-in
 * target reaches HEAD or RETURN of one of its methods. Each target object has one
 * instance of each of its mixins, which holds the mixin's fields.
 */
public final class Injections {

    private static final Map<Class<?>, List<Class<?>>> MIXINS = new HashMap<>();
    private static final Map<Object, Map<Class<?>, Object>> INSTANCES = new IdentityHashMap<>();

    private Injections() {
    }

    /** Registers {@code mixin} against each class named by its {@code @Mixin}. */
    public static void register(Class<?> mixin) {
        for (Class<?> target : mixin.getAnnotation(Mixin.class).value()) {
            MIXINS.computeIfAbsent(target, key -> new ArrayList<>()).add(mixin);
        }
    }

    /**
     * Runs each injection into {@code method} at {@code at} of the target's class, passing
     * the target method's arguments followed by {@code info}.
     */
    public static void run(Object target, String method, String at, CallbackInfo info, Object... args) {
        Object[] arguments = Arrays.copyOf(args, args.length + 1);
        arguments[args.length] = info;
        // Matches the exact class only; merged Mixin code also runs in subclasses.
        for (Class<?> mixin : MIXINS.getOrDefault(target.getClass(), List.of())) {
            for (Method injector : mixin.getDeclaredMethods()) {
                Inject inject = injector.getAnnotation(Inject.class);
                if (inject == null || !Arrays.asList(inject.method()).contains(method)
                        || Arrays.stream(inject.at()).noneMatch(point -> point.value().equals(at))) {
                    continue;
                }
                try {
                    injector.setAccessible(true);
                    injector.invoke(instance(target, mixin), arguments);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause() instanceof RuntimeException cause
                            ? cause : new IllegalStateException(ex.getCause());
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }

    private static Object instance(Object target, Class<?> mixin) throws ReflectiveOperationException {
        // Mixin fields live in one kept object per target; Mixin merges them into the target
        // class.
        Map<Class<?>, Object> mixins = INSTANCES.computeIfAbsent(target, key -> new HashMap<>());
        Object instance = mixins.get(mixin);
        if (instance == null) {
            Constructor<?> constructor = mixin.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
            mixins.put(mixin, instance);
        }
        return instance;
    }
}
