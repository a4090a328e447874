package com.zalteno.lcdui;

import java.util.Hashtable;

/**
 * A link tag found in a text: its tag, its attributes, the text it marks and where that text
 * sits in the text with the tags removed.
 */
public class Link {

	private String _tag_content = null;
	private String _tag_name = null;
	private Hashtable _attributes = null;
	private String _text = null;
	private int _text_start = 0;
	private int _text_end = 0;
	private String _resource_folder = null;

	private ColorInfo _focus_font_color = null;
	private ColorInfo _normal_font_color = null;
	private boolean _visible = false;

	public Link(String aTagContent, String aTagName, Hashtable aAttributes, String aText, int aTextStart, int aTextEnd, String aResourceFolder) {
		_tag_content = aTagContent;
		_tag_name = aTagName;
		_attributes = aAttributes;
		_text = aText;
		_text_start = aTextStart;
		_text_end = aTextEnd;
		_resource_folder = aResourceFolder;
	}

	public void setFocusFontColor(ColorInfo aColor) {
		_focus_font_color = aColor;
	}

	public void setNormalFontColor(ColorInfo aColor) {
		_normal_font_color = aColor;
	}

	public void setVisible(boolean aVisible) {
		_visible = aVisible;
	}

	public int getTextStartIndexInOriginalContent() {
		return _text_start;
	}

	public int getTextEndIndexInOriginalContent() {
		return _text_end;
	}

	/**
	 * The value of attribute aName of the tag, or null when the tag has none.
	 */
	public String getLinkAttribute(String aName) {
		return (String) _attributes.get(aName);
	}
}
