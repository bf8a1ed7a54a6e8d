/*
 * Inflates one of three intro step layouts, chosen by the integer "index" argument that the
 * creator must put in this fragment's arguments bundle.
 */
package com.lantelix.hearingtest.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantelix.hearingtest.R;

public final class ImageFragment extends Fragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = null;
		Integer index = getArguments().getInt("index");

		// Index 0, 1 and 2 map to step1, step2 and step3; any other value matches no case, so the
		// method returns null.
		switch(index) {
				case 0:
					fragmentView = inflater.inflate(R.layout.step1, container, false);
					break;
				case 1:
					fragmentView = inflater.inflate(R.layout.step2, container, false);
					break;
				case 2:
					fragmentView = inflater.inflate(R.layout.step3, container, false);
					break;
		}

		return fragmentView;
	}
}
