/*
 * Restores REST subscriptions from a JSON file when the application starts and writes them back to
 * it when asked. persistLocalSubscriptions serializes the given list to the file.
 * onApplicationEvent reads the file through getLocalPersistence and saves each entry's camera
 * registry through the matching registry service. It then points the subscription at the UUID of
 * the returned registry and saves the subscription. Both directions do nothing unless the
 * persist-local-subscriptions property is true. They share the path from getFileName and one Gson
 * instance, so field names and date format match on write and read.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.configuration.ApplicationPropertiesSingleton;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.ApplicationProperties;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.RestSubscription;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.drivers.HarpiaMqttDriver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
public class LocalPersistenceSubscriptionService implements ApplicationListener<ContextRefreshedEvent> {
    private static final Logger LOGGER = LoggerFactory.getLogger(HarpiaMqttDriver.class);
    private final ApplicationProperties applicationProperties = ApplicationPropertiesSingleton.getInstance().getApplicationProperties();
    /**
     * Snake-case naming maps a field such as lprUuid to the JSON key lpr_uuid, and dates use
     * millisecond precision; reading and writing must use this same instance or the keys will not
     * line up.
     */
    private static final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                                        .setDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                                                        .create();

    @Autowired
    private PumatronixCRService pumatronixCRService;

    @Autowired
    private HarpiaService harpiaService;

    @Autowired
    private HarpiaTcpService harpiaTcpService;

    @Autowired
    private RestSubscriptionService restSubscriptionService;

    /**
     * Joins the configured directory and a fixed file name, so a persist path of /data gives
     * /data/localSubscriptions.json; the directory itself is not created here.
     */
    private String getFileName() {
        String fileName = "localSubscriptions.json";
        return applicationProperties.getPersistLocalPath().concat(File.separator).concat(fileName);
    }

    /**
     * Replaces the whole file with the given list each time, so the caller must pass every
     * subscription that should survive a restart, not only the new one; write failures are printed
     * and not rethrown.
     */
    public void persistLocalSubscriptions(List<RestSubscription> persistObjectList) {
        if (applicationProperties.getPersistLocalSubscriptions()) {
            try {
                String jsonStr = gson.toJson(persistObjectList);
                try (FileWriter writeFile = new FileWriter(getFileName())) {
                    writeFile.write(jsonStr);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the file cannot be created, is empty or holds an empty array, otherwise a
     * fixed-size list backed by the parsed array; a missing file is created empty so that later
     * writes have a target.
     */
    private List<RestSubscription> getLocalPersistence(RestSubscription object) {
        BufferedReader bufferedReader = null;
        File fileName = new File(getFileName());

        if (!fileName.exists()) {
            try {
                if (!fileName.createNewFile()) {
                    return null;
                }
            } catch (IOException e) {
                LOGGER.error("Error creating json persistence subscription file", e);
                return null;
            }
        }

        try {
            bufferedReader = new BufferedReader(new FileReader(fileName));
            // Gson yields null for an empty file, which the length check below also covers;
            // malformed JSON raises an unchecked Gson exception that this IOException handler does
            // not catch.
            RestSubscription[] list = gson.fromJson(bufferedReader, RestSubscription[].class);
            if (list != null && list.length > 0) {
                return Arrays.asList(list);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Spring fires this on each context refresh, so a refresh after start-up reloads and re-saves
     * every entry in the file.
     */
    @Override
    public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {
        if (!applicationProperties.getPersistLocalSubscriptions()) {
            return;
        }

        // The argument is not read by getLocalPersistence.
        List<RestSubscription> restSubscriptionList = getLocalPersistence(new RestSubscription());

        if (restSubscriptionList != null) {
            // When an entry has more than one of the three registries set, Pumatronix wins, then
            // Harpia, then Harpia TCP. With none set, the subscription is saved with the lprUuid
            // read from the file.
            for (RestSubscription restSubscription : restSubscriptionList) {
                if (restSubscription.getLprRegistryAll().getLprRegistryPumatronixCR() != null) {
                    restSubscription.getLprRegistryAll().setLprRegistryPumatronixCR(pumatronixCRService.save(restSubscription.getLprRegistryAll().getLprRegistryPumatronixCR()));
                    // The UUID comes from the registry that save returned, which may be an already
                    // stored similar registry rather than the copy read from the file, so the
                    // subscription follows the live registry.
                    restSubscription.setLprUuid(restSubscription.getLprRegistryAll().getLprRegistryPumatronixCR().getUuid());
                } else if (restSubscription.getLprRegistryAll().getLprRegistryHarpia() != null) {
                    restSubscription.getLprRegistryAll().setLprRegistryHarpia(harpiaService.save(restSubscription.getLprRegistryAll().getLprRegistryHarpia()));
                    restSubscription.setLprUuid(restSubscription.getLprRegistryAll().getLprRegistryHarpia().getUuid());
                } else if (restSubscription.getLprRegistryAll().getLprRegistryHarpiaTcp() != null) {
                    restSubscription.getLprRegistryAll().setLprRegistryHarpiaTcp(harpiaTcpService.save(restSubscription.getLprRegistryAll().getLprRegistryHarpiaTcp()));
                    restSubscription.setLprUuid(restSubscription.getLprRegistryAll().getLprRegistryHarpiaTcp().getUuid());
                }

                // Reached for every entry, whichever branch ran, so each subscription in the file
                // is saved again.
                restSubscriptionService.save(restSubscription);
            }
        }
    }
}
