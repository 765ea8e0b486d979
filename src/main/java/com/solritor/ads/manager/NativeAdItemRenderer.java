/*
 * Builds and fills the single view used to show one native ad. The view-creating method inflates
 * the layout once and returns that same instance on every call, first detaching it from any
 * parent. The binding method then fills a view with the ad's title, description, call-to-action
 * text, source label, ad-choice logo, icon and media, and loads image URLs through
 * SimpleDraweeView. When a native-express ad supplies a media view, the template's logo, locally
 * made icon, title, description and button are hidden.
 */
package com.solritor.ads.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solritor.ads.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class NativeAdItemRenderer implements com.anythink.nativead.api.b<com.anythink.nativead.b.a.a> {
    /**
     * Inflated on the first view request and kept for this renderer's whole life, so every request
     * gets the same view back.
     */
    private View itemView;
    /**
     * Held from construction; the binding method builds its icon and image views with this
     * context, not with the one passed to the view request.
     */
    private Context context;

    public NativeAdItemRenderer(Context context) {
        this.context = context;
    }

    @Override
    public View a(Context context, int adType) {
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.native_ad_item, null);

        }

        // A reused view may still sit in the container it was last added to. Android throws
        // IllegalStateException when a view that has a parent is added again, so it is detached
        // first.
        if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeView(itemView);
        }
        return itemView;
    }

    @Override
    public void a(View view, com.anythink.nativead.b.a.a ad) {
        TextView titleView = view.findViewById(R.id.native_ad_title);
        TextView descView = view.findViewById(R.id.native_ad_desc);
        TextView ctaView = view.findViewById(R.id.native_ad_install_btn);
        TextView adFromView = view.findViewById(R.id.native_ad_from);
        Log.e("isNativeExpress", ad.isNativeExpress() + "");
        FrameLayout mediaVideoContainer = view.findViewById(R.id.native_ad_content_image_area);
        // Requested with the media container as its parent argument; a null result selects the
        // main-image branch below.
        View videoView = ad.getAdMediaView(mediaVideoContainer, null);

        View iconView = ad.getAdIconView();
        FrameLayout iconContainer = view.findViewById(R.id.native_ad_image);
        // A new icon view is made on every bind but is only added when the ad has no icon view of
        // its own, and then it loads getIconImageUrl.
        SimpleDraweeView localIconImageView = new SimpleDraweeView(context);
        localIconImageView.setImageDrawable(null);
        if (iconView == null) {
            iconContainer.addView(localIconImageView);
            localIconImageView.setImageURI(ad.getIconImageUrl());
        } else {
            iconContainer.addView(iconView);
        }

        SimpleDraweeView logoView = view.findViewById(R.id.native_ad_logo);
        // TextUtils.isEmpty treats null and an empty string alike, so the logo is shown only when
        // a real URL is present.
        if (!TextUtils.isEmpty(ad.getAdChoiceIconUrl())) {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageURI(ad.getAdChoiceIconUrl());
        } else {
            logoView.setVisibility(View.GONE);
        }

        // Cleared before either media branch adds its child, so each bind leaves one child added
        // here.
        mediaVideoContainer.removeAllViews();
        Log.e("mediaView",videoView == null ? "mediaView is null" : "mediaView is not null");
        if (videoView != null) {
            // Hidden only in the express case with a media view; the media view then keeps its own
            // wrap-content size.
            if (ad.isNativeExpress()) {
                logoView.setVisibility(View.GONE);
                localIconImageView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                descView.setVisibility(View.GONE);
                ctaView.setVisibility(View.GONE);
            }
            mediaVideoContainer.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        } else {
            // With no media view, the main image URL is loaded into a new view that fills the
            // container.
            SimpleDraweeView mediaImageView = new SimpleDraweeView(context);
            Log.e("log", ad.getAdChoiceIconUrl() + "..." + ad.getIconImageUrl());
            mediaImageView.setImageURI(ad.getMainImageUrl());
            FrameLayout.LayoutParams mainImageLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mediaImageView.setLayoutParams(mainImageLp);
            mediaVideoContainer.addView(mediaImageView, mainImageLp);
        }

        titleView.setText(ad.getTitle());
        descView.setText(ad.getDescriptionText());
        Log.e("title", ad.getTitle() + ad.getDescriptionText());
        ctaView.setText(ad.getCallToActionText());

        // The source label is shown only for a non-empty getAdFrom; otherwise GONE removes it from
        // the layout.
        if (!TextUtils.isEmpty(ad.getAdFrom())) {
            adFromView.setText(ad.getAdFrom() != null ? ad.getAdFrom() : "");
            adFromView.setVisibility(View.VISIBLE);
        } else {
            adFromView.setVisibility(View.GONE);
        }
    }

}
