/*
 * Stand-in for the host platform's annotation of the same name.
 */
package org.jkiss.code;

import java.lang.annotation.*;

/**
 * The annotated element may be null.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE})
public @interface Nullable {
}
