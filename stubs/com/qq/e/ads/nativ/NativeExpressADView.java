// Stand-in for the GDT ad SDK (com.qq.e), not the real SDK.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.pi.AdData;

/**
 * A plain, non-video ad view showing the text "广告".
 */
public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        TextView label = new TextView(context);
        label.setText("广告");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * render reports success at once, and getBoundData always reports the image-and-text pattern;
     * the real SDK can call onRenderFail and can serve video ads.
     */
    public void render() {
        listener.onRenderSuccess(this);
    }

    public void setNegativeFeedbackListener(NegativeFeedbackListener listener) {
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    public AdData getBoundData() {
        return new AdData() {
            @Override
            public int getAdPatternType() {
                return AdPatternType.NATIVE_2IMAGE_2TEXT;
            }
        };
    }

    public void setMediaListener(NativeExpressMediaListener listener) {
    }

    public void preloadVideo() {
    }

    public void setBidECPM(int price) {
    }

    public void destroy() {
    }
}
