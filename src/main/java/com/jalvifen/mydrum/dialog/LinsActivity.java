/*
 * Full-screen page that shows a bundled asset file in a WebView, with a progress bar shown while a
 * page loads and a back control that closes the activity. onCreate sets window flags, inflates
 * activity_lins, wires the back control and looks up the progress bar and WebView, then LoadUrl()
 * starts the load and configures the view. The two inner clients reach the activity's progressbar
 * field, so it must be assigned before any page callback arrives.
 */
package com.jalvifen.mydrum.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvifen.mydrum.R;

public class LinsActivity extends AppCompatActivity {
    WebView webView;

    RelativeLayout back;
    String url= "file:///android_asset/aa";
    ProgressBar progressbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A window feature must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //状态栏透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //底部透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_lins);
        iniui();
        progressbar=findViewById(R.id.progressbar);
        webView=findViewById(R.id.webview);
        LoadUrl();



    }



    public void LoadUrl() {
        webView.loadUrl(url);//加载本地页面
        //管理浏览器中发生的各种事件
        webView.setWebChromeClient(new HMWebChromeClient());
        //管理浏览器中发生的各种事件
        webView.setWebViewClient(new HMWebViewClient());

        // An initial scale of 1 percent starts the page at the smallest zoom the WebView allows.
        webView.setInitialScale(1);

        webView.getSettings().setAllowFileAccess(true); // 设置允许访问文件数据
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // The later setPluginState call wins, leaving ON_DEMAND.
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        //兼容https和http
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reloads the page on every pause, so on return the page starts over from its initial
        // state.
        webView.reload();
    }



    private void iniui() {
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private class HMWebViewClient extends WebViewClient {

        /**
         * 开始加载网页时要做的工作
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            progressbar.setVisibility(View.VISIBLE);

        }

        /**
         * 加载完成网页时要做的工作
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // INVISIBLE keeps the bar's layout space, so the page does not shift when loading
            // ends.
            progressbar.setVisibility(View.INVISIBLE);
        }

    }

    private class HMWebChromeClient extends WebChromeClient {

        /**
         * 进度条
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only calls super; the bar is toggled by the page start and finish callbacks, not by
            // newProgress.
            super.onProgressChanged(view, newProgress);

        }
    }

}
