/*
 * Holds how many level pages the chooser builds.
 */
package com.tellaza.guessxhy;

public class Constant {
	public static int totalGroup = 10;
}
