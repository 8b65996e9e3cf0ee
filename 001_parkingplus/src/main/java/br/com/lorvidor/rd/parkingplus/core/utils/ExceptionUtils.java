package br.com.lorvidor.rd.parkingplus.core.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Classe de auxílio para exceções.
 */
public class ExceptionUtils {

    private ExceptionUtils() {

    }

    /**
     * Se uma determinada condição é atendida para um throwable ou alguma de suas "causas" (via {@link Throwable#getCause()}).
     * Ex:
     * <pre>
     * Throwable t = ...;
     *
     * if (ExceptionUtils.itOrAnyCause(t, ExceptionUtils.instanceOf(UpdateConflict.class))
     *     System.out.println("UpdateConflict");
     * </pre>
     *
     * @param t
     *          throwable a ser verificado. Se null, false é retornado.
     * @param condition
     *          condição para ser verificada.
     * @return true se a condição foi atendida pelo throwable ou por alguma de suas causas.
     */
    public static boolean itOrAnyCause(Throwable t, Predicate<? super Throwable> condition) {
        // Evita laço infinito caso existam causas repetidas (ciclos)
        Set<Throwable> seen = new HashSet<>();

        // seen.add returns false when a throwable repeats, which ends a cycle in the cause chain.
        // A null t returns false.
        for (Throwable it = t; it != null && seen.add(it); it = it.getCause()) {
            if (condition.accept(it))
                return true;
        }

        return false;
    }

    /**
     * Cria uma instância de um predicado do tipo instanceof, que aceita objetos
     * não nulos atribuíveis à classe informada.
     *
     * @param clazz
     *          classe.
     * @return instância de um predicado do tipo instanceOf.
     */
    public static Predicate<Object> instanceOf(Class<?> clazz) {
        return new InstanceOfPredicate(clazz);
    }

    public static String formatExceptionStacktrace(final Throwable ex) {
        try {
            // Closing a StringWriter declares IOException but does nothing. The catch exists only
            // to meet the checked-exception rule.
            try (StringWriter sw = new StringWriter()) {
                try (PrintWriter pw = new PrintWriter(sw, true)) {
                    ex.printStackTrace(pw);
                }
                return sw.getBuffer().toString();
            }
        } catch (IOException e) {
            // Não é possivel acontecer.
            throw new RuntimeException(e);
        }
    }

    public interface Predicate<T> {
        boolean accept(T object);
    }

    private static final class InstanceOfPredicate implements Predicate<Object> {
        private final Class<?> clazz;

        private InstanceOfPredicate(Class<?> clazz) {
            // A null class is rejected when the predicate is created, not on each call.
            this.clazz = Objects.requireNonNull(clazz);
        }

        @Override
        public boolean accept(Object object) {
            // null never matches. Subclasses of clazz do match.
            return object != null && clazz.isAssignableFrom(object.getClass());
        }

    }

}
