package de.evvenix.qds.view;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The Class ImageFileFilter.
 * Filters files by extension
 */
public class ImageFileFilter implements FilenameFilter {
	
	/* (non-Javadoc)
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	@Override
	public boolean accept(File dir, String name) {

		// Matching is on the suffix only, so a name like "xpng" with no dot also passes, in any
		// letter case.
		String temp = name.toLowerCase();
		return temp.endsWith("jpg") || temp.endsWith("png") || temp.endsWith("jpeg");
	}	
}
