/*
 * Declares no methods, so implementing it adds no callbacks.
 */
package net.elnofen.communityclient.shop.adapter;

public interface OnCartGoodListener {
}
