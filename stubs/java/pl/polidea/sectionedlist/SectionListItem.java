/*
 * Stands in for SectionListItem of Polidea's "sectionedlist" library (pl.polidea.sectionedlist),
 * which no repository serves: one row of a sectioned list, the object it shows and the name of
 * its section.
 */
package pl.polidea.sectionedlist;

public class SectionListItem {

    public Object item;

    public String section;

    public SectionListItem(final Object item, final String section) {
        this.item = item;
        this.section = section;
    }
}
