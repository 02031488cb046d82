/*
 * Holds the details for one registration: username, password, vehicle number, imea, client code,
 * URL and a driver name. Every field is mutable through its setter.
 */
package com.obnovo.model;

public class RegistrationModel {
    public RegistrationModel(String username, String password, String vechileno, String imea, String clientcode, String URL) {
        this.username = username;
        this.password = password;
        // The driver name starts as a copy of the username; setDrivername can later make the two
        // differ.
        this.drivername = username;
        this.vechileno = vechileno;
        this.imea = imea;
        this.clientcode = clientcode;
        this.URL = URL;
    }

    /**
     * Every field is a plain String kept exactly as given, with no validation or trimming,
     * including the password.
     */
    private String username, password, drivername, vechileno, imea, clientcode, URL;

    public String getClientcode() {
        return clientcode;
    }

    public void setClientcode(String clientcode) {
        this.clientcode = clientcode;
    }

    public String getDrivername() {
        return drivername;
    }

    public void setDrivername(String drivername) {
        this.drivername = drivername;
    }

    public String getImea() {
        return imea;
    }

    public void setImea(String imea) {
        this.imea = imea;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getVechileno() {
        return vechileno;
    }

    public void setVechileno(String vechileno) {
        this.vechileno = vechileno;
    }

}
