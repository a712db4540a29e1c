package net.quavelix.keyvpn.model;

/**
 * A region as the dashboard shows it
 */
public class HostPort {

    // the name shown
    private final String host;
    // the flag's drawable id
    private final int port;

    public HostPort(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
