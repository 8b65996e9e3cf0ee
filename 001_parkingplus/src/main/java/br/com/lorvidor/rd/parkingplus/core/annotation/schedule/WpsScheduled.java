package br.com.lorvidor.rd.parkingplus.core.annotation.schedule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only methods with enabled set to true are scheduled, since the default is false. The cron and
 * delay attributes default to an empty string and -1. Affinity defaults to 0. When several workers
 * share a configName, the lowest affinity is the one that runs the method.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
/**
 * This annotation can be used to mark any method, that needs to be scheduled.
 * A cron expression OR initial delay/millis with period delay/millis can be applied.
 * The method scheduled will be executed by worker assigned to a group based on configName
 * (same configName for the method, will be assigned to the same group (host)) and periods
 * configured for each one of them.
 * During cluster operation, if 2 or more workers have same configName, the responsible for
 * certain method execution will be the worker assinged with the lowest affinity defined on
 * method annotation.
 */
public @interface WpsScheduled {
	
	/**
	 * Name to match which host(group) will be reponsible for scheduling the
	 * method.
	 * 
	 * @return
	 */
	String configName();
	
	/**
	 * A cron expression to activate the scheduled method
	 * @return
	 */
	String cron() default "";
	
	/**
	 * Initial delay for the method to be activated
	 * @return
	 */
	long initialDelayMs() default -1;
	
	/**
	 * This needs to be evaluated jointly with the initial delay.
	 * If just the initial delay is specified, the method is only called once.
	 * If the initial delay and fixed delay are specified, once the initial delay
	 * has elapsed the method is scheduled to be called after each fixed delay elapses.
	 * @return
	 */
	long fixedDelayMs() default -1;
	
	/**
	 * False by default. If false the method will not be scheduled.
	 * @return
	 */
	boolean enabled() default false;
	
	/**
	 * Affinity order set when a configName are on same host. Only
	 * one method will be designated to execute for certain schedule.
	 * A cluster of hosts will perform a coordination election to
	 * set which one will execute.
	 * @return
	 */
	int affinity() default 0;
	
}
