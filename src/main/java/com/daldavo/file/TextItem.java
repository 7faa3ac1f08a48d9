/*
 * Wraps one string in a public, mutable field set by the constructor.
 */
package com.daldavo.file;

public class TextItem {
	public TextItem(String text) {
		this.text = text;
	}
	public String text;
}
