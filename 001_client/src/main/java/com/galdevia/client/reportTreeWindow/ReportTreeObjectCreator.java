package com.galdevia.client.reportTreeWindow;

import org.jdom.Element;

/**
 * Turns one XML element into the user object for its tree node. Called once per element.
 */
public interface ReportTreeObjectCreator
{
	/**
	 * Create a tree object based on the data from the XML Element.
	 */
	public Object createTreeObject( Element element );
}
