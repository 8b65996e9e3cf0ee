/*
 * Starts the concentrator service. It sets up logging, then builds a Jetty servlet context that
 * routes every path to a Spring DispatcherServlet. It loads the application properties into a
 * shared singleton and subscribes an LPR registration observer to the registration subject
 * singleton. Only then does it take the Jetty server bean from its own Spring context, attach the
 * servlet context, start the server and block the main thread. The shutdown hook is registered
 * before start so that a JVM exit stops a running server.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator;

import br.com.lorvidor.rd.parkingplus.java8.utils.lang.LangUtils;
import br.com.lorvidor.rd.parkingplus.logging.Setup;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.configuration.ApplicationPropertiesConfiguration;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.configuration.ApplicationPropertiesSingleton;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.configuration.JettyServerConfiguration;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.ApplicationProperties;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.observer.LprRegistrationObserver;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject.impl.LprRegistrationSubjectImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

public class WpsLprConcentrator {

	private static final Logger LOGGER = LoggerFactory.getLogger(WpsLprConcentrator.class);

	/**
	 * Taken from the jar manifest's Implementation-Version; "DEV" is used when the package carries
	 * none, such as when running from unpacked classes.
	 */
	private static final String version = Optional.ofNullable(WpsLprConcentrator.class.getPackage().getImplementationVersion()) //
			.orElse("DEV");

	/**
	 * Given to AnnotationConfigWebApplicationContext as a config location, a package name is
	 * scanned for annotated configuration and components rather than loaded as a single class.
	 */
	private static final String CONFIG_LOCATION_PACKAGE = "br.com.lorvidor.rd.parkingplus.wpslprconcentrator.configuration";
	/**
	 * Mapping to "/" makes the DispatcherServlet the default servlet, so it receives every request
	 * no other mapping claims.
	 */
	private static final String MAPPING_URL = "/";

	public static void main(final String[] args) throws Exception {
		Setup.reconfigureLogback(WpsLprConcentrator.class.getSimpleName());
		LOGGER.info("Initializing Wps Lpr Concentrator Version {}...", version);

		// The SESSIONS flag enables HTTP session support in the servlet context.
		ServletContextHandler contextHandler = new ServletContextHandler(ServletContextHandler.SESSIONS);

		// The context is returned unrefreshed; the servlet and listener registered below
		// initialize it when Jetty starts this handler.
		WebApplicationContext webAppContext = getWebApplicationContext();
		DispatcherServlet dispatcherServlet = new DispatcherServlet(webAppContext);
		ServletHolder springServletHolder = new ServletHolder("mvc-dispatcher", dispatcherServlet);
		contextHandler.addServlet(springServletHolder, MAPPING_URL);
		contextHandler.addEventListener(new ContextLoaderListener(webAppContext));

		// Carrega as propriedades da instancia do Wps Lpr Concentrator
		AnnotationConfigApplicationContext applicationPropertiesContext = new AnnotationConfigApplicationContext(
				ApplicationPropertiesConfiguration.class);
		// Looked up by bean name and cast; a bean of another type under that name fails here with
		// a ClassCastException.
		ApplicationProperties applicationProperties = (ApplicationProperties) applicationPropertiesContext.getBean("applicationProperties");
		ApplicationPropertiesSingleton applicationPropertiesSingleton = ApplicationPropertiesSingleton.getInstance();
		// The singleton is filled before jetty.start(), so its values are already in place when
		// the first request is handled.
		applicationPropertiesSingleton.setApplicationProperties(applicationProperties);

		// Inicializa o SubjectObserver do registro dos terminais LPR
		// registra o Observer no Subject
		LprRegistrationObserver lprRegistrationObserver = new LprRegistrationObserver();
		LprRegistrationSubjectImpl lprRegistrationSubject = LprRegistrationSubjectImpl.getInstance();
		lprRegistrationSubject.subscribe(lprRegistrationObserver);

		// A separate Spring context is used only to build the Server bean named "jettyServer", so
		// connectors and ports come from that configuration.
		AnnotationConfigApplicationContext jettyContext = new AnnotationConfigApplicationContext(JettyServerConfiguration.class);
		Server jetty = (Server) jettyContext.getBean("jettyServer");

		// This replaces any handler the Jetty configuration may have set on the server.
		jetty.setHandler(contextHandler);

		addRuntimeShutdownHook(jetty);
		jetty.start();

		LOGGER.info("Jetty Server started at {}", resolvePorts(jetty.getConnectors()));
		// join blocks until the server stops, which keeps main alive while Jetty's own threads
		// serve requests.
		jetty.join();
	}

	private static WebApplicationContext getWebApplicationContext() {
		AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
		context.setConfigLocation(CONFIG_LOCATION_PACKAGE);
		return context;
	}

	private static void addRuntimeShutdownHook(final Server server) {
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				// The server is stopped only if it finished starting; an exception from stop is
				// logged rather than rethrown, so the JVM still exits.
				if (server.isStarted()) {
					server.setStopAtShutdown(true);
					try {
						server.stop();
					} catch (Exception e) {
						LOGGER.error("Error stopping jetty server: " + e.getMessage(), e);
					}
				}
			}
		}));
	}

	/**
	 * Builds one "host:port" entry for each NetworkConnector and skips other connectors;
	 * getLocalPort is the port actually bound. The returned view is unmodifiable.
	 */
	private static Iterable<String> resolvePorts(final Connector[] connectors) {
		List<String> result = new ArrayList<String>(connectors.length);
		for (final Connector connector : connectors) {
			if (connector instanceof NetworkConnector) {
				NetworkConnector networkConnector = (NetworkConnector) connector;
				result.add(LangUtils.coalesce(new String[] { networkConnector.getHost(), "0.0.0.0" }) + ":"
						+ networkConnector.getLocalPort());
			}
		}
		return Collections.unmodifiableCollection(result);
	}

}
