/*
 * Reports connection-pool usage of an optional DataSource, both as log lines on demand and as
 * OpenTelemetry gauges. After Spring sets properties, afterPropertiesSet registers four callback
 * gauges: active and idle counts and their limits, tagged with this bean's instance id and a
 * status label. The callbacks read the pool each time metrics are collected. Both methods return
 * at once when no DataSource is injected. Otherwise they cast it to commons-dbcp BasicDataSource,
 * so another DataSource type fails with ClassCastException.
 */
package br.com.lorvidor.rd.parkingplus.core.dao;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.metrics.LongGaugeBuilder;
import io.opentelemetry.api.metrics.Meter;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("dataSourceWatcher")
public class DataSourceWatcher implements InitializingBean {

	private static final Meter meter = GlobalOpenTelemetry.getMeter("wps-data_source_watcher");
	/**
	 * Builders are shared by all instances; each buildWithCallback call adds a separate callback
	 * under the same metric name, told apart only by its attributes.
	 */
	private static final LongGaugeBuilder countBuilder = meter.gaugeBuilder("wps.data_source.connection.count")
			.ofLongs()
			.setDescription("Conexões Abertas")
			.setUnit("{connections}");
	private static final LongGaugeBuilder limitBuilder = meter.gaugeBuilder("wps.data_source.connection.limit")
			.ofLongs()
			.setDescription("Limites de conexões")
			.setUnit("{connections}");
	private static final AttributeKey<String> DS_KEY = AttributeKey.stringKey("wps_datasource_id");
	private static final AttributeKey<String> STATUS_KEY = AttributeKey.stringKey("wps_datasource_connection_status");
	
	private static final Logger log = LoggerFactory.getLogger(DataSourceWatcher.class);
	/**
	 * Counts the instances created in this JVM so each gets a distinct id, 1 for the first, used
	 * in log lines and as the datasource attribute.
	 */
	private static final AtomicInteger instances = new AtomicInteger(0);
	private final int instanceId = instances.incrementAndGet();
	/**
	 * Optional injection: without a DataSource bean the watcher is still created but does nothing.
	 */
	@Autowired(required = false)
	private DataSource dataSource;
	
    public void logIdleConnections() throws SQLException{
    	
    	if (null == dataSource) {
    		return;
    	}
    	
    	final BasicDataSource ds = (BasicDataSource)dataSource;
    	
    	log.info("=== RESUMO CONEXÕES BANCO DE DADOS (id:" + instanceId + ") ===");
    	log.info("Conexões Ativas:  " + ds.getNumActive() + " / " + ds.getMaxActive());
    	log.info("Conexões Ociosas: " + ds.getNumIdle() + " / " + ds.getMaxIdle());
    	log.info("==========================================");
  }
    
    
    @Override
	public void afterPropertiesSet() throws Exception {
    	
    	if (null == dataSource) {
    		return;
    	}
		
		final BasicDataSource ds = (BasicDataSource)dataSource;
		
		// Count and limit share one attribute set, so instance 1 reports both active numbers under
		// ("1", "active") and both idle numbers under ("1", "idle").
		Attributes activeAttrs = Attributes.of(DS_KEY, Integer.toString(instanceId),
				STATUS_KEY, "active");
		countBuilder.buildWithCallback(m->m.record(ds.getNumActive(), activeAttrs));
		limitBuilder.buildWithCallback(m->m.record(ds.getMaxActive(), activeAttrs));
		
		Attributes idleAttrs = Attributes.of(DS_KEY, Integer.toString(instanceId),
				STATUS_KEY, "idle");
		countBuilder.buildWithCallback(m->m.record(ds.getNumIdle(), idleAttrs));
		limitBuilder.buildWithCallback(m->m.record(ds.getMaxIdle(), idleAttrs));
		
	}
	
}
