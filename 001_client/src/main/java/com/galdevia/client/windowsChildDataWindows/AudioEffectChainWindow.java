/*
 * Edits an audio effect chain: a name plus an ordered list of audio effects picked from those of
 * the same project. The left table holds the project's effects sorted by name, and the right table
 * holds the chain in order; buttons move rows between the tables and reorder the right one. On
 * load, the stored id list is replayed by selecting each id in the left table and moving it
 * across. On save, the right table's keys are joined back into one string, written to the data
 * object, and then the superclass save runs.
 */
package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.ResIconRenderer;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.utilities.DataObjectUtil;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Listens both to its own buttons (through actionPerformed) and to both tables, so any table
 * change marks the window dirty.
 */
public class AudioEffectChainWindow extends ChildDataWindow implements DataFieldTable.DataFieldTableListener
{
	private static final long serialVersionUID = 1L;
	private static final int WINDOW_WIDTH = 700;
	private static final int WINDOW_HEIGHT = 500;
	
	private static final String ACTION_ADD = "add";
	private static final String ACTION_REMOVE = "remove";
	private static final String ACTION_MOVE_UP = "up";
	private static final String ACTION_MOVE_DOWN = "down";

	// === Components ==================
	private JPanel pnlMain; // Main tab panel
	private JTextField txtAudioEffectChainName;

	private DataFieldTable tblAvailableEffects;
	private DataFieldTable tblSelectedEffects;
	private JButton btnAdd;
	private JButton btnRemove;
	private JButton btnUp;
	private JButton btnDown;
	// =================================

	public AudioEffectChainWindow(DataObject selectedDataObject)
	{
		// fillAvailableEffectsTable dereferences tblAvailableEffects, which is assigned only in
		// createMainTab, so initializeWindow must already have run by the time the superclass
		// constructor returns.
		super(selectedDataObject, WINDOW_WIDTH, WINDOW_HEIGHT);
		setObjectNameComponent(txtAudioEffectChainName);
		// The left table must be filled before getData, because populateSelectedEffectsTable can
		// only pick up ids that are already present in it.
		fillAvailableEffectsTable(selectedDataObject.getProjectId());

		// On a failed load the window is flagged for disposal and setInitialized is skipped, so
		// actionPerformed keeps ignoring button presses.
		if (!this.getData())
		{
			disposeWindow = true;
			return;
		}
		super.setInitialized();
	}

	@Override
	protected void dataBindComponents()
	{
		dataBinder.addComponent(Repository.AUDIO_EFFECT_CHAIN_NAME, txtAudioEffectChainName, DataBinder.ComponentTypes.TEXT_FIELD);
	}

