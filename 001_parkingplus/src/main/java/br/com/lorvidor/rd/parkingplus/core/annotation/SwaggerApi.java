/*
 * Marks a type with a runtime-visible annotation that has no attributes and can be read through
 * reflection.
 */
package br.com.lorvidor.rd.parkingplus.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SwaggerApi {
}
