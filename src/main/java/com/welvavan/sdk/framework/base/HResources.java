/*
 * Resolves resources by name at run time: getId asks Resources.getIdentifier in the app package
 * named by AppConfig, so setAppContext must come first, and an unknown name gives 0. styles and
 * styleable read public static fields of the app's R$styleable class by reflection.
 */
package com.welvavan.sdk.framework.base;

import android.content.Context;

import com.welvavan.sdk.framework.AppConfig;

import java.lang.reflect.Field;

/**
 * Resource ids looked up by name in the app package (0 when absent).
 */
public class HResources {

    public static int layout(String name) {
        return getId(name, "layout");
    }

    public static int id(String name) {
        return getId(name, "id");
    }

    public static int drawable(String name) {
        return getId(name, "drawable");
    }

    public static int string(String name) {
        return getId(name, "string");
    }

    public static int style(String name) {
        return getId(name, "style");
    }

    public static int color(String name) {
        return getId(name, "color");
    }

    /** The declare-styleable int[] named name, or null when absent. */
    public static int[] styles(String name) {
        Object value = styleableField(name);
        // Only an int[] field counts; any other value, or a missing class or field, gives null.
        return value instanceof int[] ? (int[]) value : null;
    }

    /** The index of a styleable attribute (e.g. "style_attr"), or -1 when absent. */
    public static int styleable(String name) {
        Object value = styleableField(name);
        // An int field comes back boxed as Integer from Field.get and is unboxed here.
        return value instanceof Integer ? (Integer) value : -1;
    }

    private static int getId(String name, String type) {
        Context context = AppConfig.getInstance().getAppContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static Object styleableField(String name) {
        Context context = AppConfig.getInstance().getAppContext();
        try {
            // Looks for R under the application package name; when R lives in another package this
            // fails and the caller gets null or -1.
            Class<?> clazz = Class.forName(context.getPackageName() + ".R$styleable");
            Field field = clazz.getField(name);
            return field.get(null);
        } catch (Exception e) {
            // Any reflection failure is treated as an absent name.
            return null;
        }
    }
}
