package com.zalteno.miletra.apps;

/**
 * Wrapper class for Manifest information.
 */
public final class Manifest
{
	/**
	 * Wrapper class for Manifest.permission information.
	 */
	public final static class permission
	{
		/**
		 * Full name of the C2D_MESSAGE permission used by this app.
		 */
		public static final String C2D_MESSAGE = "com.miletra.cimobile.permission.C2D_MESSAGE";
	}
}
