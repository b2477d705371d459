/*
 * Stand-in for com.hjq.bar.TitleBar (not served): a bar with a back arrow on the left, the title
 * (android:title, or set) in the middle and an empty right part, each handing its clicks to the
 * OnTitleBarListener.
 */
package com.hjq.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TitleBar extends FrameLayout {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final TextView titleView;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView leftView = addPart("\u2190", Gravity.START | Gravity.CENTER_VERTICAL);
        titleView = addPart(null, Gravity.CENTER);
        // Clicks on this part still reach onRightClick, but in this stub it never shows text or an
        // icon, unlike the TitleBar library, where a right title or icon can be set from layout
        // attributes or from code.
        TextView rightView = addPart(null, Gravity.END | Gravity.CENTER_VERTICAL);
        leftView.setOnClickListener(v -> { if (listener != null) listener.onLeftClick(v); });
        titleView.setOnClickListener(v -> { if (listener != null) listener.onTitleClick(v); });
        rightView.setOnClickListener(v -> { if (listener != null) listener.onRightClick(v); });
        int title = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID, "title", 0);
        if (title != 0) setTitle(title);
    }

    private TextView addPart(CharSequence text, int gravity) {
        TextView view = new TextView(getContext());
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(18);
        view.setText(text);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int id) {
        titleView.setText(id);
    }
}
