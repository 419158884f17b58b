/*
 * Hands each bitmap set through setImageBitmap to an optional listener, after the view already
 * shows it. Volley's NetworkImageView shows loaded images through this method. There is one
 * listener, and each setImageLoaderListener call replaces it; null turns it off.
 */
package pelmelin.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * Volley NetworkImageView that reports each bitmap it shows to an optional listener.
 */
public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {

    public interface ImageLoaderListener {
        void onImageBitmapSet(Bitmap bitmap);
    }

    private ImageLoaderListener mImageLoaderListener;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageLoaderListener(ImageLoaderListener listener) {
        mImageLoaderListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Super runs first, so the listener sees a view that already displays bm.
        super.setImageBitmap(bm);
        if (mImageLoaderListener != null) {
            mImageLoaderListener.onImageBitmapSet(bm);
        }
    }
}
