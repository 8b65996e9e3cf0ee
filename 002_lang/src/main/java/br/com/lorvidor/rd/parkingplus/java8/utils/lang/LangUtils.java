package br.com.lorvidor.rd.parkingplus.java8.utils.lang;

/**
 * Small language helpers.
 */
public final class LangUtils {

    private LangUtils() {
    }

    /**
     * @param values The candidates, in order.
     * @return The first non-null value, or null when all are null.
     */
    @SafeVarargs
    public static <T> T coalesce(T... values) {
        for (T value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * @param name The name of the system property and of the environment variable.
     * @param dflt The value when neither is set.
     * @return The system property, else the environment variable, else the default.
     */
    public static String lookupPropertyOrEnvironment(String name, String dflt) {
        return coalesce(System.getProperty(name), System.getenv(name), dflt);
    }

}

/* EOF */
