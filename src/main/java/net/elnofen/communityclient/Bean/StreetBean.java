/*
 * Holds a street entry's id and town name, with getters only.
 */
package net.elnofen.communityclient.Bean;

public class StreetBean {
    private String id;
    private String town;

    public String getId() {
        return id;
    }

    public String getTown() {
        return town;
    }
}
