/*
 * Debug printing to standard output, switched by one constant flag; while ENABLE is false, every
 * overload does nothing.
 */
package com.miletra.cimobile.utils;

public class DebugLogger {
	/**
	 * When true, tagged messages print as "[tag] message" and each stack trace is followed by a
	 * blank line.
	 */
	private static final boolean ENABLE = false;
	
	public static void println(String aStr) {
		if(ENABLE) System.out.println(aStr);
	}
	
	public static void println(Throwable aThrowable) {
		if(ENABLE) {
			aThrowable.printStackTrace();
			System.out.println();
		}
	}
	
	public static void println(String aTag, String aStr) {
		if(ENABLE) {
			System.out.println("[" + aTag + "] " +  aStr);
		}
	}
	
	public static void println(String aTag, Throwable aThrowable) {
		if(ENABLE) {
			System.out.println("[" + aTag + "] ");
			aThrowable.printStackTrace();
			System.out.println();
		}
	}
	
}
