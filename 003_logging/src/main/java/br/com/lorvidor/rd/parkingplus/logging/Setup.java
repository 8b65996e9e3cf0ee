/*
 * Reloads Logback at runtime from a logback.xml in a per-project config directory, taken from a
 * property or environment variable with an /etc fallback; when the file is missing, the current
 * configuration stays as it is.
 */
package br.com.lorvidor.rd.parkingplus.logging;

import br.com.lorvidor.rd.parkingplus.java8.utils.lang.LangUtils;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Setup
{

    private final static Logger logger = LoggerFactory.getLogger(Setup.class);

    /**
     * Reconfigura o Logback a partir do logback.xml encontrado no diretório de
     * configuração do projeto (&lt;PROJETO&gt;_CONFIG_DIR ou /etc/&lt;projeto&gt;).
     *
     * @param projectName nome do projeto usado para localizar o diretório
     */
    public static void reconfigureLogback(String projectName)
    {
        logger.trace("Reconfigurando Logback...");

        // For projectName "parking", the lookup key is PARKING_CONFIG_DIR and the fallback is
        // /etc/parking, giving /etc/parking/logback.xml.
        Path configPath = Paths
                .get(LangUtils.lookupPropertyOrEnvironment(projectName.toUpperCase() + "_CONFIG_DIR", "/etc/" + projectName), "logback.xml")
                .normalize();
        if (configPath == null || !configPath.toFile().exists())
        {
            // Returning before the reset below keeps the existing appenders working.
            logger.warn("logback.xml não encontrado ({}), Seguindo com configuração padrão", configPath);
            return;
        }

        // The cast needs Logback as the SLF4J backend, or it throws ClassCastException.
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Clearing earlier loggers and appenders makes the file replace the old settings rather
        // than add to them.
        lc.reset();

        try
        {
            JoranConfigurator jc = new JoranConfigurator();
            jc.setContext(lc);
            jc.doConfigure(configPath.toFile());
        }
        catch (JoranException e)
        {
        }
        // Configuration problems recorded in the context's status list are printed here, and only
        // when errors occurred.
        StatusPrinter.printIfErrorsOccured(lc);
        logger.trace("Logback reconfigurado ({})", configPath);
    }
}
