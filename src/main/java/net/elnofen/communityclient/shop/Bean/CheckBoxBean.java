/*
 * Pairs a list of CheckBox views with an int named choose. The constructor sets both, and plain
 * getters and setters expose them. The list is stored by reference, so the caller's later changes
 * to it show through.
 */
package net.elnofen.communityclient.shop.Bean;

import android.widget.CheckBox;

import java.util.List;

public class CheckBoxBean {
    List<CheckBox> cb_list;
    int choose;
    public CheckBoxBean(List<CheckBox> cb_list,int choose){
        this.cb_list=cb_list;
        this.choose=choose;
    }

    public List<CheckBox> getCb_list() {
        return cb_list;
    }

    public void setCb_list(List<CheckBox> cb_list) {
        this.cb_list = cb_list;
    }

    public int getChoose() {
        return choose;
    }

    public void setChoose(int choose) {
        this.choose = choose;
    }
}
