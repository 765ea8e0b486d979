// Stand-in for Fresco (the served one needs native libraries): plain, called members only.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose setImageURI(String) hands the parsed URI to ImageView. */
public class SimpleDraweeView extends ImageView {
    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No Fresco pipeline is used: ImageView gets the URI directly, and no remote image is fetched.
     */
    public void setImageURI(String uri) {
        setImageURI(uri == null ? null : Uri.parse(uri));
    }
}
