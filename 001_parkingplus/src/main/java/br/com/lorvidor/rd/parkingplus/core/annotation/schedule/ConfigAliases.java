/*
 * Declares a runtime method annotation with four string attributes, cron, initialDelayMs,
 * fixedDelayMs and enabled, each empty by default.
 */
package br.com.lorvidor.rd.parkingplus.core.annotation.schedule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigAliases {
	String cron() default "";
	String initialDelayMs() default "";
	String fixedDelayMs() default "";
	String enabled() default "";
}
