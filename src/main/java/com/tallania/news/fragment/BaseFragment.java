/*
 * Base for the app's fragments: onActivityCreated calls the loadData hook after super, while
 * loadData, onRetry, onPositionChanged and onSaveInstanceState have empty bodies for subclasses.
 */
package com.tallania.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	protected void loadData() {
		
	}
	
	public void onRetry() {
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}
	
	public void onPositionChanged(int position) {
		
	}
}
