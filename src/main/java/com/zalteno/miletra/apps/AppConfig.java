/*
 * Holds one compile-time boolean flag, set to false.
 */
package com.zalteno.miletra.apps;

public class AppConfig {
	public static final boolean IS_HAMI=false;
}
