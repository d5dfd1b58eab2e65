/*
 * A script read position that parsing calls share and advance.
 */
package com.galdevia.server.common.locScript.general;

public class PC {
	public int counter = 0;
}
