package com.galdevia.client.wizard.translationExportTemplateWizard;

import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import org.json.JSONObject;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectExportOptionsPanel extends JPanel implements ActionListener  {
	
	private static final long serialVersionUID = 1L;
	
	protected static final int ROW				= 20;
	
	private final int PANEL_WIDTH;
	
	private JComboBox<SelectedColumn> cboSortBy;
	private JComboBox<SelectedColumn> cboThenSortBy;
	private JComboBox<String> cboSortByOrder;
	private JComboBox<String> cboThenSortByOrder;

	/**
	 * Both order combos share these strings. They are exactly what getExportOptions stores as
	 * "order" and what setupExportOptions selects back.
	 */
	private String[] orders = {"A to Z", "Z to A"};
	
	/**
	 * These hold the chosen sort columns. After setupExportOptions they may be detached objects
	 * until populatedComboboxes resolves them against the current combo items.
	 */
	private SelectedColumn sortBy;
	private SelectedColumn thenSortBy;
	
	private List<DataFieldRow> listOfSelectedColumns = new ArrayList<DataFieldRow>();
	private DataFieldTable tblSelectedColumns;
	/**
	 * This is set while the combos are rebuilt, because removeAllItems, addItem and
	 * setSelectedItem fire action events that actionPerformed must ignore.
	 */
	private boolean isPopulating = false;
	

	/**
	 * The table is kept by reference, not copied, so later changes to it appear in the combos only
	 * when populatedComboboxes runs again.
	 */
	public SelectExportOptionsPanel(int panelWidth, DataFieldTable tblSelectedColumns) {
		
		super(null);
		this.PANEL_WIDTH				= panelWidth;
		this.tblSelectedColumns			= tblSelectedColumns;
		
		createPanel();
		
		populatedComboboxes();
	}	

	/**
	 * Builds {"sorting":{"sortBy":{...},"thenSortBy":{...}}}, with the four column fields and the
	 * order text for each level, indented two spaces. If anything throws, for example when a sort
	 * column is still null, the result stays the empty object "{}".
	 */
	public String getExportOptions() {
		
		String exportOptions = "{}";
		
		try {
			JSONObject jsonExportOptions 		= new JSONObject();
			
			JSONObject jsonSorting		 		= new JSONObject();
			
			JSONObject jsonSortBy				= new JSONObject();
			jsonSortBy.put("dataName", sortBy.dataName);
			jsonSortBy.put("languageCode", sortBy.languageCode);
			jsonSortBy.put("countryCode", sortBy.countryCode);
			jsonSortBy.put("description", sortBy.description);
			// The order comes straight from the combo's current selection, while the column comes
			// from the field that actionPerformed keeps in step.
			jsonSortBy.put("order", cboSortByOrder.getSelectedItem());
			
			JSONObject jsonThenBy				= new JSONObject();
			jsonThenBy.put("dataName", thenSortBy.dataName);
			jsonThenBy.put("languageCode", thenSortBy.languageCode);
			jsonThenBy.put("countryCode", thenSortBy.countryCode);
			jsonThenBy.put("description", thenSortBy.description);
			jsonThenBy.put("order", cboThenSortByOrder.getSelectedItem());

			jsonSorting.put("sortBy", jsonSortBy);
			jsonSorting.put("thenSortBy", jsonThenBy);
			
			jsonExportOptions.put("sorting", jsonSorting);
				
			exportOptions = jsonExportOptions.toString(2);

		} catch (Exception e) {
		}
		
		return exportOptions;
	}
	
	
	
	private void createPanel() {
		
		int y 		= 5;
		
		GuiUtil.newBigLabel(5, y, 600, "Sorting in Excel", this);
		y += 30;
		
		JLabel lblLabel						= GuiUtil.newLabel(5, y, 70, "<html><b>Sort by:</b></html>", this);
		this.add(lblLabel);
		
		cboSortBy							= new JComboBox<SelectedColumn>();
		// The x positions are: label at 5 (70 wide), column combo at 80 (250 wide), and order
		// combo at 5 + 75 + 250 + 5 = 335 (80 wide).
		cboSortBy.setBounds(5 + 75, y, 250, 20);
		cboSortBy.addActionListener(this);
		this.add(cboSortBy);
		
		cboSortByOrder						= new JComboBox<String>(orders);
		cboSortByOrder.setBounds(5 + 75 + 250 + 5, y, 80, 20);
		cboSortByOrder.addActionListener(this);
		this.add(cboSortByOrder);
		
		y += 22;
		
		lblLabel							= GuiUtil.newLabel(5, y, 70, "<html><b>Then by:</b></html>", this);
		this.add(lblLabel);
		
		cboThenSortBy						= new JComboBox<SelectedColumn>();
		cboThenSortBy.setBounds(5 + 75, y, 250, 20);
		cboThenSortBy.addActionListener(this);
		this.add(cboThenSortBy);
		
		cboThenSortByOrder					= new JComboBox<String>(orders);
		cboThenSortByOrder.setBounds(5 + 75 + 250 + 5, y, 80, 20);
		cboThenSortByOrder.addActionListener(this);
		this.add(cboThenSortByOrder);
		
		// set panel size
		y += 50;

		// The preferred height works out to 5 + 30 + 22 + 50 = 107 pixels.
		Dimension preferredSize = new Dimension(PANEL_WIDTH - 20, y);
		this.setPreferredSize(preferredSize);
	}
	
	
	/**
	 * Registers an outside listener on all four combos under one shared command string. That
	 * listener is not gated by isPopulating, so it also hears the events fired while the combos
	 * are rebuilt.
	 */
	public void addActionListener(ActionListener listener, String command) {
		
		cboSortBy.setActionCommand(command);
		cboSortBy.addActionListener(listener);
		
		cboThenSortBy.setActionCommand(command);
		cboThenSortBy.addActionListener(listener);
		
		cboSortByOrder.setActionCommand(command);
		cboSortByOrder.addActionListener(listener);
		
		cboThenSortByOrder.setActionCommand(command);
		cboThenSortByOrder.addActionListener(listener);	
	}
	
	/**
	 * An empty string skips parsing and keeps the current choices. If a key is missing or the JSON
	 * is malformed, reading stops at that point, and whatever was set before it is kept. The lists
	 * are rebuilt afterwards so each loaded column is matched to a current entry.
	 */
	public void setupExportOptions(String exportOptions) {
		
		isPopulating = true;
		
		if(!"".equals(exportOptions)) {
			
			try {
				JSONObject jsonExportOptions 		= new JSONObject(exportOptions);
				
				//sorting
				JSONObject jsonSorting				= jsonExportOptions.getJSONObject("sorting");
				
				JSONObject jsonSortBy				= jsonSorting.getJSONObject("sortBy");
				// This is a new object, not one of the combo items; selectItemInComboBox later
				// finds the item with equal field values.
				sortBy = new SelectedColumn(jsonSortBy.getString("dataName"), jsonSortBy.getString("languageCode"), jsonSortBy.getString("countryCode"), jsonSortBy.getString("description"));
				
				JSONObject jsonThenSortBy			= jsonSorting.getJSONObject("thenSortBy");
				thenSortBy = new SelectedColumn(jsonThenSortBy.getString("dataName"), jsonThenSortBy.getString("languageCode"), jsonThenSortBy.getString("countryCode"), jsonThenSortBy.getString("description"));
			
				//order
				cboSortByOrder.setSelectedItem(jsonSortBy.getString("order"));
				cboThenSortByOrder.setSelectedItem(jsonThenSortBy.getString("order"));
				
			} catch (Exception e) {
			}
		}
		populatedComboboxes();		
	}
	
	public void populatedComboboxes() {
		
		isPopulating = true;

		try {
			
			cboSortBy.removeAllItems();
			cboThenSortBy.removeAllItems();
			
			listOfSelectedColumns.clear();
			
			SelectedColumn noneItem = new SelectedColumn("<none>", "", "", "");
			
			//add <none> in the beginning of the list
			cboSortBy.addItem(noneItem);
			cboThenSortBy.addItem(noneItem);
			
			for (int row = 0; row < tblSelectedColumns.getRowCount(); row++) {

				DataFieldRow dfRow = tblSelectedColumns.getDataFieldRow(row);
				listOfSelectedColumns.add(dfRow);
				
				String dataName = dfRow.getDataField(Repository.DATA_NAME.getName()).getValue();
				String languageCode = dfRow.getDataField(Repository.LANGUAGE_CODE.getName()).getValue();
				String countryCode = dfRow.getDataField(Repository.COUNTRY_CODE.getName()).getValue();
				String description = dfRow.getDataField(Repository.DESCRIPTION.getName()).getValue();
				
				cboSortBy.addItem(new SelectedColumn(dataName, languageCode, countryCode, description));
				cboThenSortBy.addItem(new SelectedColumn(dataName, languageCode, countryCode, description));
			}
			
			
			// Null only before the first populate; afterwards it is reset to the combo's selection below.
			if (sortBy == null) {
				sortBy = noneItem;
			}
			
			if (thenSortBy == null) {
				thenSortBy = noneItem;
			}
			
			selectItemInComboBox(sortBy, cboSortBy);
			selectItemInComboBox(thenSortBy, cboThenSortBy);
			// The fields are read back from the combos so they point at live combo items rather
			// than at the objects they were matched against.
			sortBy = (SelectedColumn) cboSortBy.getSelectedItem();
			thenSortBy = (SelectedColumn) cboThenSortBy.getSelectedItem();
	
			
		} catch (Exception e) {
		}
		
		// The flag is cleared after the try, so an exception during the rebuild does not leave
		// actionPerformed switched off.
		isPopulating = false;
	}
	
	/**
	 * Selects the first item whose four fields all equal itemToSelect's. With no match, the
	 * combo's selection is left as it was.
	 */
	private void selectItemInComboBox(SelectedColumn itemToSelect, JComboBox<SelectedColumn> cbo) {
		
		for (int i = 0; i < cbo.getItemCount(); i++) {
			
			SelectedColumn item = cbo.getItemAt(i);
			
			if (itemToSelect.isEqual(item)) {
				
				cbo.setSelectedItem(item);
				break;
			}
		}
	}
	
	private class SelectedColumn {
		
		public String dataName;
		public String languageCode;
		public String countryCode;
		public String description;
		
		public SelectedColumn(String dataName, String languageCode, String countryCode, String description) {
			
			this.dataName = dataName;
			this.languageCode = languageCode;
			this.countryCode = countryCode;
			this.description = description;
		}
		
		@Override
		public String toString() {
			
			// The combo shows only the description, so two rows with the same description look
			// alike but are still told apart by isEqual.
			return description;
		}
		
		/**
		 * Compares the fields string by string. It is used in place of equals, which this class
		 * does not override.
		 */
		public boolean isEqual(SelectedColumn s) {
			
			if(s.dataName.equals(dataName) && 
					s.languageCode.equals(languageCode) && 
					s.countryCode.equals(countryCode) && 
					s.description.equals(description)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * On any combo event, including events from the order combos, both chosen columns are copied
	 * from the combos, unless a rebuild is under way.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		if (!isPopulating) {
			
			sortBy = (SelectedColumn) cboSortBy.getSelectedItem();
			thenSortBy = (SelectedColumn) cboThenSortBy.getSelectedItem();
		}
	}
}
