/*
 * Pairs a file with an enabled flag; the constructor's textSize argument is accepted but never
 * stored.
 */
package com.daldavo.file;

import java.io.File;

public class FileEntry {
	boolean enabled;
	File file;
	public FileEntry(boolean enabled, float textSize, File file) {
		this.enabled = enabled;
		this.file = file;
	}
	public File getFile() {
		return file;
	}
	public boolean isEnabled() {
		return enabled;
	}
}
