package net.elnofen.communityclient.adapter;

import org.json.JSONObject;

/**
 * Implemented by the store screen; gives its fragments the store's JSON.
 */
public interface StoreContent {
    JSONObject getStore();
}
