/*
 * Loads an HTML string into a WebView as UTF-8 with no base URL, on a transparent background with
 * single-column layout and a default font size of 16.
 */
package com.nd.up91.view.quiz;

import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewHelper {

    public static void setContentAsDefaultStyle(WebView wv, String content) {
        wv.setBackgroundColor(Color.TRANSPARENT);

        WebSettings settings = wv.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDefaultFontSize(16);
        wv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }
}
