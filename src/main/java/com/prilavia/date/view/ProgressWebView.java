/*
 * A WebView that overlays a thin progress bar and splits loading into two animated phases.
 * `loadUrl` first runs a linear simulated-progress animation and starts the real load only when
 * that animation reaches 1. `onPageFinished` then runs an accelerating real-progress animation and
 * reports the page to the listener when it ends. A client installed on attach tracks whether the
 * page started and whether an error occurred, and an error paints the view white.
 */
package com.prilavia.date.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.prilavia.date.R;
import com.prilavia.date.utils.Utils;

/**
 * 带加载动画的WebView
 */
public class ProgressWebView extends WebView {
    WebProgressBar progressBar;
    WebClientListener listener;
    /**
     * Set by the client on an error, cleared on a finish that followed a start, and read by
     * onDraw.
     */
    boolean hasError;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View progressView = LayoutInflater.from(context).inflate(R.layout.layout_web_progressbar, null);
        progressBar = (WebProgressBar) progressView.findViewById(R.id.web_wpb);
        // WebView lays children out with AbsoluteLayout params, here full width and 3dp high at
        // (0, 0).
        progressView.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 3), 0, 0));
        addView(progressView);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, replacing any WebViewClient set before the view was attached.
        installClient();
    }

    private void installClient() {
        WebViewClient webViewClient = new WebViewClient() {
            // Cleared on error, so after a failure the finish callback passes an empty title and
            // false to the listener.
            boolean pageStarted;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageStarted = true;
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                String title = "";
                // onPageFinished also fires after an error; in that case, the title is not read
                // and hasError stays set.
                if (pageStarted) {
                    title = view.getTitle();
                    hasError = false;
                }
                final String loadedTitle = title;
                final ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
                animator.setDuration(progressBar.getRealProgressTime());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (float) animation.getAnimatedValue();
                        progressBar.setRealProgress(progress);
                        // The animator's last frame yields exactly the end value 1, so the
                        // listener is called once at completion.
                        if (1.0f == progress && listener != null) {
                            listener.onPageLoaded(pageStarted, loadedTitle, url);
                        }
                    }
                });
                animator.setInterpolator(new AccelerateInterpolator());
                animator.start();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                pageStarted = false;
                hasError = true;
                invalidate();
            }
        };
        setWebViewClient(webViewClient);
    }

    @Override
    public void loadUrl(final String url) {
        // The listener hears about the URL right away, before the simulated delay.
        if (listener != null) {
            listener.onUrlLoading(url);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.setDuration(progressBar.getSimulateProgressTime());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                progressBar.setSimulateProgress(progress);
                // The real load is deferred until the simulated animation ends; calling super
                // avoids re-entering this override.
                if (1.0f == progress) {
                    ProgressWebView.super.loadUrl(url);
                }
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    public void setWebClientListener(WebClientListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasError) {
            canvas.drawColor(Color.WHITE);
        }
    }

    /**
     * onUrlLoading fires when loading is requested; onPageLoaded fires when the real-progress
     * animation completes.
     */
    public interface WebClientListener {
        void onUrlLoading(String url);

        void onPageLoaded(boolean pageStarted, String title, String webUrl);
    }
}
