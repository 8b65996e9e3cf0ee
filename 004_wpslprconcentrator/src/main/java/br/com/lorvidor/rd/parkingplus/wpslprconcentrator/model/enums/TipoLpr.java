/*
 * Lists the three camera kinds the program knows, each paired with a display label that
 * getDescricao returns.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.enums;

public enum TipoLpr {
    HARPIA("Harpia"),
    HARPIA_TCP("Harpia TCP"),
    PUMATRONIX_CR("Pumatronix");

    String descricao;

    TipoLpr(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }
}
