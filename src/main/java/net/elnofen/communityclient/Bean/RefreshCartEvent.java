/*
 * An immutable message about a cart change: a list position, a count and a price as float, all set
 * in the constructor.
 */
package net.elnofen.communityclient.Bean;

public class RefreshCartEvent {
    private int position;
    private int count;
    private float price;

    public RefreshCartEvent(int position, int count, float price) {
        this.position = position;
        this.count = count;
        this.price = price;
    }

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return count;
    }

    public float getPrice() {
        return price;
    }
}
