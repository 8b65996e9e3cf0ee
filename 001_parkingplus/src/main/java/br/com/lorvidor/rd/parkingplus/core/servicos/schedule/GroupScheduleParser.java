/*
 * Turns the WpsScheduled methods of one EnableWpsScheduling group into ScheduledMethod objects
 * whose schedule comes from configuration keys under "scheduler.<groupName>.<configName>".
 * tryParseMethod picks a cron, delay or disabled variant; each resolves its keys through the
 * PropertyKeyResolver with the annotation values as defaults, and adds any ConfigAliases keys to a
 * PropertyChain. The cron expression and delays are read once, when the variant is built, while
 * ativar.value() is asked on every getTriggerOrNull call. The global and group-level ativar keys
 * are only exposed here, not combined with the per-method one.
 */
package br.com.lorvidor.rd.parkingplus.core.servicos.schedule;

import br.com.lorvidor.rd.parkingplus.core.annotation.schedule.ConfigAliases;
import br.com.lorvidor.rd.parkingplus.core.annotation.schedule.EnableWpsScheduling;
import br.com.lorvidor.rd.parkingplus.core.annotation.schedule.WpsScheduled;
import br.com.lorvidor.rd.parkingplus.core.api.PropertyChain;
import br.com.lorvidor.rd.parkingplus.core.api.PropertyKey;
import br.com.lorvidor.rd.parkingplus.core.api.PropertyKeyResolver;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.scheduling.support.PeriodicTrigger;

public final class GroupScheduleParser {

    private static final String PROPERTY_PREFIX = "scheduler.";

    /**
     * Gera a chave de "enable" global do agendador. Nao garantimos que a chave esteja
     * efetivamente na configuracao -- se for o caso, usaremos o default.
     *
     * @param resolver resolvedor de configuracao
     * @return a chave
     */
    public static PropertyKey<Boolean> checkGlobalEnable(PropertyKeyResolver resolver) {
        // Static, so it needs no group: the key is "scheduler.ativar" with default true.
        return resolver.resolve(PROPERTY_PREFIX + "ativar", true);
    }

    private final EnableWpsScheduling group;
    private final PropertyKeyResolver resolver;
    private final PropertyKey<Boolean> ativar;

    public GroupScheduleParser(PropertyKeyResolver resolver, EnableWpsScheduling group) {
        // group must not be null; the line after next also fails at once on a null resolver.
        this.group = Objects.requireNonNull(group);
        this.resolver = resolver;
        // Group switch key, e.g. group "g" gives "scheduler.g.ativar", default true.
        this.ativar = resolver.resolve(PROPERTY_PREFIX + group.groupName() + ".ativar", true);
    }

    public PropertyKey<Boolean> getAtivar() {
        return ativar;
    }

    public String name() {
        return this.group.groupName();
    }

    /**
     * Returns null for methods without WpsScheduled. A non-empty cron wins over fixedDelayMs. An
     * empty cron with only initialDelayMs gives a method called once after that delay; with
     * neither delay set, a method that never triggers.
     */
    public ScheduledMethod tryParseMethod(Method m) {
        // Nao e nosso.
        WpsScheduled annotation = AnnotationUtils.getAnnotation(m, WpsScheduled.class);
        if (annotation == null) {
            return null;
        }

        // Aliases opcionais de configuracao.
        ConfigAliases aliases = AnnotationUtils.getAnnotation(m, ConfigAliases.class);

        if (!annotation.cron().isEmpty()) {
            return new CronMethod(annotation, aliases);
        }

        // -1 marks a delay as unset, so either delay alone selects the delay variant.
        if (annotation.fixedDelayMs() != -1 || annotation.initialDelayMs() != -1) {
            return new DelayMethod(annotation, aliases);
        }

        return new DisabledMethod(annotation, aliases);
    }

    /**
     * Non-static inner class: it reads the outer group and resolver, and holds the enable handling
     * and affinity shared by all three variants.
     */
    private abstract class PropertyBasedMethod implements ScheduledMethod {

        protected final String root;
        private final int affinity;
        protected final PropertyChain<Boolean> ativar;

        private PropertyBasedMethod(WpsScheduled annotation, ConfigAliases aliases) {
            // For group "g" and configName "m" the root is "scheduler.g.m", and the enable key
            // below becomes "scheduler.g.m.ativar".
            this.root = PROPERTY_PREFIX + group.groupName() + "." + annotation.configName();
            this.affinity = annotation.affinity();

            this.ativar = new PropertyChain<>(resolver.resolve(this.root + ".ativar", annotation.enabled()));
            if (aliases != null && !aliases.enabled().isEmpty()) {
                // An alias key is used as written, without the scheduler prefix, and falls back to
                // the same annotation default.
                this.ativar.addAlias(resolver.resolve(aliases.enabled(), annotation.enabled()));
            }
        }

