/*
 * Supplies the view for the first tab by inflating fragment_a.
 */
package com.ch.map1;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Coordinates tab. Its fields and button are part of activity_main, which MainActivity looks up
 * in onCreate, so this fragment only shows fragment_a.
 */
public class MyFragmentA extends Fragment{

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the container to the fragment manager.
		return inflater.inflate(R.layout.fragment_a, container, false);
	}
}
