/*
 * Shows a small comment icon when the row's has-comments field is true and no icon otherwise, but
 * only in the center view's own table. The cell text is always blank.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers;

import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

public class STCommentCellRenderer extends STDefaultCellRenderer
{
	private static final long serialVersionUID = 1L;

	protected final StringCenterView centerView;
	
	public STCommentCellRenderer(StringCenterView centerView)
	{
		super(false);
		this.centerView = centerView;
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
	{
		Component component = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

		// Initialize Properties
		if(!STDefaultCellRenderer.initializeRowProperties(row, table))
		{
			return component;
		}
		
		// Begin Label Customization
		// Handle "Has Comments" Renderer
		if(centerView.getTable().getTable().equals(table))
		{
			MapleDataField dataField = centerView.getTable().getRow(row, Repository.STRING_HAS_COMMENTS.getName());
			
			if (component instanceof JLabel)
			{
				boolean hasComments = dataField.getValueBool();
				
				if (hasComments)
				{
					((JLabel)component).setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_COMMENT_TINY));
				}
				else
				{
					((JLabel)component).setIcon(null);
				}
			}
		}
		return component;
	}
}
