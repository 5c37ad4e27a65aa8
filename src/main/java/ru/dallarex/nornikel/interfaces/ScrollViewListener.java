/*
 * Callback that receives ObservableScrollView scroll positions, both new and previous.
 */
package ru.dallarex.nornikel.interfaces;

import ru.dallarex.nornikel.custom.ObservableScrollView;

public interface ScrollViewListener
{
	void onScrollChanged( ObservableScrollView scrollView, int x, int y, int oldx, int oldy );
}
