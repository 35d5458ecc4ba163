// Replacement for fab-transformation's FabTransformation: swaps a FAB and a target view (no animation), calling the listener around it.
package com.konifar.fab_transformation;

import android.view.View;

public class FabTransformation {

	public interface OnTransformListener {
		void onStartTransform();

		void onEndTransform();
	}

	private final View mFab;
	private OnTransformListener mListener;

	private FabTransformation(View fab) {
		mFab = fab;
	}

	public static FabTransformation with(View fab) {
		return new FabTransformation(fab);
	}

	public FabTransformation setListener(OnTransformListener listener) {
		mListener = listener;
		return this;
	}

	/** Hides the FAB and shows target. */
	public void transformTo(View target) {
		swap(mFab, target);
	}

	/** Hides target and shows the FAB again. */
	public void transformFrom(View target) {
		swap(target, mFab);
	}

	private void swap(View hide, View show) {
		if (mListener != null) {
			mListener.onStartTransform();
		}
		hide.setVisibility(View.INVISIBLE);
		show.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onEndTransform();
		}
	}
}
