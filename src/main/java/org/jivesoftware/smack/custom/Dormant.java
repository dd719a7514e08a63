/*
 * Holds a single public static boolean flag, false at class load and writable by any code.
 */
package org.jivesoftware.smack.custom;

public class Dormant {

	public static boolean isDormant = false;
	
}
