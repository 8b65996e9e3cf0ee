package br.com.lorvidor.rd.parkingplus.core.servicos.schedule;

import org.springframework.scheduling.Trigger;

/**
 * A method parsed by GroupScheduleParser. A null trigger means the method is not scheduled. The
 * describe methods return text only and play no part in building the trigger.
 */
public interface ScheduledMethod {

    /**
     * Get the trigger of the task based on the current properties, or null if it should not run.
     * This also takes into account whether it should actually run or not, and may return
     * null if the task is disabled.
     *
     * @return the trigger for the task, or null for never running.
     */
    Trigger getTriggerOrNull();

    /**
     * Affinity of the method, as configured in its annotation.
     *
     * @return method affinity
     */
    int getAffinity();

    /**
     * Describe the keys that are used by this method.
     * @return all keys used by this method
     */
    String describeKeys();

    /**
     * Describe the current schedule parameters being used.
     * @return describe the trigger used by this method
     */
    String describeTrigger();
}
