/*
 * Creates the embedded Jetty server bean with a small bounded thread pool and a single connector
 * listening on webserver.port, or on 3333 when that key is absent.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.configuration;

import java.time.Duration;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JettyServerConfiguration {

    @Bean
    public Server jettyServer(@Value("${webserver.port:3333}") final int webServerPort) {
        // The arguments are max threads, min threads and idle timeout: at most 8 threads, at least
        // 2 kept alive, and idle extra threads released after 600000 ms.
        final QueuedThreadPool threadPool = new QueuedThreadPool(
                8,
                2,
                (int) Duration.ofMinutes(10).toMillis()
        );
        final Server jetty = new Server(threadPool);
        final ServerConnector connector = new ServerConnector(jetty);
        connector.setPort(webServerPort);
        jetty.setConnectors(new Connector[]{ connector });
        return jetty;
    }

}
