// Stand-in for the Firebase Android SDK (firebase-firestore), written for this app: not the real
// library. Converts between stored values and Java objects following Firestore's documented
// mapping rules: properties come from public getters (getX/isX -> "x"), public setters and
// public fields; a property is set through its setter, else through a field of that name (made
// accessible); unknown keys are ignored. Stored values are Long, Double, Boolean, String, null,
// List and Map<String, Object>.
package com.google.firebase.firestore;

import com.google.firebase.internal.StandInState;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class PojoMapper {

    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    private PojoMapper() {
    }

    // region reading: stored values -> Java objects

    static <T> T toObject(Map<String, Object> data, Class<T> clazz) {
        return clazz.cast(convert(data, clazz, "document"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Type type, String where) {
        if (type instanceof WildcardType) {
            return convert(value, ((WildcardType) type).getUpperBounds()[0], where);
        }
        if (type instanceof TypeVariable) {
            Type[] bounds = ((TypeVariable<?>) type).getBounds();
            return convert(value, bounds.length > 0 ? bounds[0] : Object.class, where);
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            Type[] args = parameterized.getActualTypeArguments();
            if (value == null) {
                return null;
            }
            // Any collection class with a no-argument constructor is filled here, so a HashSet
            // property works. The real mapper reads only into Lists and refuses other collections.
            if (Collection.class.isAssignableFrom(raw)) {
                if (!(value instanceof List)) {
                    throw mismatch(value, raw, where);
                }
                Collection<Object> result = newCollection(raw, where);
                int index = 0;
                for (Object item : (List<?>) value) {
                    result.add(convert(item, args[0], where + "[" + index++ + "]"));
                }
                return result;
            }
            if (Map.class.isAssignableFrom(raw)) {
                if (!(value instanceof Map)) {
                    throw mismatch(value, raw, where);
                }
                Type keyType = args[0];
                if (keyType instanceof WildcardType) {
                    keyType = ((WildcardType) keyType).getUpperBounds()[0];
                }
                if (keyType != String.class && keyType != Object.class) {
                    throw new RuntimeException("Only Maps with string keys are supported, but found "
                            + keyType + " at " + where);
                }
                Map<String, Object> result = newMap(raw, where);
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                    result.put(entry.getKey(), convert(entry.getValue(), args[1], where + "." + entry.getKey()));
                }
                return result;
            }
            return convert(value, raw, where);
        }
        if (!(type instanceof Class)) {
            throw new RuntimeException("Unsupported type " + type + " at " + where);
        }
        Class<?> clazz = (Class<?>) type;
        if (value == null) {
            return null;
        }
        if (clazz == Object.class) {
            return copy(value);
        }
        if (clazz == String.class) {
            if (value instanceof String) {
                return value;
            }
            throw mismatch(value, clazz, where);
        }
        if (clazz == Boolean.class || clazz == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            throw mismatch(value, clazz, where);
        }
        if (clazz.isPrimitive() || Number.class.isAssignableFrom(clazz)) {
            return convertNumber(value, clazz, where);
        }
        if (clazz.isEnum()) {
            if (!(value instanceof String)) {
                throw mismatch(value, clazz, where);
            }
            try {
                return Enum.valueOf((Class<Enum>) clazz, (String) value);
            } catch (IllegalArgumentException e) {
                throw new RuntimeException("Could not find enum value of " + clazz.getName() + " for value \""
                        + value + "\" at " + where);
            }
        }
        if (Collection.class.isAssignableFrom(clazz) || Map.class.isAssignableFrom(clazz)) {
            if (Collection.class.isAssignableFrom(clazz) ? !(value instanceof List) : !(value instanceof Map)) {
                throw mismatch(value, clazz, where);
            }
            Object plain = copy(value);
            if (clazz.isInstance(plain)) {
                return plain;
            }
            if (plain instanceof List) {
                Collection<Object> result = newCollection(clazz, where);
                result.addAll((List<Object>) plain);
                return result;
            }
            Map<String, Object> result = newMap(clazz, where);
            result.putAll((Map<String, Object>) plain);
            return result;
        }
        if (clazz.isArray()) {
            throw new RuntimeException("Converting to Arrays is not supported, please use Lists instead (at "
                    + where + ")");
        }
        if (!(value instanceof Map)) {
            throw mismatch(value, clazz, where);
        }
        return toBean((Map<String, Object>) value, clazz, where);
    }

    private static Object convertNumber(Object value, Class<?> clazz, String where) {
        if (!(value instanceof Number)) {
            throw mismatch(value, clazz, where);
        }
        Number number = (Number) value;
        boolean isDouble = value instanceof Double || value instanceof Float;
        if (clazz == double.class || clazz == Double.class) {
            return number.doubleValue();
        }
        if (clazz == float.class || clazz == Float.class) {
            return number.floatValue();
        }
        if (clazz == Number.class) {
            return number;
        }
        long whole;
        // A double with a fraction is refused here, so 1.5 read into an int throws. The real
        // mapper truncates any double within the target's range, which gives 1.
        if (isDouble) {
            double d = number.doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d) || d != Math.rint(d)
                    || d < Long.MIN_VALUE || d > Long.MAX_VALUE) {
                throw new RuntimeException("Value " + d + " at " + where + " is not a whole number, so it cannot be "
                        + "converted to " + clazz.getSimpleName());
            }
            whole = (long) d;
        } else {
            whole = number.longValue();
        }
        if (clazz == long.class || clazz == Long.class) {
            return whole;
        }
        if (clazz == int.class || clazz == Integer.class) {
            checkRange(whole, Integer.MIN_VALUE, Integer.MAX_VALUE, clazz, where);
            return (int) whole;
        }
        if (clazz == short.class || clazz == Short.class) {
            checkRange(whole, Short.MIN_VALUE, Short.MAX_VALUE, clazz, where);
            return (short) whole;
        }
        if (clazz == byte.class || clazz == Byte.class) {
            checkRange(whole, Byte.MIN_VALUE, Byte.MAX_VALUE, clazz, where);
            return (byte) whole;
        }
        throw mismatch(value, clazz, where);
    }

    private static void checkRange(long value, long min, long max, Class<?> clazz, String where) {
        if (value < min || value > max) {
            throw new RuntimeException("Numeric value " + value + " at " + where + " out of range of "
                    + clazz.getSimpleName());
        }
    }

    private static Object toBean(Map<String, Object> map, Class<?> clazz, String where) {
        Bean bean = bean(clazz);
        Object instance;
        try {
            if (clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
                throw new RuntimeException("Cannot create an instance of abstract " + clazz.getName());
            }
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + clazz.getName() + " does not define a no-argument constructor. "
                    + "If you are using ProGuard, make sure these constructors are not stripped (at " + where + ")");
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Could not create an instance of " + clazz.getName() + " at " + where, e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Constructor of " + clazz.getName() + " failed at " + where, e.getCause());
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String name = entry.getKey();
            String at = where + "." + name;
            // Keys with no setter or field are skipped silently. The real mapper logs a warning
            // for each one, or throws when the class carries @ThrowOnExtraProperties.
            Method setter = bean.setters.get(name);
            try {
                if (setter != null) {
                    Type paramType = setter.getGenericParameterTypes()[0];
                    Object converted = convert(entry.getValue(), paramType, at);
                    if (converted == null && setter.getParameterTypes()[0].isPrimitive()) {
                        continue;
                    }
                    setter.setAccessible(true);
                    setter.invoke(instance, converted);
                } else if (bean.properties.contains(name) && bean.fields.containsKey(name)) {
                    Field field = bean.fields.get(name);
                    Object converted = convert(entry.getValue(), field.getGenericType(), at);
                    if (converted == null && field.getType().isPrimitive()) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(instance, converted);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Could not set " + at, e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Setter for " + at + " failed", e.getCause());
            }
        }
        return instance;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Collection<Object> newCollection(Class<?> raw, String where) {
        if (raw.isInterface() || Modifier.isAbstract(raw.getModifiers())) {
            if (raw.isAssignableFrom(ArrayList.class)) {
                return new ArrayList<>();
            }
            throw new RuntimeException("Unsupported collection type " + raw.getName() + " at " + where);
        }
        try {
            return (Collection<Object>) raw.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not create " + raw.getName() + " at " + where, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> newMap(Class<?> raw, String where) {
        if (raw.isInterface() || Modifier.isAbstract(raw.getModifiers())) {
            if (raw.isAssignableFrom(LinkedHashMap.class)) {
                return new LinkedHashMap<>();
            }
            if (raw.isAssignableFrom(TreeMap.class)) {
                return new TreeMap<>();
            }
            throw new RuntimeException("Unsupported map type " + raw.getName() + " at " + where);
        }
        try {
            return (Map<String, Object>) raw.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not create " + raw.getName() + " at " + where, e);
        }
    }

    private static RuntimeException mismatch(Object value, Class<?> target, String where) {
        return new RuntimeException("Could not deserialize object. Failed to convert value of type "
                + value.getClass().getName() + " to " + target.getSimpleName() + " (found in field '" + where + "')");
    }

    // endregion

    // region writing: Java objects -> stored values

    /** Turns a set() argument (a Map or a POJO) into the stored form. */
    static Map<String, Object> toDocument(Object data) {
        if (data == null) {
            throw new NullPointerException("Provided data must not be null.");
        }
        if (data instanceof Map) {
            return toPlainMap((Map<?, ?>) data, "");
        }
        Object plain = toPlain(data, "");
        if (!(plain instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO "
                    + "object, but it was of type: " + data.getClass().getName());
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) plain;
        return map;
    }

    /** Turns one value into its stored form; FieldValue sentinels are refused here. */
    static Object toPlain(Object value, String where) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        // Short and Byte are stored as Long here; the real mapper refuses any number type other
        // than Integer, Long, Float and Double.
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof FieldValue) {
            throw new IllegalArgumentException("Invalid data. FieldValue.delete() can only be used with update() "
                    + "(found in field " + label(where) + ")");
        }
        if (value instanceof Map) {
            return toPlainMap((Map<?, ?>) value, where);
        }
        // Any Collection becomes a list here, a Set included; the real mapper serializes only
        // Lists.
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            int index = 0;
            for (Object item : (Collection<?>) value) {
                Object plain = toPlain(item, where + "[" + index++ + "]");
                if (plain instanceof List) {
                    throw new IllegalArgumentException("Invalid data. Nested arrays are not supported (found in field "
                            + label(where) + ")");
                }
                list.add(plain);
            }
            return list;
        }
        if (value.getClass().isArray()) {
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead "
                    + "(found in field " + label(where) + ")");
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Number || value instanceof Character) {
            throw new IllegalArgumentException("Unsupported type " + value.getClass().getName() + " (found in field "
                    + label(where) + ")");
        }
        // Date, Timestamp, GeoPoint, Blob and DocumentReference have no case here, so they fall
        // through to bean mapping. The real mapper stores them as native Firestore values.
        return fromBean(value, where);
    }

    private static Map<String, Object> toPlainMap(Map<?, ?> map, String where) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (!(entry.getKey() instanceof String)) {
                throw new IllegalArgumentException("Maps with non-string keys are not supported (found in field "
                        + label(where) + ")");
            }
            String key = (String) entry.getKey();
            result.put(key, toPlain(entry.getValue(), where.isEmpty() ? key : where + "." + key));
        }
        return result;
    }

    private static Map<String, Object> fromBean(Object value, String where) {
        Bean bean = bean(value.getClass());
        if (bean.getters.isEmpty() && bean.publicFields.isEmpty()) {
            throw new IllegalArgumentException("No properties to serialize found on class "
                    + value.getClass().getName() + " (found in field " + label(where) + ")");
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Method> entry : bean.getters.entrySet()) {
            String at = where.isEmpty() ? entry.getKey() : where + "." + entry.getKey();
            try {
                Method getter = entry.getValue();
                getter.setAccessible(true);
                result.put(entry.getKey(), toPlain(getter.invoke(value), at));
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Could not read " + at, e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalArgumentException("Getter for " + at + " failed", cause);
            }
        }
        for (Map.Entry<String, Field> entry : bean.publicFields.entrySet()) {
            if (result.containsKey(entry.getKey())) {
                continue;
            }
            String at = where.isEmpty() ? entry.getKey() : where + "." + entry.getKey();
            try {
                result.put(entry.getKey(), toPlain(entry.getValue().get(value), at));
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Could not read " + at, e);
            }
        }
        return result;
    }

    private static String label(String where) {
        return where.isEmpty() ? "(root)" : where;
    }

    // endregion

    // region plain value helpers

    /** Deep copy of a stored value, so callers never share maps or lists with the store. */
    static Object copy(Object value) {
        return StandInState.copy(value);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copyMap(Map<String, Object> map) {
        return (Map<String, Object>) copy(map);
    }

    // endregion

    // region bean introspection

    private static Bean bean(Class<?> clazz) {
        Bean bean = BEANS.get(clazz);
        if (bean == null) {
            bean = new Bean(clazz);
            BEANS.put(clazz, bean);
        }
        return bean;
    }

    /** "getNameFR" -> "nameFR", "getP" -> "p", "isOpen" -> "open", "getURL" -> "url". */
    private static String propertyName(String methodName, int prefixLength) {
        char[] chars = methodName.substring(prefixLength).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static boolean hasPrefix(String name, String prefix) {
        return name.length() > prefix.length() && name.startsWith(prefix)
                && !Character.isLowerCase(name.charAt(prefix.length()));
    }

    private static final class Bean {
        final Map<String, Method> getters = new TreeMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> publicFields = new TreeMap<>();
        final Map<String, Field> fields = new HashMap<>();
        final java.util.Set<String> properties = new java.util.HashSet<>();

        Bean(Class<?> clazz) {
            for (Method method : clazz.getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) || method.isBridge() || method.isSynthetic()
                        || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                String name = method.getName();
                int params = method.getParameterTypes().length;
                if (params == 0 && method.getReturnType() != void.class) {
                    if (hasPrefix(name, "get")) {
                        putIfAbsent(getters, propertyName(name, 3), method);
                    } else if (hasPrefix(name, "is")) {
                        putIfAbsent(getters, propertyName(name, 2), method);
                    }
                } else if (params == 1 && hasPrefix(name, "set")) {
                    putIfAbsent(setters, propertyName(name, 3), method);
                }
            }
            for (Field field : clazz.getFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    publicFields.put(field.getName(), field);
                }
            }
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                            && !fields.containsKey(field.getName())) {
                        fields.put(field.getName(), field);
                    }
                }
            }
            properties.addAll(getters.keySet());
            properties.addAll(setters.keySet());
            properties.addAll(publicFields.keySet());
        }

        private static void putIfAbsent(Map<String, Method> map, String name, Method method) {
            if (!map.containsKey(name)) {
                map.put(name, method);
            }
        }
    }

    // endregion
}
