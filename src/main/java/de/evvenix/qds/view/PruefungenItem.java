/*
 * Wraps a finished Pruefungen object with its section text for the sectioned list, and exposes the
 * object and a three-line text for display and search.
 */
package de.evvenix.qds.view;

import de.evvenix.qds.model.Pruefungen;

import pl.polidea.sectionedlist.SectionListItem;

/**
 * A finished check in a sectioned list; the section is the address of its object.
 */
public class PruefungenItem extends SectionListItem {

	public PruefungenItem(final Object item, final String sectionText) {
		super(item, sectionText);
	}

	public Object getObject() {
		return item;
	}

	/**
	 * Three lines: catalog id, status and the section (the address). The list search matches the
	 * start of the whole text, or of the third line.
	 */
	@Override
	public String toString() {
		// The cast requires item to be a Pruefungen; any other object throws ClassCastException
		// here.
		Pruefungen pruefungen = (Pruefungen) item;
		return pruefungen.getKatalogkennung() + "\n" + pruefungen.getStatus() + "\n" + section;
	}
}
