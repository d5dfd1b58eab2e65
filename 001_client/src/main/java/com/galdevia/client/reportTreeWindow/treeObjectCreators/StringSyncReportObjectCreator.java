/*
 * Labels each tree node, e.g. <Source_Text>Hi</Source_Text> gives "Source Text: Hi", or just
 * "Source Text" when the element has no text.
 */
package com.galdevia.client.reportTreeWindow.treeObjectCreators;

import com.galdevia.client.reportTreeWindow.ReportTreeObjectCreator;

import org.jdom.Element;

public class StringSyncReportObjectCreator 
							implements ReportTreeObjectCreator 
{
	@Override
	public Object createTreeObject( Element element ) 
	{
		String text = element.getName().replace('_', ' ' );
		String val = element.getText(); 
		
		if ( !val.equals( "" ) )
		{
			text = text + ": " + val;
		}
			
		return text;
	}

}
