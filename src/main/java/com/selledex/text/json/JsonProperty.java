package com.selledex.text.json;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is a tag to mark a getter method to be used in JSON object.
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface JsonProperty {
    /**
     * The name of the property in JSON object.
     * @return the name of property.
     */
    String value() default "";
}
