/*
 * Stand-in for the host platform's common helpers.
 */
package org.jkiss.utils;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;

import java.util.Objects;

public class CommonUtils {

    public static boolean isEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(@Nullable String value) {
        return !isEmpty(value);
    }

    @NotNull
    public static String notEmpty(@Nullable String value) {
        return value == null ? "" : value;
    }

    @NotNull
    public static String toString(@Nullable Object value) {
        return value == null ? "" : value.toString();
    }

    public static String toString(@Nullable Object value, String defaultValue) {
        String result = toString(value);
        return result.isEmpty() ? defaultValue : result;
    }

    public static boolean toBoolean(@Nullable Object value) {
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public static boolean equalObjects(@Nullable Object a, @Nullable Object b) {
        return Objects.equals(a, b);
    }
}
