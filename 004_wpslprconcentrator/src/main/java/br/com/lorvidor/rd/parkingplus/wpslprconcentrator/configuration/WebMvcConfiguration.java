/*
 * Turns on Spring MVC, scans the controller, service and repository packages, and shapes JSON
 * input and output. configureMessageConverters installs one Jackson converter whose mapper leaves
 * out nulls, writes snake_case names and ignores unknown incoming fields. extendMessageConverters
 * then adds currency and date-time serializers to every Jackson converter in the final list. The
 * view resolver falls back to a JSON view when no named view matches.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.configuration;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.utils.CurrencySerializer;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.utils.LocalDateTimeSerializer;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.utils.OffsetDateTimeSerializer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.Collections;
import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.AbstractJackson2HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.servlet.view.BeanNameViewResolver;
import org.springframework.web.servlet.view.ContentNegotiatingViewResolver;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

@Configuration
@EnableWebMvc
@ComponentScan({ "br.com.lorvidor.rd.parkingplus.wpslprconcentrator.controller",
        "br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service",
        "br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository" })
public class WebMvcConfiguration extends WebMvcConfigurerAdapter {


    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
        MappingJackson2HttpMessageConverter converter = new MappingJackson2HttpMessageConverter();
        ObjectMapper objectMapper = buildObjectMapper();
        objectMapper.registerModule(getModule());
        converter.setObjectMapper(objectMapper);
        // Once this list is non-empty, Spring MVC does not register its default converters, so
        // JSON is read and written through this mapper's rules.
        converters.add(converter);
        super.configureMessageConverters(converters);
    }

    // The module is named but empty, so registering it adds no serializers; the custom serializers
    // are added in extendMessageConverters.
    private SimpleModule getModule() {
        return new SimpleModule("DefaultModule");
    }

    // With these settings, a field plateNumber is written as plate_number, a null field is left
    // out of the output, and an unexpected incoming key is skipped instead of failing the request.
    public ObjectMapper buildObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        objectMapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return objectMapper;
    }

    // Views whose bean name matches the resolved view name are tried first. When none matches, the
    // default MappingJackson2JsonView renders the model as JSON.
    @Bean
    public ViewResolver viewResolver() {
        final ContentNegotiatingViewResolver viewResolver = new ContentNegotiatingViewResolver();
        viewResolver.setViewResolvers(Collections.singletonList(new BeanNameViewResolver()));
        viewResolver.setDefaultViews(Collections.singletonList(new MappingJackson2JsonView()));
        return viewResolver;
    }

    // Spring calls this after configureMessageConverters, so the converter added there is in the
    // list and gets these serializers on top of its naming and inclusion settings. Each Jackson
    // converter gets its own new module.
    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        for (HttpMessageConverter<?> converter : converters) {
            if (converter instanceof AbstractJackson2HttpMessageConverter) {
                SimpleModule simpleModule = new SimpleModule();
                simpleModule.addSerializer(new CurrencySerializer());

                simpleModule.addSerializer(new OffsetDateTimeSerializer());
                simpleModule.addSerializer(new LocalDateTimeSerializer());

                ((AbstractJackson2HttpMessageConverter) converter).getObjectMapper().registerModule(simpleModule);
            }
        }
    }
}
