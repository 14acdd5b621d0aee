package net.elnofen.communityclient.adapter;

/**
 * Callback reporting a position together with a checked flag.
 */
public interface OnchooseListener {
    void onChoose(int position,boolean isChecked);
}
