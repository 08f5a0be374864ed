package com.eltarix.kshop.common.extra;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that ExtrasInjector fills from the intent's extras (an activity) or the arguments
 * (a fragment), under its key: key, else value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BridgeField {
    String value() default "";

    String key() default "";
}
