package com.veltaria.mo;

import java.lang.reflect.Field;

/** The app's singletons outlive a test's windows: a test drops them so the next one starts fresh. */
public class Singletons {

    public static void clear(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            set(type, "instance", null);
        }
    }

    public static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
