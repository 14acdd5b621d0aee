/*
 * Callback carrying a touched tag and whether to show a background color.
 */
package net.elnofen.communityclient.view;

public interface SideBarTouchListener {

    void onTouch(String tag, boolean showBgColor);

}
