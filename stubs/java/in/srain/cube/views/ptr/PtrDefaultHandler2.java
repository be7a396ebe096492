// Stand-in for in.srain.cube.views.ptr.PtrDefaultHandler2 of the ultra-pull-to-refresh load-more
// fork (no served version has it): a PtrHandler2 that allows a refresh at the content's top and
// loading more at its bottom.
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler2 extends PtrDefaultHandler implements PtrHandler2 {

    /** True when the content cannot scroll further down, i.e. it shows its bottom. */
    public static boolean checkContentCanBePulledUp(PtrFrameLayout frame, View content, View footer) {
        return !content.canScrollVertically(1);
    }

    @Override
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return checkContentCanBePulledUp(frame, content, footer);
    }
}
