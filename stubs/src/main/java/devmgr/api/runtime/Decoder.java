// Stand-in for the vendor library's devmgr.api.runtime.Decoder: only the members this project calls.
package devmgr.api.runtime;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the decoders. A type override table makes decoded objects of a class come back as
 * instances of the override class, with the same field values.
 */
public abstract class Decoder {
    protected TypeOverrideTable typeOverrides;

    public void setTypeOverrides(TypeOverrideTable typeOverrides) {
        this.typeOverrides = typeOverrides;
    }

    public static class TypeOverrideTable {
        private final Map<Class<?>, Class<?>> overrides = new ConcurrentHashMap<>();

        public void put(Class<?> decodedClass, Class<?> overrideClass) {
            overrides.put(decodedClass, overrideClass);
        }

        /** Returns value with every object of an overridden class, at any depth, replaced. */
        public Object apply(Object value) throws ReflectiveOperationException {
            return overrides.isEmpty() ? value : replace(value, new IdentityHashMap<>());
        }

        private Object replace(Object value, Map<Object, Object> done) throws ReflectiveOperationException {
            if (value == null) {
                return null;
            }
            Class<?> cls = value.getClass();
            if (done.containsKey(value)) {
                return done.get(value);
            }
            if (cls.isArray()) {
                if (cls.getComponentType().isPrimitive()) {
                    return value;
                }
                int length = Array.getLength(value);
                Object copy = Array.newInstance(overrides.getOrDefault(cls.getComponentType(), cls.getComponentType()), length);
                done.put(value, copy);
                for (int i = 0; i < length; i++) {
                    Array.set(copy, i, replace(Array.get(value, i), done));
                }
                return copy;
            }
            if (value instanceof List) {
                done.put(value, value);
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) value;
                for (int i = 0; i < list.size(); i++) {
                    Object element = replace(list.get(i), done);
                    if (element != list.get(i)) {
                        list.set(i, element);
                    }
                }
                return value;
            }
            if (cls.isEnum() || !cls.getName().startsWith("devmgr.api.")) {
                return value;
            }
            Class<?> overrideClass = overrides.get(cls);
            Object target = overrideClass == null ? value : overrideClass.getDeclaredConstructor().newInstance();
            done.put(value, target);
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    f.setAccessible(true);
                    f.set(target, replace(f.get(value), done));
                }
            }
            return target;
        }
    }
}
