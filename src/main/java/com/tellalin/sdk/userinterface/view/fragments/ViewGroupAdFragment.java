/*
 * Places an out-stream video ad inside an app-supplied ViewGroup. init stores the container and
 * activity. attachAdView then builds the player layout once, forces the container to 300 pixels
 * high and adds the player to it. Once the fragment's view exists, the video area is sized, the
 * scroll listener is attached, and playback starts or is marked paused by scroll depending on
 * visibility. A global layout listener re-applies the video size after each rotation, using the
 * orientation baseline seeded in onAttach.
 */
package com.tellalin.sdk.userinterface.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tellalin.sdk.osvad.TellalinOutStreamAdPlayerLayout;

public class ViewGroupAdFragment extends OutStreamFragment {

    /**
     * Orientation seen at attach or at the last detected rotation.
     */
    public int lastOrientation;
    public Context hostContext;
    public ViewGroup container;

    // Methods
    private boolean hasOrientationChanged()
    {
        // Reports a rotation once: the new orientation is stored, so later calls return false
        // until it changes again.
        if (lastOrientation != hostContext.getResources().getConfiguration().orientation)
        {
            lastOrientation = hostContext.getResources().getConfiguration().orientation;
            return true;
        }

        return false;
    }

    /**
     * Must run before attachAdView, which reads container and hostContext.
     */
    public void init(ViewGroup container, Activity parentActivity)
    {
        this.hostContext = parentActivity;
        this.container = container;

    }

    @Override
    public boolean isVisibleEnough() {
        // Adds no check of its own; the inherited method alone decides visibility.
        return super.isVisibleEnough();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.hostContext = context;

        lastOrientation = context.getResources().getConfiguration().orientation;

    }

    // Methods

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // outStreamPlayerLayout is dereferenced below without a null check, so attachAdView must
        // have run before the view is created.
        videoLayout.setLayoutParams(params);

        // Attach scroll listener
        outStreamPlayerLayout.setScrollListener();

        // started keeps start from running twice. A hidden ad is marked as paused by scroll
        // instead.
        if (isVisibleEnough() && !started)
        {
            started = true;
            videoLayout.getTellalinVideoView().start();

        }else
        {
            outStreamPlayerLayout.isPausedDuetoScroll = true;
        }

    }

    /**
     * Does nothing if the player already exists, so repeated calls add it only once.
     */
    public void attachAdView()
    {
        // Add a new instance of the TellalinOutStreamAdPlayerLayout
        if (outStreamPlayerLayout == null) {
            outStreamPlayerLayout = new TellalinOutStreamAdPlayerLayout(hostContext, ViewGroupAdFragment.this);
            outStreamPlayerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Only the first layout pass after a rotation acts. It returns if videoLayout
                    // is null or the orientation is neither landscape nor portrait, and otherwise
                    // reapplies a full-width, 300-pixel, centred size.
                    if (hasOrientationChanged()) {

                        int orientation = hostContext.getResources().getConfiguration().orientation;

                        RelativeLayout.LayoutParams params = null;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                            if (videoLayout == null) {
                                return;
                            }

                            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300);

                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            if (videoLayout == null) {
                                return;
                            }
                            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300);
                        } else {
                            return;
                        }

                        // center the layout
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        videoLayout.setLayoutParams(params);
                    }
                }
            });

            RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300);
            outStreamPlayerLayout.setLayoutParams(playerParams);

            // The container's existing params object is edited in place, so only its height
            // changes.
            ViewGroup.LayoutParams params = container.getLayoutParams();

            params.height = 300;
            container.setLayoutParams(params);
            outStreamPlayerLayout.setId(View.generateViewId());

            container.addView(outStreamPlayerLayout);
        }
    }

}
