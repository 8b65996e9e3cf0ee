/*
 * Starts a Spring context holding a bean with five scheduled methods, then checks through latches
 * and counters which of them the post processor runs and how often. Each test passes a property
 * map placed ahead of the other sources. Keys of the form
 * scheduler.teste.<configName>.fixedDelayMs and scheduler.teste.<configName>.ativar override a
 * method's annotation, and scheduler.teste.ativar turns off the whole group. Try-with-resources
 * closes the context at the end of each test.
 */
package br.com.lorvidor.rd.parkingplus.core.servicos.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lorvidor.rd.parkingplus.core.annotation.schedule.EnableWpsScheduling;
import br.com.lorvidor.rd.parkingplus.core.annotation.schedule.WpsScheduled;
import br.com.lorvidor.rd.parkingplus.core.spring.SpringPropertyKeyResolver;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * @WpsScheduled methods run by WpsSchedulerPostProcessor in a Spring context, with their
 * keys read through SpringPropertyKeyResolver.
 */
class WpsSchedulingTest {

	@EnableWpsScheduling(groupName = "teste", pools = { 1, 1 })
	public static class Jobs {
		// The latch counts set how many runs a test waits for: three fixed-delay runs, two cron
		// runs and one initial-delay run.
		final CountDownLatch fixed = new CountDownLatch(3);
		final CountDownLatch cron = new CountDownLatch(2);
		final CountDownLatch once = new CountDownLatch(1);
		final AtomicInteger onceCalls = new AtomicInteger();
		final AtomicInteger offCalls = new AtomicInteger();
		final AtomicInteger disabledCalls = new AtomicInteger();

		// the annotation asks for 1 h; the property makes it 20 ms
		@WpsScheduled(configName = "fixed", fixedDelayMs = 3_600_000, enabled = true, affinity = 1)
		public void fixed() {
			fixed.countDown();
		}

		// Six fields including seconds, firing every second; two runs take about two seconds,
		// hence the four-second wait below.
		@WpsScheduled(configName = "cron", cron = "* * * * * *", enabled = true)
		public void cron() {
			cron.countDown();
		}

		// An initial delay and no period, so the method must run once and never again.
		@WpsScheduled(configName = "once", initialDelayMs = 50, enabled = true)
		public void once() {
			onceCalls.incrementAndGet();
			once.countDown();
		}

		// Enabled here, but the first test turns it off with a property.
		@WpsScheduled(configName = "off", fixedDelayMs = 10, enabled = true)
		public void off() {
			offCalls.incrementAndGet();
		}

		// No enabled attribute; the first test expects the default to keep this method from
		// running.
		@WpsScheduled(configName = "disabled", fixedDelayMs = 10)
		public void disabled() {
			disabledCalls.incrementAndGet();
		}
	}

	private static AnnotationConfigApplicationContext start(Map<String, Object> properties) {
		final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// addFirst gives the test's map precedence over the environment's other sources.
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("teste", properties));
		context.register(WpsSchedulerPostProcessor.class, SpringPropertyKeyResolver.class, Jobs.class);
		context.refresh();
		return context;
	}

	@Test
	void runsFixedDelayCronAndInitialDelayMethodsAndHonoursSwitches() throws Exception {
		final Map<String, Object> properties = new HashMap<>();
		properties.put("scheduler.teste.fixed.fixedDelayMs", "20");
		properties.put("scheduler.teste.off.ativar", "false");
		try (AnnotationConfigApplicationContext context = start(properties)) {
			final Jobs jobs = context.getBean(Jobs.class);
			// Three runs within 2 s are only possible with the 20 ms delay from the property, not
			// the 1 h in the annotation.
			assertTrue(jobs.fixed.await(2, TimeUnit.SECONDS), "fixed delay from the property");
			assertTrue(jobs.once.await(2, TimeUnit.SECONDS), "initial delay only");
			assertTrue(jobs.cron.await(4, TimeUnit.SECONDS), "cron every second");
			// Checked after the cron wait of up to four seconds, so a repeated run of once would
			// have shown by now.
			assertEquals(1, jobs.onceCalls.get(), "initial delay only runs once");
			assertEquals(0, jobs.offCalls.get(), "switched off by scheduler.teste.off.ativar");
			assertEquals(0, jobs.disabledCalls.get(), "enabled defaults to false");
		}
	}

	@Test
	void groupSwitchTurnsOffEveryMethodOfTheGroup() throws Exception {
		final Map<String, Object> properties = new HashMap<>();
		properties.put("scheduler.teste.ativar", "false");
		properties.put("scheduler.teste.fixed.fixedDelayMs", "5");
		try (AnnotationConfigApplicationContext context = start(properties)) {
			final Jobs jobs = context.getBean(Jobs.class);
			// 300 ms is room for dozens of runs at 5 ms, so a count still at 3 shows that the
			// group switch beats the method's own delay property.
			Thread.sleep(300);
			assertEquals(3, jobs.fixed.getCount());
			assertEquals(0, jobs.onceCalls.get());
		}
	}
}
