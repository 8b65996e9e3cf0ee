/*
 * Declares a runtime type annotation that requires a group name and takes an int array of pools,
 * defaulting to one.
 */
package br.com.lorvidor.rd.parkingplus.core.annotation.schedule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EnableWpsScheduling {
	String groupName();
	int[] pools() default 1;
}
