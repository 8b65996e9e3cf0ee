/*
 * Runs the library helpers once from a main method and prints each result. It checks a document
 * number and a card number, formats a date and an interval, then starts a Spring context in which
 * a nested bean's scheduled method runs three times. A map property source is placed ahead of the
 * others so its delay key replaces the annotation's value, and the main thread waits on the bean's
 * latch for the runs.
 */
package br.com.lorvidor.rd.parkingplus.core.example;

import br.com.lorvidor.rd.parkingplus.core.annotation.schedule.EnableWpsScheduling;
import br.com.lorvidor.rd.parkingplus.core.annotation.schedule.WpsScheduled;
import br.com.lorvidor.rd.parkingplus.core.servicos.schedule.WpsSchedulerPostProcessor;
import br.com.lorvidor.rd.parkingplus.core.spring.SpringPropertyKeyResolver;
import br.com.lorvidor.rd.parkingplus.core.utils.DateUtils;
import br.com.lorvidor.rd.parkingplus.core.utils.validator.CPFValidator;
import br.com.lorvidor.rd.parkingplus.core.utils.validator.CreditCardValidator;
import br.com.lorvidor.rd.parkingplus.core.utils.validator.WPSDocumentValidator;
import br.com.lorvidor.rd.parkingplus.core.utils.validator.enums.CreditCardFlag;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * Example of the libraries in use: validates a CPF and a credit card, formats a date and runs a
 * {@link WpsScheduled} method in a Spring context, with its delay read through
 * {@link SpringPropertyKeyResolver}.
 */
public class LibrariesExample {

	@EnableWpsScheduling(groupName = "exemplo")
	public static class Tarefas {
		/**
		 * Counts down once per tick; main waits for it to reach zero, so three runs end the
		 * example.
		 */
		private final CountDownLatch execucoes = new CountDownLatch(3);

		// The annotation says once a minute; the property scheduler.exemplo.tick.fixedDelayMs wins.
		@WpsScheduled(configName = "tick", fixedDelayMs = 60000, enabled = true)
		public void tick() {
			// 4 minus the remaining count numbers the runs 1, 2, 3, as the count is 3, 2, 1 before
			// each countDown.
			System.out.println("@WpsScheduled tick " + (4 - execucoes.getCount()) + " on " + Thread.currentThread().getName());
			execucoes.countDown();
		}
	}

	public static void main(String[] args) throws Exception {
		final String cpf = "529.982.247-25";
		System.out.println("CPF " + cpf + " valid: " + WPSDocumentValidator.isValid(CPFValidator.getInstance(), cpf));
		final String card = "378282246310005";
		System.out.println("Card " + card + " (" + CreditCardFlag.getFlagForNumber(card) + ") valid: "
				+ WPSDocumentValidator.isValid(CreditCardValidator.getInstance(), card));
		// dateFromLocalEpoch(0) gives local midnight of 1 Jan 1970 in the default zone, which the
		// pattern prints as 01/01/1970 00:00.
		System.out.println("Local epoch 0 formatted: "
				+ DateUtils.converterDateTimeToString("dd/MM/yyyy HH:mm", DateUtils.dateFromLocalEpoch(0)));
		// 7503000 ms is 2 h (7200000) plus 5 min (300000) plus 3 s (3000).
		System.out.println("2 h 5 min 3 s as interval: " + DateUtils.milisegundosParaIntervalo(7503000));

		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			// addFirst puts this source ahead of the environment's others, so its 200 ms is the
			// value the resolver finds for the key.
			context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("exemplo",
					Collections.<String, Object>singletonMap("scheduler.exemplo.tick.fixedDelayMs", "200")));
			// The post processor and key resolver are registered with the bean so that refresh can
			// find and schedule its annotated method; the try block closes the context at the end.
			context.register(WpsSchedulerPostProcessor.class, SpringPropertyKeyResolver.class, Tarefas.class);
			context.refresh();
			// Five seconds leaves room for three runs 200 ms apart; false means the count did not
			// reach zero in time.
			final boolean ran = context.getBean(Tarefas.class).execucoes.await(5, TimeUnit.SECONDS);
			System.out.println("Scheduled method ran 3 times every 200 ms: " + ran);
		}
	}
}
