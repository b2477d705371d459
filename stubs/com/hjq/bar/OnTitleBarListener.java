/*
 * Stand-in for com.hjq.bar.OnTitleBarListener (the TitleBar library is not served): the clicks of
 * the bar's three parts.
 */
package com.hjq.bar;

import android.view.View;

public interface OnTitleBarListener {

    void onLeftClick(View view);

    void onTitleClick(View view);

    void onRightClick(View view);
}
