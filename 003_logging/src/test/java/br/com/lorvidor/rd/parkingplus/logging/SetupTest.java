/*
 * Writes a logback.xml into a temporary folder, points LOGTESTE_CONFIG_DIR at it and calls
 * Setup.reconfigureLogback("logteste"). It then reads the log file named by that configuration to
 * see which lines were written. The second test checks that pointing at a folder without
 * logback.xml leaves the earlier configuration in force.
 */
package br.com.lorvidor.rd.parkingplus.logging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/**
 * Setup.reconfigureLogback reads logback.xml from &lt;NAME&gt;_CONFIG_DIR.
 */
class SetupTest {

    /**
     * Clears only the property; the Logback setup is global and stays as the last test left it.
     */
    @AfterEach
    void clearProperty() {
        System.clearProperty("LOGTESTE_CONFIG_DIR");
    }

    /**
     * One file appender with the pattern "level logger message" and the given root level, so
     * assertions can match plain text lines.
     */
    private static String configFor(File log, String level) {
        return "<configuration><appender name=\"F\" class=\"ch.qos.logback.core.FileAppender\">"
                + "<file>" + log.getAbsolutePath() + "</file><encoder><pattern>%level %logger %msg%n</pattern></encoder></appender>"
                + "<root level=\"" + level + "\"><appender-ref ref=\"F\"/></root></configuration>";
    }

    @Test
    void appliesLogbackXmlFromTheConfigDir(@TempDir Path dir) throws IOException {
        final File log = dir.resolve("saida.log").toFile();
        Files.write(dir.resolve("logback.xml"), configFor(log, "INFO").getBytes(StandardCharsets.UTF_8));
        System.setProperty("LOGTESTE_CONFIG_DIR", dir.toString());

        Setup.reconfigureLogback("logteste");
        LoggerFactory.getLogger("lpr.teste").info("leitura registrada");
        // Below the INFO root level, so it must not reach the file.
        LoggerFactory.getLogger("lpr.teste").debug("detalhe oculto");

        final String written = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(written.contains("INFO lpr.teste leitura registrada"), written);
        assertFalse(written.contains("detalhe oculto"), written);
    }

    @Test
    void keepsTheCurrentSetupWhenTheFolderHasNoLogbackXml(@TempDir Path dir) throws IOException {
        final File log = dir.resolve("saida.log").toFile();
        // The first configuration, at DEBUG, is loaded from a subfolder that does contain
        // logback.xml.
        final Path configured = Files.createDirectory(dir.resolve("com"));
        Files.write(configured.resolve("logback.xml"), configFor(log, "DEBUG").getBytes(StandardCharsets.UTF_8));
        System.setProperty("LOGTESTE_CONFIG_DIR", configured.toString());
        Setup.reconfigureLogback("logteste");

        // An empty folder: reconfigureLogback must keep the previous configuration, so the debug
        // line below still reaches the same file.
        System.setProperty("LOGTESTE_CONFIG_DIR", Files.createDirectory(dir.resolve("vazia")).toString());
        Setup.reconfigureLogback("logteste");
        LoggerFactory.getLogger("lpr.teste").debug("ainda no arquivo");

        final String written = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(written.contains("DEBUG lpr.teste ainda no arquivo"), written);
    }
}
