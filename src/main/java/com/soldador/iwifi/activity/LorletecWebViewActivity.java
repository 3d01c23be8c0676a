/*
 * Hosts a WebView page whose source and chrome come from a serializable WebViewParametersConfig
 * passed in the launching intent's extras. initComponents reads the config and merchant name,
 * calls finish when neither a network URL nor local paths are given, and sets up the bottom bar,
 * close button and history buttons. loadData then configures the WebView, its clients and the
 * start URL, relying on the views initComponents found. Navigation stays inside the WebView except
 * tel: links and downloads, which go to other apps through ACTION_VIEW intents, and the lifecycle
 * overrides pause, resume and destroy the WebView along with the activity.
 */
package com.soldador.iwifi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.lorletec.android.lib.utils.StringUtils;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.util.ToastUtil;

import java.io.File;
import java.io.Serializable;

public class LorletecWebViewActivity extends LorletecBaseActivity {

    private static final String TAG = "LianWanWebView";

    /**
     * intent name
     */
    public static final String INTENT_KEY_WEBVIEW_MERCHANT_NAME = "INTENT_KEY_WEBVIEW_MERCHANT_NAME";

    /**
     * 连网界面：WebView中的参数配置文件
     */
    public static final String INTENT_KEY_WEBVIEW_PARAMETERS_CONFIG = "INTENT_KEY_WEBVIEW_PARAMETERS_CONFIG";

    /**
     * Assigned in initComponents from R.id.webview_wifi_portal and then used by loadData, the
     * back-key handler and the lifecycle overrides.
     */
    WebView mWebview = null;
    ImageButton img_prev, img_next;
    private ImageButton img_freshen;
    private String merchantName = null;

    private WebViewParametersConfig mWebViewParametersConfig;
    private String mWifiPortalUrl = null; //网页地址
    private String localHtmlBasePath = null; //网页HTML基本路径
    private String localHtmlIndexRelativePath = null; //索引文件相对路径

    private boolean showBottomBar;
    private boolean showTitleBar;
    private boolean setCookie; //是否设置Cookie
    private boolean useUserId;//是否使用userId
    private boolean useUseroken;//是否使用userToKen

