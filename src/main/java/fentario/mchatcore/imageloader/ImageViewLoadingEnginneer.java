/*
 * Shows a spinning placeholder on an ImageView while something loads, then restores the view's
 * scaling. startLoading saves the current scale type under a new weak reference and switches to a
 * centered drawable with a rotation. stopLoading finds that reference by view identity, clears the
 * animation and puts the saved type back. WeakReference uses identity equality, so each map entry
 * is reachable only through the exact reference object held in the shared list.
 */
package fentario.mchatcore.imageloader;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;

public abstract class ImageViewLoadingEnginneer {
    private static Map<WeakReference<View>, ScaleType> mWeakHashTable = Collections.synchronizedMap(new HashMap<WeakReference<View>, ScaleType>());
    private static List<WeakReference<View>> mWeakList = Collections.synchronizedList(new LinkedList<WeakReference<View>>());

    public static void startLoading(final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Clearing any earlier entry first keeps one entry per view, so a repeated start cannot
        // save CENTER as the type to restore.
        stopLoading(imageView);

        WeakReference<View> weak = new WeakReference<>(imageView);

        mWeakList.add(weak);
        mWeakHashTable.put(weak, imageView.getScaleType());
        imageView.setScaleType(ScaleType.CENTER);
        imageView.setImageResource(R.drawable.dj_sending);
        imageView.startAnimation(AnimationUtils.loadAnimation(CoreApp.getInst(), R.anim.dj_round_loading));
    }

    public static void stopLoading(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Walks backwards so that removing index indx leaves the indices still to visit unchanged.
        // Entries whose view was collected are dropped along the way.
        for(int indx = mWeakList.size()-1; indx >= 0; indx--) {
            WeakReference<View> weak = mWeakList.get(indx);
            View view = weak.get();
            if (view == null) {
                mWeakList.remove(indx);
                mWeakHashTable.remove(weak);
                continue;
            }
            if (view == imageView) {
                imageView.clearAnimation();
                imageView.setScaleType(mWeakHashTable.get(weak));
                mWeakList.remove(indx);
                mWeakHashTable.remove(weak);
                break;
            }
        }
    }
}
