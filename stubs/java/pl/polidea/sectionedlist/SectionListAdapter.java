/*
 * Stands in for SectionListAdapter of Polidea's "sectionedlist" library (pl.polidea.sectionedlist),
 * which no repository serves. It wraps an adapter whose items are SectionListItems and puts a
 * header row, R.layout.section_view with the section's name in R.id.listTextView, before each run
 * of items of one section. The item rows are the wrapped adapter's own views, with their own
 * click handling; header rows cannot be clicked.
 */
package pl.polidea.sectionedlist;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.evvenix.qds.R;

public class SectionListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private final ListAdapter linkedAdapter;

    /**
     * One entry per row: the section name for a header row, else the position in linkedAdapter.
     */
    private final List<Object> rows = new ArrayList<Object>();

    public SectionListAdapter(final LayoutInflater inflater, final ListAdapter linkedAdapter) {
        this.inflater = inflater;
        this.linkedAdapter = linkedAdapter;
        linkedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
        updateRows();
    }

    private void updateRows() {
        rows.clear();
        String currentSection = null;
        for (int i = 0; i < linkedAdapter.getCount(); i++) {
            final String section = ((SectionListItem) linkedAdapter.getItem(i)).section;
            if (i == 0 || (section == null ? currentSection != null : !section.equals(currentSection))) {
                rows.add(new Header(section));
                currentSection = section;
            }
            rows.add(i);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        updateRows();
        super.notifyDataSetChanged();
    }

    private boolean isHeader(final int position) {
        return rows.get(position) instanceof Header;
    }

    private int linkedPosition(final int position) {
        return (Integer) rows.get(position);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(final int position) {
        if (isHeader(position)) {
            return ((Header) rows.get(position)).section;
        }
        return linkedAdapter.getItem(linkedPosition(position));
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return linkedAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(final int position) {
        if (isHeader(position)) {
            return linkedAdapter.getViewTypeCount();
        }
        return linkedAdapter.getItemViewType(linkedPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(final int position) {
        return !isHeader(position) && linkedAdapter.isEnabled(linkedPosition(position));
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        if (isHeader(position)) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.section_view, parent, false);
            }
            ((TextView) view.findViewById(R.id.listTextView)).setText(((Header) rows.get(position)).section);
            return view;
        }
        return linkedAdapter.getView(linkedPosition(position), convertView, parent);
    }

    private static class Header {
        final String section;

        Header(final String section) {
            this.section = section;
        }
    }
}
