package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot;

import javax.validation.constraints.NotBlank;

/**
 * The client's web server that receives the snapshot uploads; Basic auth is sent only when a
 * username is given.
 */
public class WebServer {

    @NotBlank
    private String endpoint;
    private String username;
    private String password;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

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
        return "WebServer{" +
                "endpoint='" + endpoint + '\'' +
                ", username='" + username + '\'' +
                '}';
    }
}