        protected abstract Trigger getTrigger();

        @Override
        public final Trigger getTriggerOrNull() {
            // getTrigger is only asked when ativar is true.
            return this.ativar.value() ? getTrigger() : null;
        }

        @Override
        public final int getAffinity() {
            return this.affinity;
        }
    }

    private final class CronMethod extends PropertyBasedMethod {
        private final PropertyChain<String> cron;
        private final Trigger trigger;

        private CronMethod(WpsScheduled annotation, ConfigAliases aliases) {
            super(annotation, aliases);

            // The cron expression sits at the root key itself, with no suffix, e.g.
            // "scheduler.g.m".
            this.cron = new PropertyChain<>(
                    resolver.resolve(this.root, annotation.cron())
            );

            if (aliases != null && !aliases.cron().isEmpty()) {
                this.cron.addAlias(resolver.resolve(aliases.cron(), annotation.cron()));
            }

            // CronTrigger parses the expression here, so an invalid cron from config or annotation
            // throws while tryParseMethod runs, and a later change to the key does not reach this
            // trigger.
            this.trigger = new CronTrigger(cron.value());
        }

        @Override
        protected Trigger getTrigger() {
            return this.trigger;
        }

        @Override
        public String describeKeys() {
            return ativar.getAliases() + ", " + cron.getAliases();
        }

        @Override
        public String describeTrigger() {
            return cron.value();
        }
    }

    private final class DelayMethod extends PropertyBasedMethod {

        private final PropertyChain<Long> initialDelay;
        private final PropertyChain<Long> fixedDelay;
        private final Trigger trigger;

        private DelayMethod(WpsScheduled annotation, ConfigAliases aliases) {
            super(annotation, aliases);
            // The default is the annotation value, which may be the -1 unset marker.
            this.initialDelay = new PropertyChain<>(
                    resolver.resolve(this.root + ".initialDelayMs", annotation.initialDelayMs())
            );

            if (aliases != null && !aliases.initialDelayMs().isEmpty()) {
                this.initialDelay.addAlias(resolver.resolve(aliases.initialDelayMs(), annotation.initialDelayMs()));
            }

            this.fixedDelay = new PropertyChain<>(
                    resolver.resolve(this.root + ".fixedDelayMs", annotation.fixedDelayMs())
            );

            if (aliases != null && !aliases.fixedDelayMs().isEmpty()) {
                this.fixedDelay.addAlias(resolver.resolve(aliases.fixedDelayMs(), annotation.fixedDelayMs()));
            }

            this.trigger = createPeriodicTrigger();
        }

        private Trigger createPeriodicTrigger() {
            // Only an initial delay: a single run after it, then no next execution.
            if (!this.fixedDelay.isPresent()) {
                final long delay = this.initialDelay.value();
                // Spring passes a null last scheduled time only before the first run, so this
                // yields now plus delay once and null afterwards, which ends the schedule; with
                // delay 5000 the method runs one time about five seconds after it is scheduled.
                return ctx -> ctx.lastScheduledExecutionTime() == null ? new Date(System.currentTimeMillis() + delay) : null;
            }
            // PeriodicTrigger defaults to fixed-delay mode: with fixedDelayMs 60000 and
            // initialDelayMs 10000, the first run comes after 10 s and each later run 60 s after
            // the previous one completes.
            PeriodicTrigger pt = new PeriodicTrigger(this.fixedDelay.value(), TimeUnit.MILLISECONDS);
            if (this.initialDelay.isPresent()) {
                pt.setInitialDelay(this.initialDelay.value());
            }
            return pt;
        }

        @Override
        protected Trigger getTrigger() {
            return this.trigger;
        }

        @Override
        public String describeKeys() {
            return ativar.getAliases() + ", " + fixedDelay.getAliases() + ", " + initialDelay.getAliases();
        }

        @Override
        public String describeTrigger() {
            // E.g. fixedDelay 60000 and initialDelay 10000 print "60000ms, [inicial: 10000ms]".
            return String.format("%dms, [inicial: %dms]", this.fixedDelay.value(), this.initialDelay.value());
        }
    }

    /**
     * Used when there is no cron and both delays are -1. getTriggerOrNull always returns null,
     * whatever ativar says.
     */
    private final class DisabledMethod extends PropertyBasedMethod {
        private DisabledMethod(WpsScheduled annotation, ConfigAliases aliases) {
            super(annotation, aliases);
        }

        @Override
        public String describeKeys() {
            // Unlike the other variants, only the ativar chain is described, through its toString.
            return ativar.toString();
        }

        @Override
        public String describeTrigger() {
            return "Never";
        }

        @Override
        protected Trigger getTrigger() {
            return null;
        }
    }
}
