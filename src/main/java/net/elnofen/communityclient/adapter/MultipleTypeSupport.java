/*
 * Maps each item to the layout resource id used to display it.
 */
package net.elnofen.communityclient.adapter;

public interface MultipleTypeSupport<T> {
    int getLayoutId(T item);
}
