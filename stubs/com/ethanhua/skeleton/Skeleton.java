// Stand-in for Skeleton (com.ethanhua.skeleton), because that UI library is not served here.
// Entry point: bind a view to a placeholder screen.
package com.ethanhua.skeleton;

import android.view.View;

public final class Skeleton {
    private Skeleton() {
    }

    public static ViewSkeletonScreen.Builder bind(View view) {
        return new ViewSkeletonScreen.Builder(view);
    }
}
