/*
 * Stands in for SectionListView of Polidea's "sectionedlist" library (pl.polidea.sectionedlist),
 * which no repository serves: the ListView that shows a SectionListAdapter. The header rows come
 * from the adapter, so this is a plain ListView.
 */
package pl.polidea.sectionedlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SectionListView extends ListView {

    public SectionListView(final Context context) {
        super(context);
    }

    public SectionListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
