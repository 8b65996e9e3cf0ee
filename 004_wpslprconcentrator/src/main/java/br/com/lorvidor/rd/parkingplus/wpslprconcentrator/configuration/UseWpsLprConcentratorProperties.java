/*
 * Meta-annotation for configuration classes that adds wpslprconcentrator.properties from the
 * directory named by WPSLPRCONCENTRATOR_CONFIG_DIR, or from /etc/WpsLprConcentrator when that is
 * unset. If the file is missing, the context fails to start.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.configuration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.PropertySource;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
@PropertySource("file:${WPSLPRCONCENTRATOR_CONFIG_DIR:/etc/WpsLprConcentrator}/wpslprconcentrator.properties")
public @interface UseWpsLprConcentratorProperties {
}
