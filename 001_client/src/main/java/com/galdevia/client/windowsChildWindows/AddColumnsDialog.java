/*
 * A modal dialog for choosing and ordering the columns that the string search result shows. On
 * construction it reads the selected view template's column string and expands language,
 * custom-field and user-language placeholders into rows. Each row goes into the available or the
 * selected table, and columns already in the current search result are then moved to the selected
 * side. Buttons move rows between the tables and reorder the selected one. Ok rebuilds the
 * result's visible columns from the selected rows in their shown order, while Restore Default
 * rebuilds the result from the center view's initial columns and repopulates both tables.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.FlagIconRenderer;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.searchEngine.ResultColumnDefinition;
import com.galdevia.client.searchEngine.StringSearchEngine;
import com.galdevia.client.searchEngine.StringSearchResult;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.viewTemplateManager.ViewTemplateManager;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.general.DefaultColumnDefinitions;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableCellRenderer;

public class AddColumnsDialog extends ChildWindow implements DataFieldTable.DataFieldTableListener
{

	private static final long serialVersionUID = 1L;

	private final static int WINDOW_WIDTH = 700;

	private final static int WINDOW_HEIGHT = 400;

	private final static String ACTION_ADD = "add"; //$NON-NLS-1$

	private final static String ACTION_REMOVE = "remove"; //$NON-NLS-1$

	private final static String ACTION_MOVE_UP = "up"; //$NON-NLS-1$

	private final static String ACTION_MOVE_DOWN = "down"; //$NON-NLS-1$

	private final static String ACTION_RESTORE_DEFAULT = "default"; //$NON-NLS-1$

	private JPanel pnlMain;

	private DataFieldTable tblAvailableColumns;

	private DataFieldTable tblSelectedColumns;

	private JButton btnRestoreDefault;

	private JButton btnAdd;

	private JButton btnRemove;

	private JButton btnUp;

	private JButton btnDown;

	private String projectId;

	/**
	 * Picks which view template ViewTemplateManager returns, and is passed back to the center view
	 * when defaults are restored.
	 */
	private byte dataTypeId;

	/**
	 * Read to preselect columns and to record sort criteria; replaced on Restore Default and
	 * reread before Ok rewrites its columns.
	 */
	private StringSearchResult result;

	/**
	 * Keys (data name plus column id) of every row created by addColumnRow since the last
	 * setupColumns; only presence matters, values are always true.
	 */
	private Map<String, Boolean> keyMap;

	private StringCenterView centerView;

	/**
	 * Stays true unless Ok is pressed, so callers checking isCanceled after the dialog closes see
	 * a cancel for every other outcome.
	 */
	private boolean canceled = true;

	/**
	 * Suppresses the dirty flag while the constructor fills the tables, since adding rows fires
	 * tableChanged.
	 */
	private boolean initializing = true;

	public AddColumnsDialog(String projectId, byte dataTypeId,
			StringCenterView centerView)
	{
		super(
				"Select Columns", WINDOW_WIDTH, WINDOW_HEIGHT); //$NON-NLS-1$
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.projectId = projectId;
		this.dataTypeId = dataTypeId;
		this.centerView = centerView;
		// Must be set before setupColumns, which reads the result's columns and writes sort
		// criteria into it.
		this.result = centerView.getSearchResult();
		this.keyMap = new HashMap<String, Boolean>();

		// The tables are created here, so this has to run before setupColumns fills them.
		initializeWindow();
		setupColumns();

		initializing = false;
	}

	private void initializeWindow()
	{
		setFrameIcon(ResourceManager
				.getResource(ResourceManager.RES_ICON_CUSTOMIZE_COLUMNS));

		createMainPanel();

		GuiUtil.centerContainerRelativeTo(this, 
				ApplicationEngine.getDesktop());
		getContentPane().add(pnlMain,
				BorderLayout.CENTER);
		// pnlBottom is built by the overridden createBottomPanel and has to exist by this point.
		getContentPane()
				.add(pnlBottom,
						BorderLayout.SOUTH);
	}

	private void createMainPanel()
	{
		int y = 5;
		final int TABLE_WIDTH = 310;

		// Null layout: every component gets absolute bounds and is also registered with rescaler
		// for resizing.
		this.pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// ****************** Labels
		final JLabel[] lblSysLang = GuiUtil
				.newBigLabel(
						5, y, TABLE_WIDTH, "Available Columns", pnlMain);
		rescaler.addComponent(
				lblSysLang[0], true, false, false, false);
		final JLabel[] lblProjLang = GuiUtil
				.newBigLabel(
						375, y, TABLE_WIDTH, "Selected Columns", pnlMain);
		rescaler.addComponent(
				lblProjLang[0], false, false, true, false);

		y += 20;

		this.tblAvailableColumns = new DataFieldTable();
		tblAvailableColumns.setBounds(5, y, TABLE_WIDTH, 290);

		// Add available table columns
		tblAvailableColumns
				.addColumn(Repository.KEY, "", 0, false); //$NON-NLS-1$
		tblAvailableColumns.addColumn(Repository.DATA_NAME, "", 0, false); //$NON-NLS-1$
		tblAvailableColumns.addColumn(Repository.LANGUAGE_CODE, "", 0, false); //$NON-NLS-1$
		tblAvailableColumns.addColumn(
				Repository.VIEW_TEMPLATE_EDITABLE, "", 0, false); //$NON-NLS-1$
		tblAvailableColumns.addColumn(
				Repository.COUNTRY_CODE, "", 30, false); //$NON-NLS-1$
		tblAvailableColumns.addColumn(Repository.DESCRIPTION,
				"Column Name", 180, false); //$NON-NLS-1$
		tblAvailableColumns.setupDefaultCellRenderers();

		TableCellRenderer flagRenderer = new FlagIconRenderer(
				tblAvailableColumns,
				ResourceManager.RES_ICON_FIELD_TEXT);
		tblAvailableColumns.setCellRenderer(0, flagRenderer);
		tblAvailableColumns.getColumn(0).setMinWidth(30);
		tblAvailableColumns.getColumn(0).setMaxWidth(30);

		// The available table allows any selection, since addColumns moves every selected row at
		// once.
		tblAvailableColumns.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tblAvailableColumns.addTableListener(this);

		rescaler.addComponent(tblAvailableColumns, true, true, false,
				false);
		pnlMain.add(tblAvailableColumns);

		this.tblSelectedColumns = new DataFieldTable();
		tblSelectedColumns.setBounds(375, y, TABLE_WIDTH, 290);

		// Add selected table columns
		tblSelectedColumns
				.addColumn(Repository.KEY, "", 0, false); //$NON-NLS-1$
		tblSelectedColumns.addColumn(Repository.DATA_NAME, "", 0, false); //$NON-NLS-1$
		tblSelectedColumns.addColumn(Repository.LANGUAGE_CODE, "", 0, false); //$NON-NLS-1$
		tblSelectedColumns.addColumn(
				Repository.VIEW_TEMPLATE_EDITABLE, "", 0, false); //$NON-NLS-1$
		tblSelectedColumns.addColumn(
				Repository.COUNTRY_CODE, "", 30, false); //$NON-NLS-1$
		tblSelectedColumns.addColumn(Repository.DESCRIPTION,
				"Column Name", 180, false); //$NON-NLS-1$
		tblSelectedColumns.setupDefaultCellRenderers();

		flagRenderer = new FlagIconRenderer(tblSelectedColumns,
				ResourceManager.RES_ICON_FIELD_TEXT);
		tblSelectedColumns.setCellRenderer(0, flagRenderer);
		tblSelectedColumns.getColumn(0).setMinWidth(30);
		tblSelectedColumns.getColumn(0).setMaxWidth(30);

		// Single interval so that the move buttons always shift one contiguous block from the
		// first to the last selected index.
		tblSelectedColumns.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		tblSelectedColumns.addTableListener(this);

		rescaler.addComponent(tblSelectedColumns, false, true, true, false);
		pnlMain.add(tblSelectedColumns);

		// y ends at 325 and becomes the panel's preferred height.
		y += 300;

		this.btnAdd = new JButton();
		// The move buttons sit in the gap between the two tables, x 320 to 370.
		btnAdd.setBounds(320, 120, 50, 20);
		btnAdd.setIcon(ResourceManager
				.getResource(ResourceManager.RES_ICON_MOVE_RIGHT));
		btnAdd.setActionCommand(ACTION_ADD);
		btnAdd.addActionListener(this);
		rescaler.addComponent(btnAdd, false, false, true, false);
		pnlMain.add(btnAdd);

		this.btnRemove = new JButton();
		btnRemove.setBounds(320, 150, 50, 20);
		btnRemove.setIcon(ResourceManager
				.getResource(ResourceManager.RES_ICON_MOVE_LEFT));
		btnRemove.setActionCommand(ACTION_REMOVE);
		btnRemove.addActionListener(this);
		rescaler.addComponent(btnRemove, false, false, true,
				false);
		pnlMain.add(btnRemove);
		
		this.btnUp = new JButton();
		btnUp.setBounds(330, 200, 30, 20);
		btnUp.setIcon(ResourceManager
				.getResource(ResourceManager.RES_ICON_SORT_ASC_TINY));
		btnUp.setActionCommand(ACTION_MOVE_UP);
		btnUp.addActionListener(this);
		rescaler.addComponent(btnUp, false, false, true,
				false);
		pnlMain.add(btnUp);
		
		this.btnDown = new JButton();
		btnDown.setBounds(330, 225, 30, 20);
		btnDown.setIcon(ResourceManager
				.getResource(ResourceManager.RES_ICON_SORT_DESC_TINY));
		btnDown.setActionCommand(ACTION_MOVE_DOWN);
		btnDown.addActionListener(this);
		rescaler.addComponent(btnDown, false, false, true,
				false);
		pnlMain.add(btnDown);

		final Dimension preferredSize = new Dimension(
				WINDOW_WIDTH, y);
		pnlMain.setPreferredSize(preferredSize);
	}

	private void setupColumns()
	{
		// Both tables and keyMap are emptied so Restore Default can refill from scratch without
		// duplicate-key rejections.
		tblSelectedColumns.clearTable();
		tblAvailableColumns.clearTable();
		keyMap.clear();
		
		List<ResultColumnDefinition> resultColumns = result.getResultColumns(); 
		// With more than one result column, every template row starts in the available table and
		// the loop at the end moves the result's columns across. Otherwise visible template rows
		// go straight to the selected table.
		boolean hasUserColumns = resultColumns.size() > 1;

		DataObject templateObject = ViewTemplateManager.getSelectedViewTemplateObject(dataTypeId);
		// With no template, or an empty column string, both tables stay empty.
		if(templateObject == null)
		{
			return;
		}

		String columnString = templateObject.getDataValue(Repository.VIEW_TEMPLATE_COLUMNS);
		
		if(columnString.equals(""))
		{
			return;
		}
		
		Project project = ProjectManager.getProject(projectId);
		String srcLangCode = project.getSourceLanguageQuickCode();
		List<String> languages = project.getProjectLanguages();
		List<String> customFields = project.getCustomFields();
		
		// Template entries are split on one separator character and each entry's fields on
		// another, with field positions given by the ViewTemplateManager index constants; a
		// non-numeric sort field makes parseInt throw.
		String [] columnArray = columnString.split("\u00a7");
		for(int i=0;i<columnArray.length;i++)
		{
			String [] columns = columnArray[i].split("\u00a4");
			
			String description = columns[ViewTemplateManager.IDX_COLUMN_DESCR];
			String columnId = columns[ViewTemplateManager.IDX_COLUMN_ID];
			String columnName = columns[ViewTemplateManager.IDX_COLUMN_NAME];
			boolean isVisible = columns[ViewTemplateManager.IDX_VISIBLE].equals("true");
			boolean editable = columns[ViewTemplateManager.IDX_EDITABLE].equals("true");
			int sortOrder = Integer.parseInt(columns[ViewTemplateManager.IDX_SORT_ORDER]);
			int sortType = Integer.parseInt(columns[ViewTemplateManager.IDX_SORT_TYPE]);
			
			// The stored "Character Id" label is replaced by the dialogue character name
			// description.
			if("Character Id".equals(description))
			{
				description = Repository.DIALOGUE_CHARACTER_NAME.getDescription();
			}
			
			// AAAA and AATT each expand into one row per project language, with AAAA keeping the
			// source language and AATT skipping it. A trailing "(...)" is cut from the description
			// and the language name is prefixed, so "Text (x)" for a language named German becomes
			// "German Text ".
			if("AAAA".equals(columnId) || "AATT".equals(columnId))
			{
				boolean includeSrcLanguage = "AAAA".equals(columnId);
				int langTextIndex = description.indexOf('(');
				if(langTextIndex != -1)
				{
					description = description.substring(0, langTextIndex);
				}

				for(int k=0;k<languages.size();k++)
				{
					LanguageSnapshot language = project.getProjectLanguageFromId(languages.get(k));
					String guickCode = language.getQuickCode();

					if(!includeSrcLanguage && guickCode.equals(srcLangCode))
					{
						continue;
					}
					
					// With never-cache-translations enabled, these entries produce no rows at all.
					if(ApplicationEngine.isNeverCacheTranslationsEnabled())
					{
						continue;
					}
					
					setupColumnRow(language.getLanguageName()+" "+description, columnName, guickCode, hasUserColumns, isVisible, editable, sortOrder, sortType);
				}				
			}
			else if("CCCC".equals(columnId))
			{
				for(int k=0;k<customFields.size();k++)
				{
					String customId = customFields.get(k);
					
					DataObject custDataObject = DataController.getDataObject(customId);
					if(custDataObject != null)
					{
						CustomFieldSnapshot customField = (CustomFieldSnapshot) custDataObject.getSnapshotData();
						setupColumnRow("<Custom Field> "+customField.getCustomFieldName(), Repository.CUSTOM_FIELD.getName(), customId, hasUserColumns, isVisible, editable, sortOrder, sortType);
					}
				}
			}
			else
			{
				// TTTT yields a single row for the user's own language and country, and is skipped
				// when the project lacks that language. Its id becomes the joined codes, e.g. "de"
				// and "DE" give "deDE".
				if("TTTT".equals(columnId))
				{
					int langTextIndex = description.indexOf('(');
					if(langTextIndex != -1)
					{
						description = description.substring(0, langTextIndex);
					}
					
					String languageCode = ApplicationEngine.getUserLanguageCode();
					String countryCode = ApplicationEngine.getUserCountryCode();
		
					LanguageSnapshot snapshot = project.getProjectLanguage(languageCode, countryCode);
					if(snapshot == null)
					{
						continue;
					}
					String langName = snapshot.getLanguageName();
					description = langName+" "+description;
					columnId = languageCode+countryCode;
				}

				setupColumnRow(description, columnName, columnId, hasUserColumns, isVisible, editable, sortOrder, sortType);
			}
		}
		
		// Each current result column is matched by the same name-or-name-plus-id key stored in
		// KEY, then selected and moved. This keeps the selected table in the result's column
		// order; columns with no matching row are skipped.
		for(int i=0;i<resultColumns.size();i++)
		{
			ResultColumnDefinition colDef = resultColumns.get(i);
			String key = colDef.getId() == null
		              ? colDef.getColumnName() : colDef.getColumnName() + colDef.getId();
		    
		    int rows[] = tblAvailableColumns.getRowsWithValueInColumn(Repository.KEY, key);
		    if(rows.length == 0)
		    {
		    	continue;
		    }
		    
		    tblAvailableColumns.setRowSelected(rows[0]);
		    addColumns();
		}
	}
	
	private void setupColumnRow(String description, String columnName, String columnId, boolean hasUserColumns, boolean isVisible, boolean editable, int sortOrder, int sortType)
	{
		// The id is split into a two-letter language code and the rest as country code, so "deDE"
		// gives "de" and "DE"; an empty id gives two empty codes.
		boolean hasLanguageCode = !columnId.equals("");
		String langCode = hasLanguageCode ? columnId.substring(0, 2) : ""; 
		String counCode = hasLanguageCode ? columnId.substring(2) : "";
		
		// Ids longer than four characters, such as custom field ids, are dropped unless
		// DataController manages that object.
		if(columnId.length() > 4)
		{
			if(!DataController.isDataObjectManaged(columnId))
			{
				return;
			}
		}
		
		// Hidden template columns, and every column when the result already has user columns,
		// start in the available table.
		DataFieldTable table = hasUserColumns || !isVisible ? tblAvailableColumns : tblSelectedColumns;

		addColumnRow(table, columnName, columnId, langCode, counCode, description, editable, false);
		
		// Sort criteria are recorded on the result for every row, whichever table it lands in.
		result.setColumnSortCriteria(columnName, columnId, sortType, sortOrder);
	}

	@Override
	protected void createBottomPanel()
	{
		this.pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(100, 35));

		this.btnRestoreDefault = new JButton();
		// Bottom buttons are placed from the right edge of defaultWidth: Restore Default at 320,
		// Ok at 205 and Cancel at 110 pixels in.
		btnRestoreDefault.setBounds(defaultWidth - 320, 5, 110, 20);
		btnRestoreDefault.setText("Restore Default"); //$NON-NLS-1$
		btnRestoreDefault.setActionCommand(ACTION_RESTORE_DEFAULT);
		btnRestoreDefault.addActionListener(this);
		rescaler.addComponent(btnRestoreDefault, false, false, true,
				false, false);
		pnlBottom.add(btnRestoreDefault);

		this.btnOk = new JButton();
		btnOk.setBounds(defaultWidth - 205, 5, 90, 20);
		btnOk.setText("Ok"); //$NON-NLS-1$
		btnOk.setActionCommand("ok"); //$NON-NLS-1$
		btnOk.addActionListener(this);
		btnOk.setIcon(ResourceManager
				.getResource(ResourceManager.RES_ICON_OK));
		rescaler.addComponent(btnOk, false, false, true, false, false);
		pnlBottom.add(btnOk);

		// Enter triggers Ok.
		getRootPane().setDefaultButton(btnOk);

		this.btnCancel = new JButton();
		btnCancel.setBounds(defaultWidth - 110, 5, 90, 20);

		btnCancel.setText("Cancel"); //$NON-NLS-1$
		btnCancel.setActionCommand("cancel"); //$NON-NLS-1$
		btnCancel.addActionListener(this);
		btnCancel.setIcon(ResourceManager
				.getResource(ResourceManager.RES_ICON_CANCEL));
		pnlBottom.add(btnCancel);
		rescaler.addComponent(btnCancel, false, false, true,
				false, false);
	}
	

	private void addColumnRow(DataFieldTable table, String dataName, String id, String languageCode, 
			String countryCode, String columnName, boolean editable, boolean ghostRow)
	{
		// The key has the same form as the result column key built in setupColumns and
		// setupResultColumns, which is what lets preselection and width lookup match. A second row
		// with the same key is silently ignored.
		String key = dataName+id;
		if(keyMap.containsKey(key))
		{
			return;
		}

		DataObjectDeclaration row = new DataObjectDeclaration(null);
		row.declareDataField(Repository.KEY, key);
		row.declareDataField(Repository.DATA_NAME, dataName);
		row.declareDataField(Repository.LANGUAGE_CODE, languageCode);
		row.declareDataField(Repository.COUNTRY_CODE, countryCode);
		row.declareDataField(Repository.DESCRIPTION, columnName);
		// Stored as the string "true" or "false" and read back with getValueBool in
		// setupResultColumns.
		row.declareDataField(Repository.VIEW_TEMPLATE_EDITABLE, editable+"");

		table.addRow(false, ghostRow,
				row.getDataFields());
		keyMap.put(key, true);
	}

	@Override
	public void nodesDropped(
			DataFieldTable dataFieldTable,
			List<NodeData> droppedNodes)
	{


	}

	@Override
	public void tableChanged(DataFieldTable dataFieldTable)
	{
		// After construction, any change in either table marks the dialog dirty; Ok clears the
		// flag again.
		if(!initializing)
		{
			setDataChanged(true);
		}
	}

	@Override
	public void tableRequestOpen(
			DataFieldTable dataFieldTable,
			List<DataFieldRow> rows)
	{


	}

	@Override
	public void columnHeaderClicked(
			DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent e)
	{




	}

	@Override
	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row)
	{


	}

	@Override
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row)
	{


	}

	@Override
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e)
	{


	}
	
	private void moveColumnUp()
	{
		int numSelectedRows = tblSelectedColumns.getSelectedDataFieldRows().size(); 
		if(numSelectedRows == 0)
		{
			return;
		}
		
		int rows [] = tblSelectedColumns.getSelectedRowIndices();
		// Sorting gives the block bounds. For selected rows 2 to 4, the block moves to 1 to 3 and
		// that range is reselected; nothing happens when row 0 is selected.
		Arrays.sort(rows);
		
		int firstRow = rows[0];
		int lastRow = rows[rows.length-1];
		
		if(firstRow == 0)
		{
			return;
		}
		
		tblSelectedColumns.moveRow(firstRow, lastRow, firstRow-1);
		
		tblSelectedColumns.getTable().setRowSelectionInterval(firstRow-1, lastRow-1);
		tblSelectedColumns.scrollToVisible(firstRow-1, 0);
		tblSelectedColumns.repaint();
	}
	
	private void moveColumnDown()
	{
		int numSelectedRows = tblSelectedColumns.getSelectedDataFieldRows().size(); 
		if(numSelectedRows == 0)
		{
			return;
		}
		
		int rows [] = tblSelectedColumns.getSelectedRowIndices();
		Arrays.sort(rows);
		
		int firstRow = rows[0];
		int lastRow = rows[rows.length-1];
		
		// Mirror of moveColumnUp: a block at 2 to 4 moves to 3 to 5, and nothing happens when the
		// last row is selected.
		if(lastRow == tblSelectedColumns.getRowCount()-1)
		{
			return;
		}
		
		tblSelectedColumns.moveRow(firstRow, lastRow, firstRow+1);
		
		tblSelectedColumns.getTable().setRowSelectionInterval(firstRow+1, lastRow+1);
		// Scrolls to the block's new last row so the moved rows stay in view at the bottom.
		tblSelectedColumns.scrollToVisible(lastRow+1, 0);
		tblSelectedColumns.repaint();
	}
	
	private void addColumns()
	{
		// Selected rows leave the available table and are appended, in the order getRemovedRows
		// returns them, to the end of the selected table.
		tblAvailableColumns.removeSelectedRows();
		
		List <DataFieldRow> rowsToAdd = tblAvailableColumns.getRemovedRows();
		for(int i=0;i<rowsToAdd.size();i++)
		{
			tblSelectedColumns.addRow(false, false, rowsToAdd.get(i).getDataItems());
		}
		
		tblAvailableColumns.setDataSaved();
	}

	private void removeColumns()
	{
		// The selected rows are copied before removal, because removeSelectedRows acts on the
		// current selection. Returned rows go to the end of the available table, not back to their
		// former place.
		List <DataFieldRow> rowsToAdd = tblSelectedColumns.getSelectedDataFieldRows();
		for(int i=0;i<rowsToAdd.size();i++)
		{
			tblAvailableColumns.addRow(false, false, rowsToAdd.get(i).getDataItems());
		}
		
		tblSelectedColumns.removeSelectedRows();
	}

	public boolean isCanceled()
	{
		return canceled;
	}
	
	private void setupResultColumns()
	{
		// Reread because Restore Default may have swapped the result object.
		result = centerView.getSearchResult();
		
		// Sort columns and old widths are captured before clearVisibleResultColumns wipes the
		// column list.
		ResultColumnDefinition primary = result.getPrimarySortColumn();
		ResultColumnDefinition secondary = result.getSecondarySortColumn();
		
		Map <String, ResultColumnDefinition> oldColumns = new HashMap<String, ResultColumnDefinition>();
		for(int i=0;i<result.getResultColumns().size();i++)
		{
			ResultColumnDefinition resCol = result.getResultColumns().get(i);
			String key = resCol.getId() == null
		              ? resCol.getColumnName() : resCol.getColumnName() + resCol.getId();
		      oldColumns.put(key, resCol);
		}
		
		DefaultColumnDefinitions defaultColumnDefinitions = centerView.getDefaultColumnDefinitions();
		result.clearVisibleResultColumns();
		
		List <DataFieldRow> rows = tblSelectedColumns.getRows();
		for(int i=0;i<rows.size();i++)
		{
			DataFieldRow row = rows.get(i);
			String columnName = row.getDataField(Repository.DATA_NAME.getName()).getValue();
			String langCode = row.getDataField(Repository.LANGUAGE_CODE.getName()).getValue();
			String cntryCode = row.getDataField(Repository.COUNTRY_CODE.getName()).getValue();
			boolean editable = row.getDataField(Repository.VIEW_TEMPLATE_EDITABLE.getName()).getValueBool();

			// Empty language and country codes mean no id, matching the key form used for the
			// old-column lookup.
			String id = langCode.equals("") && cntryCode.equals("") ? null : langCode+cntryCode;
			DefaultColumnDefinitions.DefaultColumnDefinition colDef = defaultColumnDefinitions.getColumnDefinition(columnName, id);
			
			String key = id == null
		              ? columnName : columnName+id;
	        
	        ResultColumnDefinition oldResCol = oldColumns.get(key);
	        // Columns that were not shown before get width 0.
	        int width = oldResCol != null ? oldResCol.getWidth() : 0;
			    
			// A column that was primary or secondary sort keeps that role and order; every other
			// column is added ascending with no sorting. The index i preserves the selected
			// table's order.
			if(primary != null && primary.compare(columnName, id))
			{
				result.addColumn(colDef.getFieldDefinition(), false, editable, id, primary.getSortOrder(), StringSearchEngine.PRIMARY_SORTING, width, i);
			}
			else if(secondary != null && secondary.compare(columnName, id))
			{
				result.addColumn(colDef.getFieldDefinition(), false, editable, id, secondary.getSortOrder(), StringSearchEngine.SECONDARY_SORTING, width, i);
			}
			else
			{
				result.addColumn(colDef.getFieldDefinition(), false, editable, id, StringSearchEngine.SORT_ASC, StringSearchEngine.NO_SORTING, width, i);
			}
		}
		
		oldColumns.clear();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();

		if (actionCommand.equals(ACTION_ADD))
		{
			addColumns();
		}
		else if (actionCommand.equals(ACTION_REMOVE))
		{
			removeColumns();
		}
		else if (actionCommand.equals(ACTION_MOVE_UP))
		{
			moveColumnUp();
		}
		else if (actionCommand.equals(ACTION_MOVE_DOWN))
		{
			moveColumnDown();
		}
		else if (actionCommand.equals("ok")) //$NON-NLS-1$
		{
			// The result is rewritten before the dirty flag is cleared and canceled set false;
			// only then is the dialog disposed.
			setupResultColumns();
			
			setDataChanged(false);
			this.canceled = false;
			dispose();
		}
		else if (actionCommand.equals("cancel")) //$NON-NLS-1$
		{
			this.canceled = true;
			dispose();
		}
		else if(actionCommand.equals(ACTION_RESTORE_DEFAULT))
		{
			// A fresh search engine is handed to the center view, which returns new initial result
			// columns. setupColumns then refills the tables, and since initializing is false by
			// now, the refill marks the dialog dirty.
			StringSearchEngine searchEngine = new StringSearchEngine();
			result = centerView.setupInitialResultColumns(searchEngine, dataTypeId, false);
			setupColumns();
		}
	}
}