    /**
     * Shared by the three history buttons and dispatched on the view id; refresh shows a toast
     * before reloading the current page.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_prev:
                    mWebview.goBack();
                    break;
                case R.id.img_next:
                    mWebview.goForward();
                    break;
                case R.id.img_freshen:
                    ToastUtil.showToastText(LorletecWebViewActivity.this, "刷新中...");
                    mWebview.reload();
                    break;
            }
        }
    };


    @Override
    protected int getTitleBarId() {
        return -1;
    }

    @Override
    protected void loadData() {
        // Enables JavaScript, script-opened windows, high render priority and plugins before any
        // page is loaded, so the first page already runs with them.
        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setPluginState(WebSettings.PluginState.ON);
        mWebview.setDownloadListener(new MyWebViewDownLoadListener());
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the app handled the navigation: tel: links go
                // to whichever app handles ACTION_VIEW for them, any other URL is loaded in this
                // same view, and a null URL is dropped.
                if (url != null) {
                    if (url.startsWith("tel:")) {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(mIntent);
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the progress dialog and sets the back and forward buttons from the WebView
                // history, which initComponents starts disabled.
                dismissProgressDialog();//加载完成，隐藏
                img_prev.setEnabled(view.canGoBack());
                img_next.setEnabled(view.canGoForward());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Dismisses the progress dialog on a load error as well, so it does not stay up
                // after a failure.
                dismissProgressDialog();
            }
        });

        mWebview.setWebChromeClient(new WebChromeClient() {

            // Page titles and load progress reported by the page are ignored here.
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            // Deferring to the superclass lets the WebView show its own alert dialog and answer
            // the page.
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // The default handling lets the WebView show its own alert dialog and answer
                // the page.
                return super.onJsAlert(view, url, message, result);

            }

            // 扩展浏览器上传文件
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                // Confirms are handled the same way: the WebView shows its own dialog and
                // answers the page.
                return super.onJsConfirm(view, url, message, result);
            }
        });

        if (StringUtils.isNotEmpty(mWifiPortalUrl)) {//网络地址
            if(!URLUtil.isNetworkUrl(mWifiPortalUrl)){//如果不是网络地址 则补上http前缀
                mWifiPortalUrl = "http://" + mWifiPortalUrl;
            }
        } else {
            if (localHtmlBasePath != null) {
                if (!localHtmlBasePath.startsWith("file:///")) {//如果地址不符合本地文件规范 则修改
                    localHtmlBasePath = "file:///" + localHtmlBasePath;
                }
            }
            mWebview.loadDataWithBaseURL(localHtmlBasePath, localHtmlIndexRelativePath, "text/html", "utf-8", null);
            mWifiPortalUrl = localHtmlBasePath + File.separator + localHtmlIndexRelativePath;
        }
        mWebview.loadUrl(mWifiPortalUrl);

        //历史记录前进后退
        img_next.setOnClickListener(clickListener);
        // The history and refresh buttons get their listener only after the WebView and its
        // clients are set up.
        img_prev.setOnClickListener(clickListener);
        img_freshen.setOnClickListener(clickListener);

    }


    @Override
    protected void finalizeBeforeDestroy() {
        super.finalizeBeforeDestroy();

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected String getActivityTitle() {
        // Falls back to 商户信息 when the intent gave no merchant name or an empty one.
        return TextUtils.isEmpty(merchantName) ? "商户信息" : merchantName;
    }


    /**
     * 监听设备返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the WebView history first; the default key handling runs only when
        // there is no page to go back to or another key was pressed.
        boolean consumed = false;

        if ((KeyEvent.KEYCODE_BACK == keyCode) && mWebview.canGoBack()) {
            mWebview.goBack();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    protected void initComponents() {

        Bundle bundle = super.getIntent().getExtras();
        // The launching intent must carry extras and a WebViewParametersConfig under
        // INTENT_KEY_WEBVIEW_PARAMETERS_CONFIG; the merchant name may be missing and is read
        // before setTitleControlsInfo runs.
        merchantName = bundle.getString(INTENT_KEY_WEBVIEW_MERCHANT_NAME);
        //设置merchantName
        setTitleControlsInfo();

        mWebViewParametersConfig = (WebViewParametersConfig) bundle.getSerializable(INTENT_KEY_WEBVIEW_PARAMETERS_CONFIG);

        // The three source values are copied into fields so loadData can rewrite them without
        // touching the config object.
        mWifiPortalUrl = mWebViewParametersConfig.getUrl(); //网页地址
        localHtmlBasePath = mWebViewParametersConfig.getLocalBasePath(); //网页HTML基本路径
        localHtmlIndexRelativePath = mWebViewParametersConfig.getLocalIndexHtmlPath(); //索引文件相对路径

        // Read straight from the nested class's private field, which Java allows from the
        // enclosing class.
        boolean showBottomCloseBtn = mWebViewParametersConfig.showBottomCloseBtn;

        useUserId = mWebViewParametersConfig.isUseUserId();//是否使用userId
        useUseroken = mWebViewParametersConfig.isUseUserTokean();//是否使用
        setCookie = mWebViewParametersConfig.isSetCookie();//是否带Cookie
        showBottomBar = mWebViewParametersConfig.isShowBottomBar();//是否显示底部工具栏
        showTitleBar = mWebViewParametersConfig.isShowTitleBar(); //是否显示上面的TitleBar

        // With no network URL and neither local path there is nothing to load, so a toast explains
        // it and finish() is called.
        if (StringUtils.isEmpty(mWifiPortalUrl) && StringUtils.isEmpty(localHtmlBasePath) && StringUtils.isEmpty(localHtmlIndexRelativePath)) {
            ToastUtil.showToastText(this, "链接地址错误！");
            finish();
        }
        mWebview = (WebView) findViewById(R.id.webview_wifi_portal);
        WebSettings settings = mWebview.getSettings();
        // Local content is read without cache and the existing cache is cleared, so changed local
        // files are loaded again instead of served from cache.
        if (!StringUtils.isNotEmpty(mWifiPortalUrl)) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebview.clearCache(true);
        }


        View linear_bottomBar = findViewById(R.id.relative_bottom);
        if (showBottomBar) {
            linear_bottomBar.setVisibility(View.VISIBLE);
            // The bar appears with a fixed dark background only when the config asks for it;
            // otherwise it is GONE and takes no layout space.
            linear_bottomBar.setBackgroundColor(Color.parseColor("#242C33")); //设置背景颜色
        } else {
            linear_bottomBar.setVisibility(View.GONE);
        }

        final View tv_closeWebView = findViewById(R.id.closeWebView); //关闭WebView按钮
        // The close button only finishes the activity.
        if (showBottomCloseBtn) {
            tv_closeWebView.setVisibility(View.VISIBLE);
            tv_closeWebView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            tv_closeWebView.setVisibility(View.GONE);
        }

        img_prev = (ImageButton) findViewById(R.id.img_prev);
        img_next = (ImageButton) findViewById(R.id.img_next);
        img_freshen = (ImageButton) findViewById(R.id.img_freshen);
        // Both history buttons start disabled until onPageFinished finds history in that
        // direction.
        img_prev.setEnabled(false);
        img_next.setEnabled(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mWebview != null) {
            // Keeps the WebView's own pause state in step with the activity's.
            mWebview.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebview != null) {
            mWebview.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebview != null) {
            // Destroys the WebView first, then lets the base class complete its own teardown.
            mWebview.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }


    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not handled in the app: the URL goes to an ACTION_VIEW intent, and
            // user agent, disposition, MIME type and length are ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }


    /**
     * Built with the setters or one of the static factories below and put into the launching
     * intent under INTENT_KEY_WEBVIEW_PARAMETERS_CONFIG.
     */
    public static class WebViewParametersConfig implements Serializable {

