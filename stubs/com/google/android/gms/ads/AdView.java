/* Stand-in for Google Mobile Ads' AdView: a plain view that layouts inflate; loadAd, resume, pause
 * and destroy only record state (no network, no ad is shown). */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest mAdRequest;
    private boolean mPaused;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        mAdRequest = adRequest;
    }

    public void resume() {
        mPaused = false;
    }

    public void pause() {
        mPaused = true;
    }

    public void destroy() {
        mDestroyed = true;
    }

    /** The last request given to loadAd, or null. */
    public AdRequest getAdRequest() {
        return mAdRequest;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }
}
