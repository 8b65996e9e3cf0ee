/*
 * Draws random ints from a half-open range, using either a shared Random or one the caller passes.
 */
package br.com.lorvidor.rd.parkingplus.core.utils;

import java.security.InvalidParameterException;
import java.util.Random;

public class RandomUtils {

    public static final Random random = new Random();

    // similar ao kotlin.random.Random.Default.nextInt(int, int)
    public static int nextInt(int min, int max) {
        // max is exclusive here too.
        return nextInt(random, min, max);
    }

    // similar ao kotlin.random.Random.nextInt(int, int)
    public static int nextInt(Random random, int min, int exclusiveMax) {
        // Equal bounds are allowed and return min.
        if (min > exclusiveMax) {
            throw new InvalidParameterException("[min:" + min + "] deve ser menor que [max:" + exclusiveMax + "]!");
        }
        // Scales nextDouble's [0, 1) onto [min, exclusiveMax); with min 3 and max 7 this gives 3
        // through 6.
        return (int) Math.floor(random.nextDouble() * (exclusiveMax - min) + min);
    }

}
