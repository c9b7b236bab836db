// Stand-in for the Matisse image picker, written for this app: told when the "original" box is
// ticked or cleared.
package com.zhihu.matisse.listener;

public interface OnCheckedListener {

    void onCheck(boolean isChecked);
}
