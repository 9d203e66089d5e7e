package com.sylaren.utils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that match the regular expression given to the constructor.
 */
public class SimpleFileFilter implements FilenameFilter {

	private String regex;

	public SimpleFileFilter(String regex) {
		this.regex = regex;
	}

	public boolean accept(File dir, String filename) {
		// String.matches must match the whole name, so the regex "jpg" alone does not accept
		// "a.jpg".
		return filename.matches(regex);
	}
}
