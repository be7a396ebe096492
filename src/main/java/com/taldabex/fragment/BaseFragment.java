package com.taldabex.fragment;

import android.support.v4.app.Fragment;

/**
 * A fragment that loads its data when it becomes visible to the user once attached (lazyLoad) and
 * is told when it is hidden again (onInvisibleMethod).
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// The hint can arrive before the fragment is added. Then no load happens here, and
			// none is made up for later.
			if (isAdded()) {
				lazyLoad();
			}
		} else {
			// Called for every hidden hint, even when the fragment was never added.
			onInvisibleMethod();
		}
	}

	/** Loads the page's data again. */
	public void refreshView() {
		lazyLoad();
	}

	protected abstract void lazyLoad();

	protected abstract void onInvisibleMethod();
}
