/*
 * Annotation retained at run time, so the version can be read by reflection from the types,
 * fields, methods and parameters that carry it.
 */
package com.ni.eseries.aa.devicemgt.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the API version since which the annotated element is deprecated, e.g. "2.1".
 */
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface DeprecatedSince {
  String value();
}
