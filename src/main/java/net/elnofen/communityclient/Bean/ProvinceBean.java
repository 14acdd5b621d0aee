/*
 * Holds a province's id and name, both as text, with getters only.
 */
package net.elnofen.communityclient.Bean;

public class ProvinceBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
