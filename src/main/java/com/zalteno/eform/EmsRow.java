/*
 * Tree node whose attributes back typed getters and setters, with a default supplied when an
 * attribute is absent. Its merge folds another row tree into this one. During parsing, children
 * are created through createChild as EmsRow too, so a tree read under an EmsRow root can be
 * merged, since merge casts every child to EmsRow.
 */
package com.zalteno.eform;

import com.zalteno.eform.base.EmsNode;

import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

public class EmsRow extends EmsNode {

	public EmsRow() {
	}

	public EmsRow(String aName) {
		super(aName);
	}

	public EmsRow(EmsNode aNode) {
		super(aNode);
	}

	public EmsRow(String aName, String aValue) {
		super(aName, aValue);
	}

	@Override
	public EmsNode clone() {
		// Builds a fresh EmsRow and copies this node's state in with set, so the clone keeps the
		// EmsRow type.
		EmsRow node = new EmsRow();
		node.set(this);
		return node;
	}

	@Override
	public EmsNode createChild(String aChildName, Attributes aAttributeSet) {
		// The attribute set is not used here, because the reader applies the attributes to the
		// returned node right after this call.
		EmsRow child_node = new EmsRow(aChildName);
		addChild(child_node);
		return child_node;
	}

	public final String getUUID() {
		return getAttribute("uuid");
	}

	public final void setUUID(String aUUID) {
		setAttribute("uuid", aUUID);
	}

	public final String getTitle() {
		return getAttribute("title", "");
	}

	public final void setTitle(String aTitle) {
		setAttribute("title", aTitle);
	}

	public String getType() {
		return getAttribute("type", "text");
	}

	public void setType(String aType) {
		setAttribute("type", aType);
	}

	public final String getMode() {
		return getAttribute("mode", "");
	}

	public final void setMode(String aMode) {
		setAttribute("mode", aMode);
	}

	public final void setHint(String aHint) {
		setAttribute("hint", aHint);
	}

	public final String getHint() {
		return getAttribute("hint", "");
	}

	public final void setTarget(String aTarget) {
		setAttribute("target", aTarget);
	}

	public final String getTarget() {
		return getAttribute("target", "");
	}

	public final String getStyle() {
		return getAttribute("style", "");
	}

	public final void setStyle(String aStyle) {
		setAttribute("style", aStyle);
	}

	/**
	 * Absent selected, visible and enable attributes read as true.
	 */
	public final boolean isSelected() {
		return getAttributeBoolean("selected", true);
	}

	public final void setSelected(boolean isSelected) {
		setAttribute("selected", isSelected);
	}

	public final boolean isVisible() {
		return getAttributeBoolean("visible", true);
	}

	public final void setVisible(boolean isVisible) {
		setAttribute("visible", isVisible);
	}

	public final boolean isEnable() {
		return getAttributeBoolean("enable", true);
	}

	public final void setEnable(boolean isEnable) {
		setAttribute("enable", isEnable);
	}

	public final String getDetail() {
		return getAttribute("detail", "");
	}

	public final void setDetail(String aDetail) {
		setAttribute("detail", aDetail);
	}

	/**
	 * An absent command reads as 0, which merge handles as a recursive merge.
	 */
	public final int getCommand() {
		return getAttributeInt("command", 0);
	}

	public final void setCommand(int aCommand) {
		setAttribute("command", aCommand);
	}

	public void merge(EmsRow aRow) {
		// Update attributes
		Map<String, String> all_attributes = aRow.getAttributeInstance();
		if (all_attributes != null) {
			Set<String> key_set = all_attributes.keySet();
			for (String attr_key : key_set) {
				String attr_value = all_attributes.get(attr_key);
				if (attr_value != null) {
					// A value equal to this marker deletes the attribute instead of being stored,
					// and null values are skipped.
					if (attr_value.equals("[![[removed]]]")) {
						removeAttribute(attr_key);
					} else {
						setAttribute(attr_key, attr_value);
					}
				}
			}
		}
		// Update sub rows
		EmsNode[] merge_row_list = aRow.getChildInstance();
		if (merge_row_list != null) {
			for (int i = 0; i < merge_row_list.length; i++) {
				EmsRow merge_row = (EmsRow) merge_row_list[i];
				String merge_name = merge_row.getName();
				// Children with an empty name or named Row are appended and never matched, so two
				// such rows in aRow give two new children.
				if (merge_name.length() <= 0 || merge_name.equals("Row")) {
					addChild(merge_row);
					continue;
				}
				int merge_command = merge_row.getCommand();
				switch (merge_command) {
				// Command 2 deletes this row's child of the same name.
				case 2:
					if (merge_name.length() > 0) {
						removeChild(merge_name);
					}
					break;
				// Command 3 overwrites the matching child's state with set instead of merging into
				// it; with no match the row is added.
				case 3:
					EmsRow child_row = (EmsRow) getChild(merge_name);
					if (child_row != null) {
						// Replace
						child_row.set(merge_row);
					} else {
						addChild(merge_row);
					}
					break;
				// Any other command, 0 included, merges recursively into the same-named child,
				// adding the row when none exists.
				default:
					child_row = (EmsRow) getChild(merge_name);
					if (child_row != null) {
						child_row.merge(merge_row);
					} else {
						addChild(merge_row);
					}
				}
			}
		}
	}

}
