/*
 * Holds one named entry and whether it is checked; the constructor sets both, and the setters
 * change them later, with no other logic.
 */
package com.dalnenex.app.obj;

public class MenuArrestChild {
    private String nameChild;
    private boolean isCheck;

    public MenuArrestChild(String nameChild, boolean isCheck) {
        this.nameChild = nameChild;
        this.isCheck = isCheck;
    }

    public String getNameChild() {
        return nameChild;
    }

    public void setNameChild(String nameChild) {
        this.nameChild = nameChild;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
