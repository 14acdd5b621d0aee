/*
 * Holds an organ's numeric id and name, readable through getters only.
 */
package net.elnofen.communityclient.Bean;

public class OrganBean {
    private int id;
    private String organName;

    public int getId() {
        return id;
    }

    public String getOrganName() {
        return organName;
    }
}
