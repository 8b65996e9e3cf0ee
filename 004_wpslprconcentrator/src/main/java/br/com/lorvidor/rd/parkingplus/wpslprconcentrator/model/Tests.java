/*
 * Single-string JSON model. Its annotated constructor binds the "test" key, and getTeste and
 * setTeste read and write that same field.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Tests {
    
    @JsonProperty(value = "test")
    private String test;

    public Tests(@JsonProperty(value = "test", required = true) String teste) {
        this.test = teste;
    }
    

    public String getTeste() {
        return test;
    }

    public void setTeste(String teste) {
        this.test = teste;
    }
    
    
    
    
    
}