	@Override
	protected void initializeWindow()
	{
		setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_AUDIO_EFFECT_CHAIN));

		createMainTab();

		getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}
	
	private void createMainTab()
	{
		int y = 5;
		final int width = 450;
		final int TABLE_WIDTH = 300;
		final int TABLE_HEIGHT = 230;

		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// -- HEADER: Audio Effect Settings --------------------------
		JLabel[] lblSettings = GuiUtil.newBigLabel(5, y, 670, "Audio Effect Settings", pnlMain);
		rescaler.addComponent(lblSettings[0], true, false, false, false);

		// Audio Effect Name
		y += 20;
		txtAudioEffectChainName = GuiUtil.newLabeledTextField(5, y, 230, 230, "Audio Effect Name:", "", pnlMain, true, GuiUtil.txVERTICAL);
		txtAudioEffectChainName.setDocument(new JTextFieldLimit(Repository.AUDIO_EFFECT_CHAIN_NAME.getLength()));
		
		// -- Audio Effects ------------------------------------------
		y += 45;
		GuiUtil.newBigLabel(5, y, 300, "Available Effects", pnlMain);

		GuiUtil.newBigLabel(365, y, 300, "Selected Effects", pnlMain);
		
		y += 20;
		// The button column sits between the two tables (x 310 to 360); with y at 90 this gives y2
		// = 166, so Add is at 166, Remove at 191, Up at 221 and Down at 246.
		int y2 = y + 76;
		// -- Available Effects table --------------------------------
		tblAvailableEffects = new DataFieldTable();
		tblAvailableEffects.setBounds(5, y, TABLE_WIDTH, TABLE_HEIGHT);
		// Column 0 holds the effect's data id, but it is drawn as a fixed 30-pixel icon column;
		// the id is still what lookups and the saved string use.
		tblAvailableEffects.addColumn(Repository.KEY, "", 30, false);
		tblAvailableEffects.addColumn(Repository.DATA_NAME, "Effect Name", 180, false);

		tblAvailableEffects.setupDefaultCellRenderers();

		tblAvailableEffects.getColumn(0).setMinWidth(30);
		tblAvailableEffects.getColumn(0).setMaxWidth(30);
		TableCellRenderer iconRenderer = new ResIconRenderer(ResourceManager.RES_ICON_AUDIO_EFFECT);
		tblAvailableEffects.setCellRenderer(0, iconRenderer);

		tblAvailableEffects.addTableListener(this);
		pnlMain.add(tblAvailableEffects);
		
		// -- Selected Elements table --------------------------------
		tblSelectedEffects = new DataFieldTable();
		tblSelectedEffects.setBounds(365, y, TABLE_WIDTH, TABLE_HEIGHT);
		tblSelectedEffects.addColumn(Repository.KEY, "", 30, false);
		tblSelectedEffects.addColumn(Repository.DATA_NAME, "Effect Name", 180, false);
		tblSelectedEffects.setupDefaultCellRenderers();

		// One renderer instance is shared by column 0 of both tables.
		tblSelectedEffects.setCellRenderer(0, iconRenderer);
		tblSelectedEffects.getColumn(0).setMinWidth(30);
		tblSelectedEffects.getColumn(0).setMaxWidth(30);
		tblSelectedEffects.addTableListener(this);
		pnlMain.add(tblSelectedEffects);
		
		y += 200;
		// -- Control Buttons ----------------------------------------
		// Add button
		btnAdd = new JButton();
		btnAdd.setBounds(310, y2, 50, 20);
		btnAdd.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_MOVE_RIGHT));
		btnAdd.setActionCommand(ACTION_ADD);
		btnAdd.addActionListener(this);
		pnlMain.add(btnAdd);

		// Remove Button
		btnRemove = new JButton();
		btnRemove.setBounds(310, (y2 + 25), 50, 20);
		btnRemove.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_MOVE_LEFT));
		btnRemove.setActionCommand(ACTION_REMOVE);
		btnRemove.addActionListener(this);
		pnlMain.add(btnRemove);

		// Up Button
		btnUp = new JButton();
		btnUp.setBounds(320, (y2 + 55), 30, 20);
		btnUp.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_ASC_TINY));
		btnUp.setActionCommand(ACTION_MOVE_UP);
		btnUp.addActionListener(this);
		pnlMain.add(btnUp);

		// Down Button
		btnDown = new JButton();
		btnDown.setBounds(320, (y2 + 80), 30, 20);
		btnDown.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_DESC_TINY));
		btnDown.setActionCommand(ACTION_MOVE_DOWN);
		btnDown.addActionListener(this);
		pnlMain.add(btnDown);
		
		// Here y is 5 + 20 + 45 + 20 + 200 = 290, and that becomes the preferred height the scroll
		// pane sizes against.
		Dimension preferredSize = new Dimension(width, y);
		pnlMain.setPreferredSize(preferredSize);

		JScrollPane spnMain = new JScrollPane(pnlMain);
		addTab("Audio Effect", spnMain);
	}
	
	private void fillAvailableEffectsTable(String projectId)
	{
		tblAvailableEffects.clearTable();
		
		List<DataObject> listOfEffects = DataController.getDataObjectsOfType(projectId, Repository.DATA_TYPE_ID_AUDIO_EFFECT);
		
		// Sort the effects before listing them
		DataObject.setSortType(DataObjectUtil.SORT_DATA_TYPE_BY_NAME);
		DataObject.setSortOrder(DataObjectUtil.SORT_ASCENDING);
		// The sort type and order are static on DataObject, so they are set immediately before
		// sorting; the comparison depends on whatever was set last.
		Collections.sort(listOfEffects);

		for (int i = 0; i < listOfEffects.size(); i++)
		{
			DataObject effectDataObject = listOfEffects.get(i);
			
			// Each effect becomes a two-field row (KEY = data id, DATA_NAME = name) matching the
			// two columns declared in createMainTab.
			DataObjectDeclaration row = new DataObjectDeclaration(null);
			row.declareDataField(Repository.KEY, effectDataObject.getDataId());
			row.declareDataField(Repository.DATA_NAME, effectDataObject.getDataName());
			
			tblAvailableEffects.addRow(true, false, row.getDataFields());
		}
	}
	
	private void populateSelectedEffectsTable(String effects)
	{
		List<String> listOfValues = StringUtility.getSeparatedStringList(effects, '\u00a4');
		
		for (int i = 0; i < listOfValues.size(); i++)
		{
			String effectId = listOfValues.get(i);
			
			int[] rows = tblAvailableEffects.getRowsWithValueInColumn(Repository.KEY, effectId);
			
			// Ids with no matching row in the left table are skipped. This includes a repeated id,
			// because the first occurrence has already been moved out of that table.
			if (rows.length == 0)
				continue;
			
			tblAvailableEffects.setRowSelected(rows[0]);
			
			// Moving one row per id appends the rows to the right table in stored order, which
			// rebuilds the chain order.
			addRows();
		}
	}
	
	/**
	 * Moves every selected row of the left table to the end of the right table, keeping their
	 * order, and marks the window changed.
	 */
	private void addRows()
	{
		// First, remove the selected rows from the available rows table
		tblAvailableEffects.removeSelectedRows();

		// Now, add them to the selected rows table
		List<DataFieldRow> rowsToAdd = tblAvailableEffects.getRemovedRows();
		// getRemovedRows returns the rows just flagged by removeSelectedRows. Without the
		// setDataSaved call below, a later add would return those same rows again and duplicate
		// them.
		for (int i = 0; i < rowsToAdd.size(); i++)
		{
			tblSelectedEffects.addRow(false, false, rowsToAdd.get(i).getDataItems());
		}
		tblAvailableEffects.setDataSaved(); // Reset the rows flagged as 'removed' or 'edited'
		
		setDataChanged(true);
	}

	/**
	 * Rows returned to the left table are appended at its end, so its name order is not restored
	 * until the window reloads.
	 */
	private void removeRows()
	{
		List<DataFieldRow> rowsToAdd = tblSelectedEffects.getSelectedDataFieldRows();
		int[] rowIndices = tblSelectedEffects.getSelectedRowIndices();

		for (int i = 0; i < rowsToAdd.size(); i++)
		{
			DataFieldRow row = rowsToAdd.get(i);
			tblAvailableEffects.addRow(false, false, row.getDataItems());
		}

		// We have to first sort the rowIndices array (ascending),
		// as we have to remove rows with a DESCENDING rowIndex
		java.util.Arrays.sort(rowIndices);

		// Removing from the highest index down keeps the lower indices valid. For selected rows
		// {1, 3}, row 3 goes first and row 1 still points at the same row.
		for (int i = rowIndices.length - 1; i > -1; i--)
		{
			int index = rowIndices[i];
			tblSelectedEffects.removeRow(index);
		}

		setDataChanged(true);
	}

	/**
	 * Shifts the span from the first to the last selected row up by one and moves the selection
	 * with it. For example, rows 2 to 4 become rows 1 to 3.
	 */
	private void moveRowUp()
	{
		int numSelectedRows = tblSelectedEffects.getSelectedDataFieldRows().size();
		// With no selection the method returns here, because rows[0] below would fail on an empty
		// array.
		if (numSelectedRows == 0)
			return;

		int[] rows = tblSelectedEffects.getSelectedRowIndices();
		java.util.Arrays.sort(rows); // Sort the rows in ascending order
		int firstRow = rows[0];
		int lastRow = rows[rows.length - 1];

		if (firstRow == 0)
			return; // First row is selected, moving rows up impossible

		tblSelectedEffects.moveRow(firstRow, lastRow, firstRow - 1);
		tblSelectedEffects.getTable().setRowSelectionInterval(firstRow - 1, lastRow - 1);
		tblSelectedEffects.repaint();

		setDataChanged(true);
	}

	/**
	 * This mirrors moveRowUp. The span shifts down by one, and the method does nothing when the
	 * span already ends at the last row.
	 */
	private void moveRowDown()
	{
		int numSelectedRows = tblSelectedEffects.getSelectedDataFieldRows().size();
		if (numSelectedRows == 0)
			return;

		int[] rows = tblSelectedEffects.getSelectedRowIndices();
		java.util.Arrays.sort(rows); // Sort the rows in ascending order
		int firstRow = rows[0];
		int lastRow = rows[rows.length - 1];

		if (lastRow == tblSelectedEffects.getRowCount() - 1)
			return; // Last row is selected, moving rows down impossible

		tblSelectedEffects.moveRow(firstRow, lastRow, firstRow + 1);
		tblSelectedEffects.getTable().setRowSelectionInterval(firstRow + 1, lastRow + 1);
		tblSelectedEffects.repaint();

		setDataChanged(true);
	}

	private String generateAudioEffectString()
	{
		StringBuffer audioEffects = new StringBuffer("");
		for (int i = 0; i < tblSelectedEffects.getRowCount(); i++)
		{
			String dataId = tblSelectedEffects.getRow(i, Repository.KEY.getName()).getValue();
			audioEffects.append(dataId + '\u00a4');
		}
		
		return audioEffects.toString();
	}

	@Override
	public boolean getData()
	{
		boolean result = super.getData();

		if (result)
		{
			// A new object has no stored chain, so the right table stays empty.
			if (!this.isNewData())
			{
				String audioEffects = getDataObject().getDataValue(Repository.AUDIO_EFFECT_RELATIONS);
				populateSelectedEffectsTable(audioEffects);
			}
		}

		return result;
	}
	
	@Override
	public boolean saveData()
	{
		// This is read before super.saveData so the check reflects the state the window was opened
		// in.
		boolean isNewData = isNewData();
		String audioEffects = generateAudioEffectString();
		// The chain string is placed on the data object before super.saveData, so it is part of
		// what gets saved.
		getDataObject().setDataValue(Repository.AUDIO_EFFECT_RELATIONS, audioEffects);

		boolean result = super.saveData();
		if (result)
		{
			// The tree is asked to select the object's id only after a successful save, and for a
			// new object only after the data cache has been refreshed.
			if (isNewData) // If it IS newly created data, refresh cache!
				DataController.refreshAndWait();

			// This will select the made changes in the project tree
			ApplicationEngine.getDesktop().getTreeView().selectNode(getDataObject().getDataId(), true, false);
		}

		return result;
	}
	
	@Override
	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes)
	{
		// never used
	}

	/**
	 * Any edit in either table marks the window dirty and triggers validation.
	 */
	@Override
	public void tableChanged(DataFieldTable dataFieldTable)
	{
		setDataChanged(true);
		validateData();
	}

	@Override
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e)
	{
		// Not needed in here...
	}

	@Override
	public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows)
	{
		// Not needed in here...
	}

	@Override
	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent e)
	{
		// Not needed in here...
	}

	@Override
	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row)
	{
		// Not needed in here...
	}

	@Override
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row)
	{
		// Not needed in here...
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// initialized is set only at the end of a successful constructor, so presses before that,
		// or after a failed load, are ignored.
		if (!initialized)
			return; // To not get disturbed by un-initialized components

		String actionCommand = e.getActionCommand();

		if (actionCommand.equals(ACTION_ADD))
		{
			addRows();
		}
		else if (actionCommand.equals(ACTION_REMOVE))
		{
			removeRows();
		}
		else if (actionCommand.equals(ACTION_MOVE_UP))
		{
			moveRowUp();
		}
		else if (actionCommand.equals(ACTION_MOVE_DOWN))
		{
			moveRowDown();
		}

		// Finally, always call the parent listener
		super.actionPerformed(e);
	}
}
