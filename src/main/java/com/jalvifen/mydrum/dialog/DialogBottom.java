/*
 * Base dialog using the MyDialogStyleBottom theme. It stores a requested width and height and
 * applies them, with centered gravity, to the window each time a subclass calls setContentView.
 * Subclasses must call setContentView only after the base constructor has stored the size, which
 * holds when they call it from their own constructors. The option listener is stored here but not
 * called by this class.
 */
package com.jalvifen.mydrum.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalvifen.mydrum.R;

public abstract class DialogBottom extends Dialog {
    /**
     * Same value as the platform's LayoutParams.WRAP_CONTENT, so it can be assigned directly to
     * window width or height.
     */
    public final static int WRAP_CONTENT = -2;
    int mHeight;
    int mWidth;
    protected Context mContext;
    SelectOptionListener listner;

    public DialogBottom(Context context) {
        this(WRAP_CONTENT, context);
    }

    /**
     * The window width is WRAP_CONTENT here.
     */
    public DialogBottom(int height, Context context) {
        super(context, R.style.MyDialogStyleBottom);
        mContext = context;
        mHeight = height;
        mWidth = WRAP_CONTENT;
    }

    public DialogBottom(int height, int width, Context context) {
        super(context, R.style.MyDialogStyleBottom);

        mContext = context;
        mHeight = height;
        mWidth = width;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setWindow();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setWindow();
    }

    private void setWindow() {
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = mWidth;
        lp.height = mHeight;
        lp.gravity = Gravity.CENTER;
        w.setAttributes(lp);
    }

    public void setSelectOptionListener(SelectOptionListener listner) {
        this.listner = listner;
    }

    public interface SelectOptionListener {
        void onSelect(int position, String data);
    }
}
