/*
 * Timing and output checks for the eform node classes, run from main. main parses default_test.xml
 * into an EmsForm tree, prints the node found at a dotted path, and then runs only the map-lookup
 * timing. The other methods build a node or box with nine children. They either time repeated
 * child lookups or print a box before and after sorting. Each timing method reads
 * System.currentTimeMillis before and after a million-pass loop, so every figure is a coarse
 * wall-clock reading in milliseconds.
 */
import com.zalteno.eform.EmsBox;
import com.zalteno.eform.EmsForm;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.eform.base.EmsReader;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the class used for testing the eform application.
 * Everything here doesn't have any effect on the application.
 */
public class app {
	
	/**
	 * The third test of the get_child function, using a map lookup.
	 */
	private static void testGetTime3() {
		// This form is not used by the timed loop; it is only cloned and printed afterwards.
		EmsNode node = new EmsForm("test");

		// The keys and values match the children built in testGetTime1, so both loops do the same
		// eight lookups per pass and their times can be compared.
		Map<String,EmsNode> map=new HashMap<String,EmsNode>();
		map.put("test1",new EmsNode("test1", "2011/12/01"));
		map.put("test2",new EmsNode("test2", "2000/05/24"));
		map.put("test3",new EmsNode("test3", "2012/04/15"));
		map.put("test4",new EmsNode("test4", "2010/03/18"));
		map.put("test5",new EmsNode("test5", "2012/04/14"));
		map.put("test6",new EmsNode("test6", "2010/10/03"));
		map.put("test7",new EmsNode("test7", "2013/01/01"));
		map.put("test8",new EmsNode("test8", "2000/08/31"));
		map.put("test9",new EmsNode("test9", "1999/10/02"));
		
		long get_start = System.currentTimeMillis();
		// Each pass does eight lookups, 8,000,000 in all, and discards the results; test4 and
		// test6 are never looked up and test9 is looked up twice.
		for(int i = 0;i < 1000000;i++) {
			map.get("test1");
			map.get("test3");
			map.get("test7");
			map.get("test2");
			map.get("test9");
			map.get("test8");
			map.get("test5");
			map.get("test9");
		}
		long get_end = System.currentTimeMillis();
		// Elapsed milliseconds, for example start 1000 and end 1350 give 350.
		long get_time = get_end - get_start;
		
		// The result of clone is held as an EmsNode, and printing it shows what the copy contains.
		node = node.clone();
		System.out.println("clone:" + node);
		
		System.out.println("get time 3:" + get_time);
	}
	
	/**
	 * The second timing test; times an empty loop over a node with children.
	 */
	private static void testGetTime2() {
		EmsNode node = new EmsNode("test");
		node.addChild(new EmsNode("test1", "2011/12/01"));
		node.addChild(new EmsNode("test2", "2000/05/24"));
		node.addChild(new EmsNode("test3", "2012/04/15"));
		node.addChild(new EmsNode("test4", "2010/03/18"));
		node.addChild(new EmsNode("test5", "2012/04/14"));
		node.addChild(new EmsNode("test6", "2010/10/03"));
		node.addChild(new EmsNode("test7", "2013/01/01"));
		node.addChild(new EmsNode("test8", "2000/08/31"));
		node.addChild(new EmsNode("test9", "1999/10/02"));
		
		long get_start = System.currentTimeMillis();
		// With nothing in the body, this figure is the cost of the loop alone, a baseline to set
		// against get time 1 and get time 3.
		for(int i = 0;i < 1000000;i++) {
		}
		long get_end = System.currentTimeMillis();
		long get_time = get_end - get_start;
		
		System.out.println("get time 2:" + get_time);
	}
	
	/**
	 * The first test of the get_child function.
	 */
	private static void testGetTime1() {
		EmsNode node = new EmsNode("test");
		node.addChild(new EmsNode("test1", "2011/12/01"));
		node.addChild(new EmsNode("test2", "2000/05/24"));
		node.addChild(new EmsNode("test3", "2012/04/15"));
		node.addChild(new EmsNode("test4", "2010/03/18"));
		node.addChild(new EmsNode("test5", "2012/04/14"));
		node.addChild(new EmsNode("test6", "2010/10/03"));
		node.addChild(new EmsNode("test7", "2013/01/01"));
		node.addChild(new EmsNode("test8", "2000/08/31"));
		node.addChild(new EmsNode("test9", "1999/10/02"));
		
		long get_start = System.currentTimeMillis();
		for(int i = 0;i < 1000000;i++) {
			// These are the same eight names, in the same order, as the map lookups in
			// testGetTime3, but here the lookup goes through EmsNode.getChild by name.
			node.getChild("test1");
			node.getChild("test3");
			node.getChild("test7");
			node.getChild("test2");
			node.getChild("test9");
			node.getChild("test8");
			node.getChild("test5");
			node.getChild("test9");
		}
		long get_end = System.currentTimeMillis();
		long get_time = get_end - get_start;
		
		System.out.println("get time 1:" + get_time);
	}
	
	/**
	 * This function is used for testing if the sortByDate function works or not.
	 */
	private static void testGetTime0() {		
		// Every child is an EmsForm, so the casts on getChild(int) below hold.
		EmsBox node = new EmsBox("Inbox");
		node.addChild(new EmsForm("test1"));
		node.addChild(new EmsForm("test2"));
		node.addChild(new EmsForm("test3"));
		node.addChild(new EmsForm("test4"));
		node.addChild(new EmsForm("test5"));
		node.addChild(new EmsForm("test6"));
		node.addChild(new EmsForm("test7"));
		node.addChild(new EmsForm("test8"));
		node.addChild(new EmsForm("test9"));
		
		((EmsForm)node.getChild(0)).setReceivedDate("2012-01-05 01:01:01 +0800");
		((EmsForm)node.getChild(1)).setReceivedDate("2012-06-07 01:01:01 +0800");
		((EmsForm)node.getChild(2)).setReceivedDate("2012-08-21 01:01:01 +0800");
		((EmsForm)node.getChild(3)).setReceivedDate("2012-10-16 01:01:01 +0800");
		((EmsForm)node.getChild(4)).setReceivedDate("2012-03-19 01:01:01 +0800");
		((EmsForm)node.getChild(5)).setReceivedDate("2012-12-09 01:01:01 +0800");
		((EmsForm)node.getChild(6)).setReceivedDate("2012-08-01 01:01:01 +0800");
		((EmsForm)node.getChild(7)).setReceivedDate("2012-11-30 01:01:01 +0800");
		((EmsForm)node.getChild(8)).setReceivedDate("2012-11-21 01:01:01 +0800");
		
		System.out.println("test box:" + node);
		
		// sortByDate is called on the original box and changes it in place before the copy is
		// made.
		node.sortByDate();
		
		// The copy is built from the already sorted box, so printing it shows whether the new
		// order carries over to a copy.
		EmsBox new_node = new EmsBox(node);
		
		System.out.println("test box sorted:" + new_node);
	}
	
	/**
	 * The main function of the eform app; reads the test XML, prints a node from it and runs the third timing test.
	 * @param args
	 * 			Not used.
	 */
	public static void main(String[] args) {
		// A fresh EmsForm is passed to the reader together with the file path, and the dotted path
		// then walks Inbox, EmsForm, Page and Row, one level per name.
		EmsNode target_node = EmsReader.readXmlFromFilePath("default_test.xml", new EmsForm()).getChildFromPath("Inbox.EmsForm.Page.Row");
		
		System.out.println("target:" + target_node);
		
		// testGetTime3 is the only timing method that main calls.
		testGetTime3();
	}
}
