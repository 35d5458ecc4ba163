/*
 * Gives fragments a shared base: a TAG, the hosting Activity as context, and back-stack
 * navigation. addFragment hides this fragment and adds another into fragment_bases on the back
 * stack, and finish reverses that by popping it, or closes the Activity when nothing is stacked.
 */
package com.calnotec.shequtong.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.calnotec.shequtong.R;

/**
 * Fragment基类：提供context、TAG，以及在fragment_bases中的前进后退
 */
public class BaseFragment extends Fragment {

	/**
	 * getClass gives the runtime subclass, so an AboutAppFragment gets the tag "AboutAppFragment".
	 */
	protected final String TAG = getClass().getSimpleName();

	/** 所在的Activity，attach时设置 */
	protected Context context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = getActivity();
	}

	/**
	 * 后退：有返回栈时弹出本fragment，否则关闭所在的Activity
	 */
	public void finish() {
		FragmentManager manager = getFragmentManager();
		if (manager != null && manager.getBackStackEntryCount() > 0) {
			// Popping reverses the hide and add from addFragment, so the fragment hidden there
			// shows again.
			manager.popBackStack();
		} else if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/**
	 * 在fragment_bases中打开新的fragment，并加入返回栈
	 */
	public void addFragment(Fragment fragment) {
		getFragmentManager().beginTransaction()
				.hide(this)
				.add(R.id.fragment_bases, fragment)
				.addToBackStack(null)
				.commit();
	}
}
