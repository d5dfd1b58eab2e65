/*
 * Declares a contract that returns a java.awt.Color from two integer arguments, plus a separate
 * overflow color.
 */
package com.galdevia.client.guiComponents.pbColorSelector;

import java.awt.Color;

public interface PBColorSelector {
	Color setColor(int addColor , int usi);
	Color setOverflowColor();
}
