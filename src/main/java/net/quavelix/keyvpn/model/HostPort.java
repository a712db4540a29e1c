/*
 * Immutable pair of a display name and a drawable resource id for a flag, set once in the
 * constructor and read through two getters.
 */
package net.quavelix.keyvpn.model;

/**
 * A region as the dashboard shows it
 */
public class HostPort {

    private final String name;
    private final int flagRes;

    public HostPort(String name, int flagRes) {
        this.name = name;
        this.flagRes = flagRes;
    }

    public String getName() {
        return name;
    }

    public int getFlagRes() {
        return flagRes;
    }
}
