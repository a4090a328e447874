package com.zalteno.lcdui;

/**
 * Told when the user selects a link in a text.
 */
public interface ILinkListener {

	void onLinkSelected(Link aLink);
}
