/*
 * Renders counts in a string-overview table, where row 0 is the source row that every other row is
 * measured against. For translated strings or words, the maximum is the source row's value of the
 * same field. For the has-audio, has-text-image and has-dependent-file fields, it is the source
 * row's matching required count. Row 0 shows coloured text, and other rows show a progress bar
 * that this renderer colours through setColor.
 */
package com.galdevia.client.dataFieldTable.cellRenderers;

import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.guiComponents.MWSimpleProgressBar;
import com.galdevia.client.guiComponents.pbColorSelector.PBColorSelector;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class StringOverviewCellRenderer extends DefaultTableCellRenderer 
	implements PBColorSelector {
	
	private static final long serialVersionUID = 1L;
	
	private FieldDefinition fieldDef;
	private DataFieldTable tblData;

	public StringOverviewCellRenderer(DataFieldTable tblData, FieldDefinition fieldDef) {
		this.fieldDef = fieldDef;
		this.tblData = tblData;
	}
	
	@Override 
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {

		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

		DataFieldRow dataRow = tblData.getDataFieldRow(row);
		
		String filedName = fieldDef.getName();
		
		MapleDataField dataField = dataRow.getDataField(filedName);
		
		// A row without this field shows an empty cell.
		if (dataField == null) {
			setText("");
			return this;			
		}
		
		Integer dataValue = dataField.getValueInt();
		
		// The source row measured against itself is always complete, so it shows its count at 100%
		// in green without a bar.
		if (row == 0 && 
			(fieldDef == Repository.STRING_OVERVIEW_TARGET_TRANSLATED_STRINGS ||
			 fieldDef == Repository.STRING_OVERVIEW_TARGET_TRANSLATED_WORDS))		
		{
			setHorizontalAlignment(CENTER);
			setText("<html><b><font color=\"green\">" + dataValue + " (100%)" + "</font></b></html>");
			return this;
		}
		
		// Field definitions not matched below keep a maximum of 0, so their bar text shows 0%.
		Integer maxValue = 0;
		DataFieldRow sourceRow = tblData.getDataFieldRow(0);
		
		if (fieldDef == Repository.STRING_OVERVIEW_TARGET_TRANSLATED_STRINGS ||
			fieldDef == Repository.STRING_OVERVIEW_TARGET_TRANSLATED_WORDS)
		{
			maxValue = sourceRow.getDataField(fieldDef.getName()).getValueInt();			
		}
		else if (fieldDef == Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_AUDIO) {
			maxValue = sourceRow.getDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_REQ_AUDIO.getName()).getValueInt();
		}
		else if (fieldDef == Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_TEXTIMAGE) {
			maxValue = sourceRow.getDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_REQ_TEXTIMAGE.getName()).getValueInt();
		}
		else if (fieldDef == Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_DEPENDENT_FILE) {
			maxValue = sourceRow.getDataField(Repository.STRING_OVERVIEW_NBR_STRINGS_REQ_DEPENDENT_FILE.getName()).getValueInt();
		}
		
		// source row: existing audio/image/dependent files against the required count
		if (row == 0 && 
			(fieldDef == Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_AUDIO ||
			 fieldDef == Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_TEXTIMAGE ||
			 fieldDef == Repository.STRING_OVERVIEW_NBR_STRINGS_HAS_DEPENDENT_FILE))		
		{
			setHorizontalAlignment(CENTER);
			// Integer.equals compares values, so 12/12 is shown green and 10/12 red.
			String color = dataValue.equals(maxValue) ? "green" : "red"; 			

			setText("<html><b>" +
				"<font color=\"" + color + "\">" + 
			    dataValue + "/" + maxValue + "</font>" +	
				"</b></html>");
			
			return this;
		}
		
		MWSimpleProgressBar pbrValue = new MWSimpleProgressBar(dataValue, maxValue); 
		pbrValue.setColorSelector(this);
		
		// Integer division truncates: 45 of 60 gives "45 (75%)", and 2 of 3 gives 66%. A zero
		// maximum shows 0% and avoids dividing by zero.
		String pbrText = dataValue + " (" + 
				((maxValue > 0) ? 100 * dataValue / maxValue : 0) + "%)"; 
		
		if (row == 0) {
			// The source row can reach this point for field definitions not handled above, and is
			// then shown in bold.
			pbrText = "<html><b>" + pbrText + "</b></html>";
		}
		
		pbrValue.setString(pbrText, 100, 14);
		
		return pbrValue;
	}

	
	private final int COLOR_SCALE_MID_VALUE = 90;
	
	@Override
	public Color setColor(int value, int maxValue) {
		// The colour runs from red to yellow up to 90%, then from yellow to green. At 45%, green
		// is 45*250/90 = 125, giving (250,125,0). At 95%, red is 250 - 5*250/90 = 237, giving
		// (237,250,0). Values above 100% are dark red.
		int percentageComplete = (maxValue > 0) ? 100 * value / maxValue : 0;
		
		if (percentageComplete <= COLOR_SCALE_MID_VALUE) {
			return new Color(250, percentageComplete * 250 / COLOR_SCALE_MID_VALUE, 0);				
		}
		else if (percentageComplete < 100) {
			return new Color(250 - (percentageComplete - COLOR_SCALE_MID_VALUE) * 250 / COLOR_SCALE_MID_VALUE, 250, 0);				
		}
		else if (percentageComplete == 100) {
			// 100% green
			return new Color(0, 250, 0);
		} 
		else {
			// overflow dark red
			return new Color(100, 0, 0);
		}		
	}

	@Override
	public Color setOverflowColor() {
		return new Color(100, 0, 0);
	}
}
