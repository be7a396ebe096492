// Stand-in for in.srain.cube.views.ptr.PtrHandler of the ultra-pull-to-refresh library with
// load-more (no served version has load-more): asked by PtrFrameLayout whether a pull down may
// start a refresh, and told when the refresh begins.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
