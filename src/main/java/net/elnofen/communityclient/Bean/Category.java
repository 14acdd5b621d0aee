/*
 * A category name with only a getter; nothing in this class sets it.
 */
package net.elnofen.communityclient.Bean;

public class Category {
    private String name;

    public String getName() {
        return name;
    }
}
