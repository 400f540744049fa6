package com.ni.eseries.aa.restapi.annotations.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for marking a property or class as being at least not empty (implicitly also not null).
 * If applied at the class level, the target propert(ies) must be justified using the justification property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
@Documented
public @interface NotEmpty {

  // Left empty on a field. At class level it holds the text that names which properties the rule
  // covers.
  String justification() default "";

}
