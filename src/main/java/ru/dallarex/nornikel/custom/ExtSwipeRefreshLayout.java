/*
 * A SwipeRefreshLayout whose pull-to-refresh starts only when an attached ListView is at its very
 * top. The list is attached with setListView; with none attached, or while the list is empty, the
 * base class decides.
 */
package ru.dallarex.nornikel.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.ListView;

public class ExtSwipeRefreshLayout extends SwipeRefreshLayout {

    private ListView listView;

    public ExtSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ExtSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean canChildScrollUp() {
        // The list can still scroll up when its first visible row is past position 0, or when the
        // top row sits partly above the top padding.
        if (listView != null && listView.getCount() > 0) {
            return listView.getFirstVisiblePosition() > 0
                    || (listView.getChildAt(0) != null && listView.getChildAt(0).getTop() < listView.getPaddingTop());
        } else {
            return super.canChildScrollUp();
        }
    }

}