        private static final long serialVersionUID = -5390932162043027979L;

        /**
         * Either url or the two local paths should be set; initComponents calls finish when all
         * three are empty.
         */
        private String url; // 网络地址
        private String localBasePath; //基本路径
        private String localIndexHtmlPath; // 索引文件相对路径

        private boolean setCookie; //是否设置Cookie
        private boolean showBottomBar; //是否显示工具栏
        private boolean showBottomCloseBtn; //是否显示关闭按钮
        private boolean showTitleBar; //是否显示上面的TitleBar

        private boolean useUserId;
        private boolean useUserTokean;


        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setLocalBasePath(String localBasePath) {
            this.localBasePath = localBasePath;
        }

        public String getLocalBasePath() {
            return localBasePath;
        }

        public void setLocalIndexHtmlPath(String localIndexHtmlPath) {
            this.localIndexHtmlPath = localIndexHtmlPath;
        }

        public String getLocalIndexHtmlPath() {
            return localIndexHtmlPath;
        }

        /**
         * 设置是否带Cookie
         *
         * @param setCookie
         */
        public void setSetCookie(boolean setCookie) {
            this.setCookie = setCookie;
        }

        public boolean isSetCookie() {
            return setCookie;
        }

        /**
         * 设置是否显示工具栏
         *
         * @param showBottomBar
         */
        public void setShowBottomBar(boolean showBottomBar) {
            this.showBottomBar = showBottomBar;
        }

        public boolean isShowBottomBar() {
            return showBottomBar;
        }

        /**
         * 设置是否显示底部的关闭按钮
         *
         * @param showBottomCloseBtn
         */
        public void setShowBottomCloseBtn(boolean showBottomCloseBtn) {
            this.showBottomCloseBtn = showBottomCloseBtn;
        }

        public boolean isShowBottomCloseBtn() {
            return showBottomCloseBtn;
        }

