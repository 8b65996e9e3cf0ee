/*
 * Holds a camera's apelido, tipo and uuid as mutable fields. The NotBlank and NotNull constraints
 * are enforced only when a validator checks the object, for example through @Valid.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.enums.TipoLpr;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class Camera {

    @NotBlank
    private String apelido;

    @NotNull
    private TipoLpr tipo;

    /**
     * Kept as a String, so any non-blank text passes; nothing here checks that it is in UUID
     * format.
     */
    @NotBlank
    private String uuid;

    public String getApelido() {
        return apelido;
    }

    public void setApelido(String apelido) {
        this.apelido = apelido;
    }

    public TipoLpr getTipo() {
        return tipo;
    }

    public void setTipo(TipoLpr tipo) {
        this.tipo = tipo;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "Camera{" + "apelido='" + apelido + '\'' + ", tipo=" + tipo + ", uuid='" + uuid + '\'' + '}';
    }

}
