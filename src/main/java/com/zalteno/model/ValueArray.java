/*
 * An ArrayList of Serializable elements, with a fixed serialVersionUID that keeps its serialized
 * form stable.
 */
package com.zalteno.model;

import java.io.Serializable;
import java.util.ArrayList;

public final class ValueArray extends ArrayList<Serializable> {
	private static final long serialVersionUID = 5354502978976607918L;
}
