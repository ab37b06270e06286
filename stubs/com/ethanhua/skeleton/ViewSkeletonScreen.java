// Stand-in for Skeleton's ViewSkeletonScreen (com.ethanhua.skeleton), because that UI library is
// not served here. show() puts the placeholder layout in the view's place in its parent (pulsing
// when shimmer is on); hide() puts the view back.
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class ViewSkeletonScreen {
    private final View view;
    private final View placeholder;

    private ViewSkeletonScreen(Builder b) {
        view = b.view;
        ViewGroup parent = (ViewGroup) view.getParent();
        placeholder = LayoutInflater.from(view.getContext()).inflate(b.layoutRes, parent, false);
        int index = parent.indexOfChild(view);
        parent.removeViewAt(index);
        parent.addView(placeholder, index, view.getLayoutParams());
        if (b.shimmer) {
            AlphaAnimation pulse = new AlphaAnimation(1f, 0.4f);
            pulse.setDuration(b.duration);
            pulse.setRepeatMode(Animation.REVERSE);
            pulse.setRepeatCount(Animation.INFINITE);
            placeholder.startAnimation(pulse);
        }
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) placeholder.getParent();
        if (parent == null) return;
        placeholder.clearAnimation();
        int index = parent.indexOfChild(placeholder);
        parent.removeViewAt(index);
        parent.addView(view, index, view.getLayoutParams());
    }

    public static class Builder {
        private final View view;
        private int layoutRes;
        private int duration = 1000;
        private boolean shimmer = true;

        Builder(View view) {
            this.view = view;
        }

        public Builder load(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder duration(int millis) {
            duration = millis;
            return this;
        }

        public Builder shimmer(boolean shimmer) {
            this.shimmer = shimmer;
            return this;
        }

        /** The shimmer's angle; the plain pulse here has none. */
        public Builder angle(int angle) {
            return this;
        }

        public ViewSkeletonScreen show() {
            return new ViewSkeletonScreen(this);
        }
    }
}
