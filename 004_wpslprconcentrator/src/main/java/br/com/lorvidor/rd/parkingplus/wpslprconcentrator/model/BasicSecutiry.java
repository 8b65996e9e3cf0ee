/*
 * A Jackson-bound username and password pair; both are @NotNull, so Bean Validation rejects an
 * instance missing either one whenever validation reaches it.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotNull;

public class BasicSecutiry {

    @JsonProperty("username")
    @NotNull
    private String username;

    @JsonProperty("password")
    @NotNull
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Leaves the password out, so logging an instance never writes it.
     */
    @Override
    public String toString() {
        return "BasicSecutiry{" + "username='" + username + '\'' + '}';
    }

}
