/*
 * Declares CartRefresh, an empty public class with no fields or methods.
 */
package net.elnofen.communityclient.shop.Bean;

public class CartRefresh {
}
