/*
 * Consent dialog that inflates dialog_finshys and turns each of its four taps into a string event
 * on the default EventBus, leaving the handling to whoever subscribes. Only the agree tap also
 * writes the first_open and first_open2 flags and dismisses the dialog; the other three taps leave
 * it showing.
 */
package com.jalvifen.mydrum.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvifen.mydrum.R;

import org.greenrobot.eventbus.EventBus;

public class DialogFinshys extends DialogBottom implements View.OnClickListener {
    TextView txfinsh;
    TextView txfinsh2;
    TextView container;
    TextView yisi;
    public DialogFinshys(Context context) {
        this(WRAP_CONTENT, context);
    }

    public DialogFinshys(int height, Context context) {
        super(height, context);
        // init() runs after super, so the stored size is in place when setContentView sizes the
        // window.
        init(mContext);
    }

    public DialogFinshys(int mHeight, int mWidth, Context context) {
        super(mHeight, mWidth, context);
        init(mContext);
    }

    protected void init(final Context mContext) {
        setContentView(R.layout.dialog_finshys);
       txfinsh=findViewById(R.id.txfinsh);
       txfinsh2=findViewById(R.id.txfinsh2);
        container=findViewById(R.id.container);
        yisi=findViewById(R.id.yisi);
        txfinsh.setOnClickListener(this);
        txfinsh2.setOnClickListener(this);
        container.setOnClickListener(this);
        yisi.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    /**
     * Builds a dialog 240 dp tall with width WRAP_CONTENT and stores the listener on the base
     * class.
     */
    public static DialogFinshys get240BottomCheckOptionsDialog(Context context, DialogBottom.SelectOptionListener listener) {
        int height = DisplayUtil.dip2px(context, 240);
        DialogFinshys dialog = new DialogFinshys(height, context);

        dialog.setSelectOptionListener(listener);
        return dialog;
    }

    public static DialogFinshys get240BottomCheckOptionsDialog(Context context, String[] options, DialogBottom.SelectOptionListener listener) {
        return get240BottomCheckOptionsDialog(context, listener);
    }
    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Makes the same flag writes and STAR post as the agree link in StartActivity, so either
        // screen marks the first run as done.
        if (id == R.id.txfinsh) {
                //第一次打开
                SharedPreferencesUtil.putBoolean(getContext(), "first_open", false);
                SharedPreferencesUtil.putBoolean(getContext(), "first_open2", true);
                EventBus.getDefault().post("STAR");
                this.dismiss();
        } else if (id == R.id.txfinsh2) {
EventBus.getDefault().post("FINSH");
        } else if (id == R.id.container) {
                // "01" and "02" equal Constant.MESSG and Constant.YISI; FINSH and STAR equal the
                // constants of the same name.
                EventBus.getDefault().post("01");
        } else if (id == R.id.yisi) {
            EventBus.getDefault().post("02");
        }
    }
}
