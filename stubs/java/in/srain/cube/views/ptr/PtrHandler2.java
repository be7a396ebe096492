// Stand-in for in.srain.cube.views.ptr.PtrHandler2 of the ultra-pull-to-refresh load-more fork (no
// served version has it): a PtrHandler that is also asked whether a pull up at the bottom may
// load more, and told when loading more begins.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler2 extends PtrHandler {

    boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

    void onLoadMoreBegin(PtrFrameLayout frame);
}
