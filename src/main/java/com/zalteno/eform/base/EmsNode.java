package com.zalteno.eform.base;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

/**
 * One element of an XML tree: a name, an optional text value, attributes in insertion order and
 * child nodes. EmsReader builds trees of these and EmsWriter writes them back.
 */
public class EmsNode implements Iterable<EmsNode>, Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * The name is never null; a node made without one takes its simple class name, so it is
	 * always written as a valid element. The attribute map and child list stay null until the
	 * first entry is added. Attribute values are never null.
	 */
	private String mName;
	private String mValue = null;
	private EmsNode mParent = null;
	private LinkedHashMap<String, String> mAttributes = null;
	private ArrayList<EmsNode> mChilds = null;
	private long mCompareValue = 0L;

	public EmsNode() {
		mName = getClass().getSimpleName();
	}

	public EmsNode(String aName) {
		mName = aName;
	}

	public EmsNode(String aName, String aValue) {
		mName = aName;
		mValue = aValue;
	}

	public EmsNode(EmsNode aNode) {
		this();
		set(aNode);
	}

	/**
	 * A deep copy: the children are cloned too, so edits on the copy leave this node untouched.
	 */
	@Override
	public EmsNode clone() {
		EmsNode node = new EmsNode();
		node.set(this);
		return node;
	}

	/**
	 * Takes name, value, attributes and clones of the children of aNode; children held before are
	 * dropped. Each child is copied with its own clone, so it keeps its class.
	 */
	public void set(EmsNode aNode) {
		ArrayList<EmsNode> childs = null;
		if (aNode.mChilds != null) {
			childs = new ArrayList<EmsNode>();
			for (EmsNode child : aNode.mChilds) {
				EmsNode copy = child.clone();
				copy.mParent = this;
				childs.add(copy);
			}
		}
		mName = aNode.mName;
		mValue = aNode.mValue;
		mAttributes = aNode.mAttributes == null ? null : new LinkedHashMap<String, String>(aNode.mAttributes);
		mChilds = childs;
	}

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public String getValue() {
		return mValue;
	}

	public String getValue(String aDefault) {
		return mValue == null ? aDefault : mValue;
	}

	public void setValue(String aValue) {
		mValue = aValue;
	}

	public EmsNode getParent() {
		return mParent;
	}

	// =============================================================================
	// Attributes

	public String getAttribute(String aName) {
		return mAttributes == null ? null : mAttributes.get(aName);
	}

	public String getAttribute(String aName, String aDefault) {
		String value = getAttribute(aName);
		return value == null ? aDefault : value;
	}

	public int getAttributeInt(String aName) {
		return getAttributeInt(aName, 0);
	}

	/**
	 * aDefault when the attribute is absent or not a whole number.
	 */
	public int getAttributeInt(String aName, int aDefault) {
		String value = getAttribute(aName);
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
			}
		}
		return aDefault;
	}

	public boolean getAttributeBoolean(String aName) {
		return getAttributeBoolean(aName, false);
	}

	public boolean getAttributeBoolean(String aName, boolean aDefault) {
		String value = getAttribute(aName);
		return value == null ? aDefault : Boolean.parseBoolean(value);
	}

	/**
	 * A null value removes the attribute, so no attribute ever holds null.
	 */
	public void setAttribute(String aName, String aValue) {
		if (aValue == null) {
			removeAttribute(aName);
			return;
		}
		if (mAttributes == null) {
			mAttributes = new LinkedHashMap<String, String>();
		}
		mAttributes.put(aName, aValue);
	}

	public void setAttribute(String aName, boolean aValue) {
		setAttribute(aName, String.valueOf(aValue));
	}

	public void setAttribute(String aName, int aValue) {
		setAttribute(aName, String.valueOf(aValue));
	}

	public void removeAttribute(String aName) {
		if (mAttributes != null) {
			mAttributes.remove(aName);
		}
	}

	/**
	 * Never null; names come in the order they were first set.
	 */
	public Set<String> getAllAttributeNames() {
		if (mAttributes == null) {
			return Collections.<String> emptySet();
		}
		return mAttributes.keySet();
	}

	public int getAttributeSize() {
		return mAttributes == null ? 0 : mAttributes.size();
	}

	/**
	 * The live map, or null when no attribute was ever set.
	 */
	public Map<String, String> getAttributeInstance() {
		return mAttributes;
	}

	/**
	 * Copies every attribute by its qualified name, xmlns ones included.
	 */
	public void setAllAttributes(Attributes aAttributes) {
		for (int i = 0; i < aAttributes.getLength(); i++) {
			setAttribute(aAttributes.getQName(i), aAttributes.getValue(i));
		}
	}

	// =============================================================================
	// Children

	public EmsNode getChild(int aIndex) {
		if (mChilds == null) {
			throw new IndexOutOfBoundsException("Index: " + aIndex + ", Size: 0");
		}
		return mChilds.get(aIndex);
	}

	/**
	 * The first child with that name, or null.
	 */
	public EmsNode getChild(String aName) {
		if (mChilds != null) {
			for (EmsNode child : mChilds) {
				if (child.mName.equals(aName)) {
					return child;
				}
			}
		}
		return null;
	}

	public int getChildSize() {
		return mChilds == null ? 0 : mChilds.size();
	}

	public EmsNode getFirstChild() {
		return getChildSize() == 0 ? null : mChilds.get(0);
	}

	public EmsNode getLastChild() {
		return getChildSize() == 0 ? null : mChilds.get(mChilds.size() - 1);
	}

	/**
	 * The live list, so sorting it reorders the children; null when no child was ever added.
	 */
	public List<EmsNode> getAllChilds() {
		return mChilds;
	}

	/**
	 * A copy of the children as an array, or null when there are none.
	 */
	public EmsNode[] getChildInstance() {
		if (getChildSize() == 0) {
			return null;
		}
		return mChilds.toArray(new EmsNode[mChilds.size()]);
	}

	/**
	 * Walks child names joined by dots, e.g. "Inbox.EmsForm.Page", starting below this node. Null
	 * when a step is missing.
	 */
	public EmsNode getChildFromPath(String aPath) {
		EmsNode node = this;
		for (String name : aPath.split("\\.")) {
			node = node.getChild(name);
			if (node == null) {
				return null;
			}
		}
		return node;
	}

	/**
	 * The named child's value, or null when there is no such child.
	 */
	public String getChildValue(String aName) {
		EmsNode child = getChild(aName);
		return child == null ? null : child.getValue();
	}

	/**
	 * aDefault when the child is missing or its value is null or empty.
	 */
	public String getChildValue(String aName, String aDefault) {
		String value = getChildValue(aName);
		return (value == null || value.length() == 0) ? aDefault : value;
	}

	/**
	 * 0 when the child is missing or its value is not a whole number.
	 */
	public int getChildValueInt(String aName) {
		String value = getChildValue(aName);
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
			}
		}
		return 0;
	}

	public void addChild(EmsNode aNode) {
		if (mChilds == null) {
			mChilds = new ArrayList<EmsNode>();
		}
		aNode.mParent = this;
		mChilds.add(aNode);
	}

	public void addChild(String aName, String aValue) {
		addChild(new EmsNode(aName, aValue));
	}

	/**
	 * Called by EmsReader for each element below the root. Subclasses pick the child's class; the
	 * reader applies the attributes afterwards.
	 */
	public EmsNode createChild(String aChildName, Attributes aAttributeSet) {
		EmsNode child_node = new EmsNode(aChildName);
		addChild(child_node);
		return child_node;
	}

	/**
	 * Removes the first child with that name.
	 */
	public void removeChild(String aName) {
		EmsNode child = getChild(aName);
		if (child != null) {
			mChilds.remove(child);
		}
	}

	public void removeChild(int aIndex) {
		mChilds.remove(aIndex);
	}

	/**
	 * True when a child has the same content as aNode (name, value, attributes and children),
	 * since a node read afresh is never the same object.
	 */
	public boolean containsChild(EmsNode aNode) {
		if (mChilds != null) {
			for (EmsNode child : mChilds) {
				if (sameContent(child, aNode)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean sameContent(EmsNode aNode1, EmsNode aNode2) {
		if (!aNode1.mName.equals(aNode2.mName)
				|| !(aNode1.mValue == null ? aNode2.mValue == null : aNode1.mValue.equals(aNode2.mValue))
				|| !aNode1.getAllAttributeNames().equals(aNode2.getAllAttributeNames())
				|| aNode1.getChildSize() != aNode2.getChildSize()) {
			return false;
		}
		for (String name : aNode1.getAllAttributeNames()) {
			if (!aNode1.getAttribute(name).equals(aNode2.getAttribute(name))) {
				return false;
			}
		}
		for (int i = 0; i < aNode1.getChildSize(); i++) {
			if (!sameContent(aNode1.mChilds.get(i), aNode2.mChilds.get(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Iterator<EmsNode> iterator() {
		if (mChilds == null) {
			return Collections.<EmsNode> emptyList().iterator();
		}
		return mChilds.iterator();
	}

	// =============================================================================
	// Search and reshape

	/**
	 * Depth first, this node included; the first node with that name, or null.
	 */
	public EmsNode searchNodeByName(String aName) {
		if (mName.equals(aName)) {
			return this;
		}
		if (mChilds != null) {
			for (EmsNode child : mChilds) {
				EmsNode found = child.searchNodeByName(aName);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Through the whole tree, every text leaf (a child with no children and no attributes) becomes
	 * an attribute of its parent, named after it and holding its value ("" for none), and is
	 * removed from the children. For example, Status with StatusCode and StatusDesc children ends
	 * with those two attributes. Children holding more than text stay.
	 */
	public void optimizationAll() {
		if (mChilds == null) {
			return;
		}
		Iterator<EmsNode> iterator = mChilds.iterator();
		while (iterator.hasNext()) {
			EmsNode child = iterator.next();
			child.optimizationAll();
			if (child.getChildSize() == 0 && child.getAttributeSize() == 0) {
				setAttribute(child.mName, child.getValue(""));
				iterator.remove();
			}
		}
	}

	/**
	 * Replaces the children with one group node per distinct value of aAttributeName, in order of
	 * first appearance; each group holds, in order, the children sharing that value.
	 */
	public void groupChildByAttribute(String aAttributeName) {
		if (mChilds == null) {
			return;
		}
		LinkedHashMap<String, EmsNode> groups = new LinkedHashMap<String, EmsNode>();
		for (EmsNode child : mChilds) {
			String key = child.getAttribute(aAttributeName);
			EmsNode group = groups.get(key);
			if (group == null) {
				group = new EmsNode(child.mName);
				group.mParent = this;
				groups.put(key, group);
			}
			group.addChild(child);
		}
		mChilds = new ArrayList<EmsNode>(groups.values());
	}

	/**
	 * Sorts the children by the text of aAttributeName, ascending; children without it come first.
	 */
	public void sortChildByAttribute(final String aAttributeName) {
		if (mChilds != null) {
			Collections.sort(mChilds, new Comparator<EmsNode>() {
				@Override
				public int compare(EmsNode aNode1, EmsNode aNode2) {
					return EmsUtils.compareString(aNode1.getAttribute(aAttributeName), aNode2.getAttribute(aAttributeName));
				}
			});
		}
	}

	// =============================================================================
	// Sorting and hooks

	public long getCompareValue() {
		return mCompareValue;
	}

	public void setCompareValue(long aCompareValue) {
		mCompareValue = aCompareValue;
	}

	public void onReadStart() {
	}

	public void onReadFinished() {
	}

	public void onWriteStart() {
	}

	public void onWriteFinished() {
	}

	// =============================================================================
	// Text form

	/**
	 * The node as XML that EmsReader reads back.
	 */
	@Override
	public String toString() {
		return toString(false);
	}

	/**
	 * isRoot adds the XML declaration in front.
	 */
	public String toString(boolean isRoot) {
		StringWriter writer = new StringWriter();
		try {
			EmsWriter.writeXmlToWriter(writer, this, isRoot);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
}
