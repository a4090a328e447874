/*
 * Exercises the eform tree through EmsReader and the node API: parsing with entities and CDATA,
 * writing back with toString, path and name lookups, deep clone, matching by content, and
 * reshaping into attributes and groups. Each test builds its own tree from a string or by hand, so
 * the tests do not depend on each other.
 */
package com.zalteno.eform.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalteno.eform.EmsBox;
import com.zalteno.eform.EmsForm;

import org.junit.Test;

/**
 * The eform tree as the services use it: SOAP replies parsed, queried and reshaped, and trees
 * saved as XML text and read back.
 */
public class EformXmlTreeTest {

	@Test
	public void savedXmlReadsBackTheSame() {
		// The attribute holds escaped ampersands, quotes and angle brackets, the Name text has
		// spaces around it, and Seat holds CDATA, so the round trip covers escaping, trimming and
		// CDATA.
		String xml = "<PNR note=\"a &amp; &quot;b&quot; &lt;c&gt;\"><Name>  王小明 &amp; Bob </Name><Seat><![CDATA[12A <window>]]></Seat><Empty/></PNR>";
		EmsNode node = EmsReader.readXmlFromString(xml);
		assertEquals("a & \"b\" <c>", node.getAttribute("note"));
		// Leading and trailing spaces of the text are dropped, and the escaped ampersand comes
		// back as a plain &.
		assertEquals("王小明 & Bob", node.getChildValue("Name"));
		assertEquals("12A <window>", node.getChildValue("Seat"));
		String saved = node.toString();
		// Only the second save is compared with the first; the saved text need not equal the input
		// string.
		assertEquals(saved, EmsReader.readXmlFromString(saved).toString());
		// An unclosed element gives null rather than a partial tree.
		assertNull(EmsReader.readXmlFromString("<PNR>"));
	}

	@Test
	public void queriesFindNodesByPathAndName() {
		EmsNode node = EmsReader.readXmlFromString(
				"<soap:Envelope><soap:Body><Result><Code></Code><Data><Status>1</Status></Data></Result></soap:Body></soap:Envelope>");
		// Paths are dot-separated child names below the node itself, so the root's own name is not
		// part of the path; skipping a level, as in soap:Body.Data, gives null.
		assertEquals("1", node.getChildFromPath("soap:Body.Result.Data.Status").getValue());
		assertNull(node.getChildFromPath("soap:Body.Data"));
		// searchNodeByName also matches the node it is called on, so asking for the root's own
		// name returns the root.
		assertSame(node, node.searchNodeByName("soap:Envelope"));
		EmsNode result = node.searchNodeByName("Result");
		assertEquals("1", result.searchNodeByName("Status").getValue());
		// A missing child gives null, while the defaulted form returns the default both for a
		// missing child and for Code, whose element is empty.
		assertNull(result.getChildValue("Message"));
		assertEquals("0", result.getChildValue("Code", "0"));
		assertEquals("0", result.getChildValue("Message", "0"));
	}

	@Test
	public void cloneIsDeepAndKeepsChildClasses() {
		EmsBox box = new EmsBox("Inbox");
		EmsForm form = new EmsForm("F1");
		form.addChild(new EmsNode("PartQty", "1"));
		box.addChild(form);
		EmsNode copy = box.clone();
		// Changing a child value and an attribute on the copy leaves the original form untouched,
		// so children and attributes are copied too.
		copy.getChild(0).getChild("PartQty").setValue("5");
		copy.getChild(0).setAttribute("read", true);
		assertEquals("1", form.getChildValue("PartQty"));
		assertNull(form.getAttribute("read"));
		assertTrue(copy.getChild(0) instanceof EmsForm);
		assertNotSame(form, copy.getChild(0));
		// Copied children point at the copied parent, not at box.
		assertSame(copy, copy.getChild(0).getParent());
	}

	@Test
	public void partCacheMatchesByContentAfterReload() {
		// An unnamed root still writes valid XML, so the cache survives a save and reload.
		EmsNode cache = new EmsNode();
		EmsNode part = EmsReader.readXmlFromString("<clsPart><PartNo>P1</PartNo></clsPart>");
		cache.addChild(part);
		EmsNode reloaded = EmsReader.readXmlFromString(cache.toString());
		assertEquals(1, reloaded.getChildSize());
		// containsChild compares by content: a freshly parsed P1 part matches the reloaded one,
		// while P2 does not.
		assertTrue(reloaded.containsChild(EmsReader.readXmlFromString("<clsPart><PartNo>P1</PartNo></clsPart>")));
		assertTrue(!reloaded.containsChild(EmsReader.readXmlFromString("<clsPart><PartNo>P2</PartNo></clsPart>")));
	}

	@Test
	public void optimizationTurnsTextLeavesIntoAttributes() {
		EmsNode node = EmsReader.readXmlFromString(
				"<Reply><Status><StatusCode>0</StatusCode><StatusDesc>OK</StatusDesc><Empty/></Status>"
						+ "<Airports><Airport><AirportCode>TPE</AirportCode></Airport></Airports></Reply>");
		// optimizationAll turns text-only leaf children into attributes of their parent and
		// removes them as children; an empty element becomes an empty-string attribute, and nested
		// nodes such as Airport are handled the same way.
		node.optimizationAll();
		EmsNode status = node.searchNodeByName("Status");
		assertEquals(0, status.getAttributeInt("StatusCode", -1));
		assertEquals("OK", status.getAttribute("StatusDesc"));
		assertEquals("", status.getAttribute("Empty"));
		assertEquals(0, status.getChildSize());
		assertEquals("TPE", node.getChild("Airports").getFirstChild().getAttribute("AirportCode"));
	}

	@Test
	public void flightLegsGroupByNumberThenSortByDeparture() {
		EmsNode data = EmsReader.readXmlFromString("<ResultData>"
				+ "<Leg FltNumber=\"CX2\" STD=\"2012-05-01T09:00\"/><Leg FltNumber=\"CX1\" STD=\"2012-05-01T08:00\"/>"
				+ "<Leg FltNumber=\"CX2\" STD=\"2012-05-01T07:00\"/></ResultData>");
		// Grouping by FltNumber wraps the legs into one child per distinct value, in order of
		// first appearance: CX2 with two legs, then CX1.
		data.groupChildByAttribute("FltNumber");
		assertEquals(2, data.getChildSize());
		EmsNode group = data.getFirstChild();
		assertEquals(2, group.getChildSize());
		assertEquals("CX2", group.getLastChild().getAttribute("FltNumber"));
		assertEquals("CX1", data.getLastChild().getFirstChild().getAttribute("FltNumber"));
		// Sorting the CX2 group by STD puts the 07:00 leg, which was read last, ahead of the 09:00
		// one.
		group.sortChildByAttribute("STD");
		assertEquals("2012-05-01T07:00", group.getFirstChild().getAttribute("STD"));
	}
}
