/*
 * Exit dialog that loads one native express ad into its container as soon as it is constructed and
 * offers three taps: end the process, dismiss, or remove the ad. Each constructor stores the
 * context, then init() inflates dialog_finsh, which sizes the window through DialogBottom, wires
 * the click listeners and calls refreshAd(). The ad SDK then calls back into this class as its
 * listener: onADLoaded takes the first ad, reports bidding, attaches video handling and renders it
 * into container. The nativeExpressADView field is shared by onADLoaded, the video-cached callback
 * and the close-ad tap.
 */
package com.jalvifen.mydrum.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvifen.mydrum.R;
import com.jalvifen.mydrum.dialog.toputil.DemoBiddingC2SUtils;
import com.jalvifen.mydrum.dialog.toputil.DemoUtil;
import com.jalvifen.mydrum.dialog.toputil.DownloadConfirmHelper;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class DialogFinsh extends DialogBottom implements NativeExpressAD.NativeExpressADListener, View.OnClickListener {
    TextView strtxfinsh;
    TextView restar;
    ViewGroup container;
    private NativeExpressAD nativeExpressAD;
    /**
     * With these defaults getMyADSize yields ADSize(FULL_WIDTH, AUTO_HEIGHT). The pixel values
     * apply only where a flag is cleared.
     */
    private int adWidth=0, adHeight=0;
    /**
     * isPreloadVideo starts false and is reset to false for non-video ads, so the preload paths in
     * onADLoaded and onVideoCached run only if it is set true.
     */
    private boolean isPreloadVideo, isAdAutoHeight = true;
    private boolean isAdFullWidth = true;
    private NativeExpressADView nativeExpressADView;
    ImageView closead;
    /**
     * Looks up the same R.id.txfinsh view as strtxfinsh.
     */
    TextView txfinsh;
    LinearLayout li_finsh;
    TextView txinfo;
    String types="ok";
    private Context contexts;
    public DialogFinsh(int mHeight, int mWidth, Context mContext) {
        super(mHeight, mWidth,mContext);
        // contexts must be set before init(), because refreshAd() builds the ad with it.
        this.contexts=mContext;
        init(mContext);

    }

    public DialogFinsh(int height, Context context) {
        super(height, context);
        this.contexts=context;
        // mContext here is the field the base constructor has just set from context.
        init(mContext);

    }


    public DialogFinsh(Context context) {
        this(WRAP_CONTENT, context);
    }

    protected void init(final Context mContext) {
        setContentView(R.layout.dialog_finsh);
        strtxfinsh = findViewById(R.id.txfinsh);
        restar = findViewById(R.id.restar);
        container = findViewById(R.id.container);
        closead = findViewById(R.id.closead);
        txfinsh = findViewById(R.id.txfinsh);
        strtxfinsh.setOnClickListener(this);
        restar.setOnClickListener(this);
        closead.setOnClickListener(this);
        refreshAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    private void refreshAd() {
        try {
            if (!TextUtils.isEmpty("")) {
                nativeExpressAD = new NativeExpressAD(contexts,getMyADSize(),
                        "1311950748179873",this,
                        "");
            } else {
                nativeExpressAD = new NativeExpressAD(contexts,getMyADSize(),
                        "1311950748179873",this);
            }
            // Requests a single ad, which is why onADLoaded reads only the first list entry.
            nativeExpressAD.loadAD(1, DemoUtil.getLoadAdParams("native_express"));
        } catch (NumberFormatException e) {
        }
    }

    private String getMinVideoDuration() {
        return "minVideoDuration";
    }

    private String getMaxVideoDuration() {

        return "maxVideoDuration";
    }

    /**
     * Example: with isAdFullWidth cleared and adWidth 300, and isAdAutoHeight still set, the size
     * is ADSize(300, AUTO_HEIGHT).
     */
    private ADSize getMyADSize() {
        int width;
        int height;
        width = isAdFullWidth ? ADSize.FULL_WIDTH : adWidth;
        height = isAdAutoHeight ? ADSize.AUTO_HEIGHT : adHeight;
        return new ADSize(width, height);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // System.exit(0) ends the whole process right after the dismiss, so no further lifecycle
        // callbacks of the hosting activity run.
        if (id == R.id.txfinsh) {
                Activity activity = (Activity) mContext;
                dismiss();
                System.exit(0);
        } else if (id == R.id.restar) {
                dismiss();
        } else if (id == R.id.closead) {//关掉广告
                // Emptying container hides the ad and destroy() releases it; refreshAd() is called
                // only from init(), so no new ad is requested afterwards.
                if (container != null) {
                    container.removeAllViews();
                }
                if (nativeExpressADView != null) {
                    nativeExpressADView.destroy();
                }
        }
    }

    /**
     * Height comes from DisplayUtil.dip2px(context, 240). Width is WRAP_CONTENT through the
     * height-only base constructor.
     */
    public static DialogFinsh get240BottomCheckOptionsDialog(Context context, DialogBottom.SelectOptionListener listener) {
        // Height is 240 dp converted to pixels; the listener is stored on the base class and not
        // invoked by this dialog.
        int height = DisplayUtil.dip2px(context, 240);
        DialogFinsh dialog = new DialogFinsh(height, context);

        dialog.setSelectOptionListener(listener);
        return dialog;
    }

    public static DialogFinsh get240BottomCheckOptionsDialog(Context context, String[] options, DialogBottom.SelectOptionListener listener) {
        return get240BottomCheckOptionsDialog(context, listener);
    }

    /**
     * Only onVideoCached does work; the other video callbacks are empty.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onVideoCached(NativeExpressADView view) {
            // Renders the field set in onADLoaded rather than the callback argument, after
            // clearing container so the ad appears once.
            if (isPreloadVideo) {
                if (nativeExpressADView == null) {
                    return;
                }
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                container.addView(nativeExpressADView);
                nativeExpressADView.render();
            }
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long videoDuration) {
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError error) {
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
        }
    };

    @Override
    public void onNoAD(AdError adError) {
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // Makes container visible and empties it so each load shows exactly one ad; an empty list
        // would throw at list.get(0).
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // 拿到广告并渲染
        nativeExpressADView = list.get(0);
        nativeExpressADView.setNegativeFeedbackListener(new NegativeFeedbackListener() {
            @Override
            public void onComplainSuccess() {

            }

        });
        reportBiddingResult(nativeExpressADView);
        // 是否使用自定义弹窗进行下载确认
        if (DownloadConfirmHelper.USE_CUSTOM_DIALOG) {
            nativeExpressADView.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
        }
        // Video ads get the media listener and start preloading only when isPreloadVideo is set;
        // other ads clear isPreloadVideo. Either way, the ad is added and rendered right away
        // below.
        if (nativeExpressADView.getBoundData().getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            nativeExpressADView.setMediaListener(mediaListener);
            if (isPreloadVideo) {
                nativeExpressADView.preloadVideo();
            }
        } else {
            isPreloadVideo = false;
        }
        container.addView(nativeExpressADView);
        nativeExpressADView.render();

    }



    /**
     * Reports the bidding win or loss through DemoBiddingC2SUtils, then sets a fixed bid eCPM of
     * 300 only when DemoUtil.isNeedSetBidECPM() says so.
     */
    private void reportBiddingResult(NativeExpressADView nativeExpressADView) {
        DemoBiddingC2SUtils.reportBiddingWinLoss(nativeExpressADView);
        if (DemoUtil.isNeedSetBidECPM()) {
            nativeExpressADView.setBidECPM(300);
        }
    }
    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }
    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
    }

    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
    }

    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }
}
