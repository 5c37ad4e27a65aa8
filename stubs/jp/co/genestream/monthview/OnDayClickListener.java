// Stand-in for jp.co.genestream.monthview.OnDayClickListener (no registry serves the month view):
// told the day tapped in a MonthViewPager.
package jp.co.genestream.monthview;

import java.util.Calendar;

public interface OnDayClickListener {
    void onDayClick(Calendar date);
}
