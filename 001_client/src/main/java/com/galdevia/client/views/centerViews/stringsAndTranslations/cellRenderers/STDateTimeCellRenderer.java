/*
 * Shows a date-time column converted from the server's time zone to the client's. The column name
 * and the client zone can be replaced later through setters. The server zone comes from the
 * constructor or, when that is null, is fetched from the active project's connection manager on
 * the first render and kept in the field.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.Component;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JTable;

public class STDateTimeCellRenderer extends STDefaultCellRenderer
{
	private static final long serialVersionUID = 1L;

	private String dateTimeColumnName;
	private TimeZone clientTimeZone;
	private TimeZone serverTimeZone;

	public STDateTimeCellRenderer(	StringCenterView centerView,
									String			 dateTimeColumnName,
									TimeZone		 clientTimeZone,
									TimeZone		 serverTimeZone				
								 )
	{
		super(false);

		this.dateTimeColumnName = dateTimeColumnName;
		this.clientTimeZone     = clientTimeZone;
		this.serverTimeZone     = serverTimeZone;
	}

	public void setDateTimeColumnName(String dateTimeColumnName)
	{
		this.dateTimeColumnName = dateTimeColumnName;
	}
	
	public void setClientTimeZone(TimeZone clientTimeZone)
	{
		this.clientTimeZone = clientTimeZone;
	}

	
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
	{
		Component component = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

		if(serverTimeZone == null)
		{
			String projectId = ProjectManager.getActiveProject().getProjectId();
			DataObject projectDataObject = DataController.getDataObject(projectId);
			if(projectDataObject == null)
			{
				// If the project's data object is missing, the cell stays blank. Because
				// serverTimeZone is still null, the lookup runs again on the next render.
				return component;
			}
		
			serverTimeZone = projectDataObject.getConnectionManager().getServerTimeZone();
		}
				
		DataFieldTable tblTable = ((DataFieldTable.WrappedTable)table).getDataFieldTable();
		MapleDataField dataField = tblTable.getRow(row, dateTimeColumnName);
		
		String localDateTime = "";
		
		if (dataField != null && serverTimeZone != null && clientTimeZone != null)
		{
			String dateTime = dataField.getValue();
			// An empty stored value stays empty and is not passed to the converter.
			if(!dateTime.equals(""))
			{
				localDateTime = StringUtility.getLocalTime(dateTime, serverTimeZone, clientTimeZone);
			}
		}
		else
		{
			// Without the field or either time zone, the cell shows the table's own value as text,
			// with no conversion.
			localDateTime = value.toString();
		}
		
		if(component instanceof JLabel)
		{
			((JLabel)component).setText(localDateTime);
		}
		return component;
	}
	
}
