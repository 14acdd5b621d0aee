/*
 * Holds an order state number with only a getter.
 */
package net.elnofen.communityclient.Bean;

public class HsOrderBean {
    private int state;

    public int getState() {
        return state;
    }
}
