/*
 * Immutable money amount stored as a whole number of centavos, so equals and hashCode compare that
 * long exactly.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model;

import java.util.Objects;

public final class Currency {

    public final static Currency ZERO = new Currency(0);

    private final long centavos;

    public static Currency ofCentavos(long centavos) {
        return new Currency(centavos);
    }

    /**
     * Rounds half up through Math.round: 0.125 gives 13 centavos, and -0.125 gives -12.
     */
    public static Currency ofReais(double reais) {
        return new Currency(Math.round(reais * 100));
    }

    private Currency(long centavos) {
        this.centavos = centavos;
    }

    public long asCentavos() {
        return centavos;
    }

    public double asReais() {
        return (double) centavos / 100;
    }

    @Override
    public String toString() {
        // Formats with the default locale, so 1234 centavos may print as 12.34 or 12,34.
        return String.format("%.2f", asReais());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Currency currency = (Currency) o;
        return centavos == currency.centavos;
    }

    @Override
    public int hashCode() {
        return Objects.hash(centavos);
    }

}
