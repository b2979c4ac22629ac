package com.nd.up91.view.widget;

import android.view.LayoutInflater;

public class HeaderHelper {

	/** Shows title in the header's center area. */
	public static void setTitle(LayoutInflater inflater, CustomHeaderFragment header, String title) {
		header.setCenterText(title);
	}
}