        /**
         * 是否显示上面的TitleBar
         *
         * @param showTitleBar Boolean
         */
        public void setShowTitleBar(boolean showTitleBar) {
            this.showTitleBar = showTitleBar;
        }

        public boolean isShowTitleBar() {
            return showTitleBar;
        }

        public void setUseUserId(boolean useUserId) {
            this.useUserId = useUserId;
        }

        public boolean isUseUserId() {
            return useUserId;
        }

        public boolean isUseUserTokean() {
            return useUserTokean;
        }

        public void setUseUserTokean(boolean useUserTokean) {
            this.useUserTokean = useUserTokean;
        }

        /**
         * 得到默认的webView配置属性
         */
        public static WebViewParametersConfig getDefaultConfigWithTitleBar(String url) {

            // Network page with the title bar shown and no bottom bar, close button, user id,
            // token or cookie options.
            WebViewParametersConfig webViewParametersConfig = new WebViewParametersConfig();

            webViewParametersConfig.setUrl(url); // 网络地址
            webViewParametersConfig.setLocalBasePath(null); //网页HTML基本路径
            webViewParametersConfig.setLocalIndexHtmlPath(null); //索引文件相对路径

            webViewParametersConfig.setShowBottomBar(false); //是否显示底部工具栏
            webViewParametersConfig.setShowBottomCloseBtn(false); //是否显示底部关闭按钮

            webViewParametersConfig.setUseUserId(false); //是否拼接用户userId
            webViewParametersConfig.setUseUserTokean(false); //是否拼接用户token

            webViewParametersConfig.setSetCookie(false); //是否支持Cookie
            webViewParametersConfig.setShowTitleBar(true); //是否显示上面的TitleBar

            return webViewParametersConfig;

        }

        /**
         * 得到默认的webView配置属性
         */
        public static WebViewParametersConfig getDefaultConfigWithOutBottomBarAndTitleBar(String url) {

            // Same as getDefaultConfigWithTitleBar except the title bar flag is false, so every
            // flag ends up off.
            WebViewParametersConfig webViewParametersConfig = new WebViewParametersConfig();

            webViewParametersConfig.setUrl(url); // 网络地址
            webViewParametersConfig.setLocalBasePath(null); //网页HTML基本路径
            webViewParametersConfig.setLocalIndexHtmlPath(null); //索引文件相对路径

            webViewParametersConfig.setShowBottomBar(false); //是否显示底部工具栏
            webViewParametersConfig.setShowBottomCloseBtn(false); //是否显示底部的关闭按钮

            webViewParametersConfig.setUseUserId(false); //是否拼接用户userId
            webViewParametersConfig.setUseUserTokean(false); //是否拼接用户token

            webViewParametersConfig.setSetCookie(false); //是否支持Cookie
            webViewParametersConfig.setShowTitleBar(false); //是否显示上面的TitleBar

            return webViewParametersConfig;

        }


        /**
         * 得到默认的webView配置属性
         */
        public static WebViewParametersConfig getDefaultConfig(String url) {

            // Full network page: bottom bar, close button, user id, token and cookie flags all on,
            // title bar off.
            WebViewParametersConfig webViewParametersConfig = new WebViewParametersConfig();

            webViewParametersConfig.setUrl(url); // 网络地址
            webViewParametersConfig.setLocalBasePath(null); //网页HTML基本路径
            webViewParametersConfig.setLocalIndexHtmlPath(null); //索引文件相对路径

            webViewParametersConfig.setShowBottomBar(true); //是否显示底部工具栏
            webViewParametersConfig.setShowBottomCloseBtn(true); //是否显示底部关闭按钮

            webViewParametersConfig.setUseUserId(true); //是否拼接用户userId
            webViewParametersConfig.setUseUserTokean(true); //是否拼接用户token

            webViewParametersConfig.setSetCookie(true); //是否支持Cookie
            webViewParametersConfig.setShowTitleBar(false); //是否显示上面的TitleBar

            return webViewParametersConfig;

        }


    }

}
