/*
 * Puts HTML into a TextView. The lightbox variant also makes each embedded image tappable and
 * shows the tapped image alone in a dialog over the activity.
 */
package com.up91.common.android.helper;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class HtmlTextHelper {

    public static void setHtmlText(TextView tv, String html) {
        tv.setText(Html.fromHtml(html));
    }

    /**
     * Shows the HTML; tapping one of its images opens that image in a dialog over the activity.
     */
    public static void setHtmlTextAndImageLightBox(TextView tv, String html, final FragmentActivity activity) {
        // The result is copied into a SpannableStringBuilder so that click spans can be added next
        // to the image spans.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
        for (ImageSpan image : text.getSpans(0, text.length(), ImageSpan.class)) {
            final Drawable drawable = image.getDrawable();
            // The span covers exactly the image's range, so only a tap on the image runs
            // showImage, and it passes that image's drawable.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showImage(activity, drawable);
                }
            }, text.getSpanStart(image), text.getSpanEnd(image), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(text);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void showImage(FragmentActivity activity, Drawable drawable) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView iv = new ImageView(activity);
        Drawable.ConstantState state = drawable.getConstantState();
        // A new drawable from the constant state means the dialog's ImageView does not share one
        // drawable's bounds and callback with the text span. When there is no constant state, the
        // same drawable is used.
        iv.setImageDrawable(state != null ? state.newDrawable() : drawable);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(iv);
        // The dialog closes on a tap outside the image as well as on a tap on the image itself.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
