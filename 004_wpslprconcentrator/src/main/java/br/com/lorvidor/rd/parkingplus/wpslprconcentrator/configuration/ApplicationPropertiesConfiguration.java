/*
 * Builds the single ApplicationProperties bean from the external properties file that the
 * UseWpsLprConcentratorProperties annotation adds to the environment. Each setting falls back to
 * the default after the colon in its placeholder. So when the file omits them, local persistence
 * of subscriptions and publications is off, the path is /etc/WpsLprConcentrator/, and the
 * PUMATRONIX_CR values are one photo, timeouts of 1000 and 500, and log saving off.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.configuration;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.ApplicationProperties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@UseWpsLprConcentratorProperties
public class ApplicationPropertiesConfiguration {

    /**
     * Spring converts each resolved string to the parameter's type before calling this method. A
     * value such as "abc" for read_timeout fails that conversion, and with it the creation of the
     * bean.
     */
    @Bean
    public ApplicationProperties applicationProperties(
            @Value("${config.persist_local.subscriptions:false}") final Boolean persistLocalSubscriptions,
            @Value("${config.persist_local.publications:false}") final Boolean persistLocalPublications,
            @Value("${config.persist_local.path:/etc/WpsLprConcentrator/}") final String persistLocalPath,
            @Value("${config.pumatronix_cr.photo_quantity:1}") final Integer pumatronixCr_PhotoQuantity,
            @Value("${config.pumatronix_cr.read_timeout:1000}") final Integer pumatronixCr_ReadTimeout,
            @Value("${config.pumatronix_cr.get_plate_timeout:500}") final Integer pumatronixCr_GetPlateTimeout,
            @Value("${config.pumatronix_cr.save_log.active:false}") final Boolean pumatronixCr_SaveLog
    ) {

        ApplicationProperties applicationProperties = new ApplicationProperties();
        applicationProperties.setPersistLocalSubscriptions(persistLocalSubscriptions);
        applicationProperties.setPersistLocalPublications(persistLocalPublications);
        applicationProperties.setPersistLocalPath(persistLocalPath);

        applicationProperties.setPumatronixCr_PhotoQuantity(pumatronixCr_PhotoQuantity);
        applicationProperties.setPumatronixCr_ReadTimeout(pumatronixCr_ReadTimeout);
        applicationProperties.setPumatronixCr_GetPlateTimeout(pumatronixCr_GetPlateTimeout);
        applicationProperties.setPumatronixCr_SaveLog(pumatronixCr_SaveLog);

        return applicationProperties;

    }
}
