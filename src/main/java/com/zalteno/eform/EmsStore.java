/*
 * Node type that adds no members to EmsNode.
 */
package com.zalteno.eform;

import com.zalteno.eform.base.EmsNode;

public class EmsStore extends EmsNode {

}
