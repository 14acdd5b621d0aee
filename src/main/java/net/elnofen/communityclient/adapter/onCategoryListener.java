package net.elnofen.communityclient.adapter;

import java.util.List;

import net.elnofen.communityclient.Bean.Category;

/**
 * Hands a new category list to the view that shows it.
 */
public interface onCategoryListener {
    void onchange(List<Category> list);
}
