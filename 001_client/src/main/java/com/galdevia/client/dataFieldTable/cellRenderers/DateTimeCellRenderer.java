/*
 * Converts a date-time string from a row's named column from the server time zone to the client
 * time zone for display. The server zone may be passed to the constructor. When it is null, it is
 * taken from the currently selected data object's connection and kept for all later cells. Setters
 * let the column and client zone change after the renderer is installed.
 */
package com.galdevia.client.dataFieldTable.cellRenderers;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.Component;
import java.util.TimeZone;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DateTimeCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	
	private DataFieldTable dataFieldTable;
	private String dateTimeColumnName;
	private TimeZone clientTimeZone;
	private TimeZone serverTimeZone;
	
	public DateTimeCellRenderer(DataFieldTable dataFieldTable, String dateTimeColumnName, 
			TimeZone clientTimeZone, TimeZone serverTimeZone)
	{
		this.dataFieldTable = dataFieldTable;
		this.dateTimeColumnName = dateTimeColumnName;
		this.clientTimeZone = clientTimeZone;
		this.serverTimeZone = serverTimeZone; 
	}
	
	public void setDateTimeColumnName(String dateTimeColumnName) {
		this.dateTimeColumnName = dateTimeColumnName;
	}
	
	public void setClientTimeZone(TimeZone clientTimeZone) {
		this.clientTimeZone = clientTimeZone;
	}

	@Override 
	public Component getTableCellRendererComponent(JTable table, Object value, 
		boolean isSelected, boolean hasFocus, int row, int column) {

		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		
		// Once filled in here, serverTimeZone stays set, so later calls skip this lookup even
		// after a different object is selected.
		if (serverTimeZone == null) {
			DataObject dataObject = ApplicationEngine.getSelelectedDataObject();
			// With no selected object the cell stays blank, because the base call was given an
			// empty string.
			if (dataObject == null) return this;
			serverTimeZone = dataObject.getConnectionManager().getServerTimeZone();
		}
		
		MapleDataField dataField = dataFieldTable.getRow(row, dateTimeColumnName);
				 
		// Without the field or either zone, the raw cell value is shown unconverted.
		if (dataField == null || serverTimeZone == null || clientTimeZone == null) {
			setValue(value);
		}
		else {
			String dateTime = dataField.getValue();
			// An empty stored value stays empty and skips the conversion.
			if (!dateTime.equals("")) {
				String localDateTime = StringUtility.getLocalTime(dateTime, serverTimeZone, clientTimeZone);
				setValue(localDateTime);
			}
			else {
				setValue("");
			}
		}
		
		return this;
	}
}
