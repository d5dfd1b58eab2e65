/*
 * A three-pane Swing wizard for creating a project. The first pane collects the name, description
 * and options. The second moves languages from a server-loaded system list into a project list.
 * The third picks a source language from that project list. Construction builds all panes, fills
 * the system table from the server and opens the first pane. Document and table events re-check
 * the Next button as the name and the project list change. On finish, the chosen languages are
 * packed into one delimited string and passed as a where field while the data object is inserted
 * through DataController, followed by a data refresh on success.
 */
package com.galdevia.client.wizard.projectCreationWizard;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.FlagIconRenderer;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.utils.Utils;
import com.galdevia.client.wizard.Wizard;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellRenderer;

/**
 * The wizard is its own listener for the two move buttons, both language tables and the project
 * name document, so every handler below shares the same widget fields.
 */
public class ProjectCreationWizard extends Wizard implements ActionListener, DataFieldTable.DataFieldTableListener, DocumentListener
{
	private static final long serialVersionUID = 1L;
	private static final int WINDOW_WIDTH = 800;
	private static final int WINDOW_HEIGHT = 600;
	
	/**
	 * These indices must match the order of the addPane calls in initializeWindow, since
	 * getSelectedIndex is compared against them.
	 */
	private static final int PANE_CUSTOMIZE_PROJECT = 0;
	private static final int PANE_SELECT_PROJECT_LANGUAGES = 1;
	private static final int PANE_SELECT_SOURCE_LANGUAGE = 2;
	
	private static final String ACTION_ADD_PROJECT_LANGUAGE = "add_project_language";
	private static final String ACTION_REMOVE_PROJECT_LANGUAGE = "remove_project_language";
	/**
	 * Base row height in pixels; vertical offsets, table heights and the move-button positions are
	 * all multiples of it.
	 */
	private static final int ROW = 20;
	
	/**
	 * Resolved once when the class loads, for the host server, and shared by every instance of the
	 * wizard.
	 */
	private static final ConnectionManager connectionManager = ApplicationEngine.getServerConnection( ApplicationEngine.getHostServerId() );
	
	private JPanel pnlCustomizeProject;
	private JTextField txtProjectName;
	private JTextField txtDescription;
	private JCheckBox jcbFullyLoadProject; 
	
	private JCheckBox jcbStringIdentifierMustBeUnique;
	private JCheckBox jcbStringFolderReadyForTranslation;
	
	/**
	 * Id of the selected object's grandparent, written into the project as DOMAIN_ID by saveData.
	 */
	private String domainId;
	
	
	private JPanel pnlSelectProjectLanguages;
	private DataFieldTable tableSysLanguages;
	private DataFieldTable tableProjLanguages;
	private JButton btnAddProjectLanguage;
	private JButton btnRemoveProjectLanguage;	
	
	
	private JPanel pnlSetSourceLanguage;
	private JComboBox cmbSourceLanguage;
	
	/**
	 * Set only at the end of initializeWindow; actionPerformed and tableChanged return early until
	 * then, so events fired while panes are still being built are ignored.
	 */
	private boolean initialized = false;
	/**
	 * The object that saveData fills from the widgets and inserts; its parent chain also supplies
	 * the domain id.
	 */
	private DataObject selectedDataObject;
	
	public ProjectCreationWizard( DataObject selectedDataObject )
	{
		super( ApplicationEngine.getDesktop(), "New Project", WINDOW_WIDTH, WINDOW_HEIGHT);
		this.selectedDataObject = selectedDataObject;
		
		// Requires the selected object to have both a parent and a grandparent, otherwise this
		// chain fails with a NullPointerException.
		DataObject dataObject = this.selectedDataObject.getParentDataObject().getParentDataObject();
		this.domainId = dataObject.getDataId();
		// Preset to match the checkbox's initial checked state; saveData later overwrites it with
		// the checkbox value.
		selectedDataObject.setDataValue( Repository.PROJECT_STRING_IDENTIFIER_MUST_BE_UNIQUE, "true");
		
		this.setResizable(false);
		initializeWindow();
	}
	
	private void initializeWindow()
	{
		createCustomizeProjectTab();
		createSelectProjectLanguagesTab();
		createSetSourceLanguageTab();
		
		// Pane order here defines the PANE_* indices used by next and updateButtonStates.
		addPane( pnlCustomizeProject, "Project settings", "<html>Setup basic project settings</html>", defaultHeaderIcon );
		addPane( pnlSelectProjectLanguages, "Select Project Languages", "<html>Select languages for the project</html>", defaultHeaderIcon );
		addPane( pnlSetSourceLanguage, "Select Source Language", "<html>Select source language for the project</html>", defaultHeaderIcon );
		
		// The name field is still empty here, so the Next state passed for the first pane is
		// false.
		this.updateButtonStates();
		// Clearing the default button keeps Enter in the text fields from triggering a wizard
		// button.
		this.getRootPane().setDefaultButton(null);
		this.setActivePane( PANE_CUSTOMIZE_PROJECT );
		
		initialized = true;
	}
	
	
	
	/**
	 * Uses absolute layout, with y accumulating down the panel; the final y becomes the preferred
	 * height.
	 */
	private void createCustomizeProjectTab()
	{
		int y = 5;
		int width = 750;
		
		pnlCustomizeProject = new JPanel( null );
		
		// Project name information
		JLabel[] lblSettings = GuiUtil.newBigLabel(5, y, width, "Project Name", pnlCustomizeProject);
		rescaler.addComponent( lblSettings[0], true, false, false, false );
		y += ROW;
		
		txtProjectName = GuiUtil.newLabeledTextField(5, y, 230, 230, "Project Name:", "", pnlCustomizeProject, true, GuiUtil.txVERTICAL);
		// The length-limited document must be installed before the listener is added, because the
		// listener attaches to the document object, and replacing the document afterwards would
		// detach it.
		txtProjectName.setDocument( new JTextFieldLimit( Repository.PROJECT_NAME.getLength() ) );
		txtProjectName.getDocument().addDocumentListener(this);
		rescaler.addComponent( txtProjectName, true, false, false, false );
		y += (ROW + 25);
		
		txtDescription = GuiUtil.newLabeledTextField(5, y, width, width - 5, "Description:", "", pnlCustomizeProject, true, GuiUtil.txVERTICAL);
		txtDescription.setDocument( new JTextFieldLimit( Repository.PROJECT_DESCRIPTION.getLength() ) );		
		rescaler.addComponent( txtDescription, true, false, false, false );
		y += (ROW * 2) + 15;
		
		// Group box Project settings
		JLabel[] lblInformation = GuiUtil.newBigLabel(5, y, width, "Project Settings", pnlCustomizeProject);
		rescaler.addComponent(lblInformation[0], true, false, false, false);
		y += ROW + 10;
		
		// Checked by default; saveData stores the state as the string "true" or "false".
		jcbFullyLoadProject = new JCheckBox( "Fully load project when opened (Note: Not recommended for projects with > 10000 Strings)" );
		jcbFullyLoadProject.setBounds(5, y, 500, 20);
		jcbFullyLoadProject.setSelected( true );
		pnlCustomizeProject.add(jcbFullyLoadProject);
		
		y += ROW;
		jcbStringIdentifierMustBeUnique = new JCheckBox( "String Identifiers must be unique in project" );
		jcbStringIdentifierMustBeUnique.setBounds(5, y, 300, 20);
		jcbStringIdentifierMustBeUnique.setSelected( true );
		pnlCustomizeProject.add(jcbStringIdentifierMustBeUnique);
		
		y += (ROW * 2);
		
		
		// Group box String Folder Defaults
		JLabel[] lblStringFolderDefaults = GuiUtil.newBigLabel(5, y, width, "String Folder Default Status", pnlCustomizeProject);
		rescaler.addComponent(lblStringFolderDefaults[0], true, false, false, false);
		y += ROW + 10;		
		
		jcbStringFolderReadyForTranslation = new JCheckBox( "Ready for translation" );
		jcbStringFolderReadyForTranslation.setBounds(5, y, 300, 20);
		jcbStringFolderReadyForTranslation.setSelected( false );
		pnlCustomizeProject.add(jcbStringFolderReadyForTranslation);
				
		y += ROW + 5;
			
		// Height comes from the accumulated y so the preferred size covers every component placed
		// above.
		Dimension preferredSize = new Dimension( width, y );
		pnlCustomizeProject.setPreferredSize(preferredSize);		
	}
	
	/**
	 * Both tables get identical columns, so rows moved between them keep their LANGUAGE_CODE,
	 * COUNTRY_CODE and SYSTEM_LANGUAGE_NAME fields.
	 */
	private void createSelectProjectLanguagesTab()
	{
		int y = 5;
		int width = 750;
		int TABLE_WIDTH = 310;
		TableCellRenderer flagRenderer;
		
		pnlSelectProjectLanguages = new JPanel( null );
		
		// Table: System Languages
		JLabel[] lblSysLang = GuiUtil.newBigLabel(5, y, TABLE_WIDTH, "System Languages", pnlSelectProjectLanguages);
		rescaler.addComponent(lblSysLang[0], true, false, false, false);
		
		// Table: Project Languages
		JLabel[] lblProjLang = GuiUtil.newBigLabel(375, y, TABLE_WIDTH, "Project Languages", pnlSelectProjectLanguages);
		rescaler.addComponent(lblProjLang[0], true, false, true, false);
		y += 20;
		
	// System Languages
		tableSysLanguages = new DataFieldTable();

		tableSysLanguages.setBounds(5, y, TABLE_WIDTH, ROW * 14 + 10);
		// Column 0 is declared with width 0 but is then pinned to 30 pixels below and drawn by the
		// flag renderer.
		tableSysLanguages.addColumn( Repository.LANGUAGE_CODE, "", 0, false );
		tableSysLanguages.addColumn( Repository.COUNTRY_CODE, "", 30, false );
		tableSysLanguages.addColumn( Repository.SYSTEM_LANGUAGE_NAME, "Language Name", 180, false );
		tableSysLanguages.setupDefaultCellRenderers();
		
		flagRenderer = new FlagIconRenderer( tableSysLanguages, ResourceManager.RES_ICON_STRING );
		tableSysLanguages.setCellRenderer(0, flagRenderer);
		tableSysLanguages.getColumn(0).setMinWidth( 30 );
		tableSysLanguages.getColumn(0).setMaxWidth( 30 );
		
		// Both tables report to this wizard, but tableChanged acts only on the project table.
		tableSysLanguages.addTableListener(this);
		rescaler.addComponent( tableSysLanguages, true, true, false, false );
		pnlSelectProjectLanguages.add(tableSysLanguages);
		
		
	// Project languages
		tableProjLanguages = new DataFieldTable();
		tableProjLanguages.setBounds(375, y, TABLE_WIDTH, ROW * 14 + 10);
		tableProjLanguages.addTableListener(this);
		tableProjLanguages.addColumn( Repository.LANGUAGE_CODE, "", 0, false );
		tableProjLanguages.addColumn( Repository.COUNTRY_CODE, "", 30, false );
		tableProjLanguages.addColumn( Repository.SYSTEM_LANGUAGE_NAME, "Language Name", 180, false );
		tableProjLanguages.setupDefaultCellRenderers();

		flagRenderer = new FlagIconRenderer( tableProjLanguages, ResourceManager.RES_ICON_STRING );
		tableProjLanguages.setCellRenderer(0, flagRenderer);
		tableProjLanguages.getColumn(0).setMinWidth( 30 );
		tableProjLanguages.getColumn(0).setMaxWidth( 30 );

		rescaler.addComponent( tableProjLanguages, false, true, true, false );
		pnlSelectProjectLanguages.add(tableProjLanguages);

		y += ROW * 14 + 20;
		
		
		// Project Language Buttons
		this.btnAddProjectLanguage = new JButton();	
		// Both buttons sit in the gap between the tables at x = 320, at y = 120 for add and y =
		// 150 for remove.
		btnAddProjectLanguage.setBounds(ROW+300, ROW*6, 50, ROW);
		btnAddProjectLanguage.setIcon(  ResourceManager.getResource( ResourceManager.RES_ICON_MOVE_RIGHT ));
		btnAddProjectLanguage.setActionCommand(ACTION_ADD_PROJECT_LANGUAGE);
		btnAddProjectLanguage.addActionListener(this);
		rescaler.addComponent( btnAddProjectLanguage, false, false, true, false );
		pnlSelectProjectLanguages.add(btnAddProjectLanguage);
		

		this.btnRemoveProjectLanguage = new JButton();	
		btnRemoveProjectLanguage.setBounds(ROW+300, ROW*7+10, 50, ROW );
		btnRemoveProjectLanguage.setIcon(  ResourceManager.getResource( ResourceManager.RES_ICON_MOVE_LEFT ));
		btnRemoveProjectLanguage.setActionCommand(ACTION_REMOVE_PROJECT_LANGUAGE);
		btnRemoveProjectLanguage.addActionListener(this);
		rescaler.addComponent( btnRemoveProjectLanguage, false, false, true, false );
		pnlSelectProjectLanguages.add(btnRemoveProjectLanguage);
		
		
		// Information
		String information = "<html>Please select project languages from the list of system languages. Note that Languages can be<br>"+
				"added to the project later. If a language doesn't appear in the list of System Languages, then the<br>"+
				"System Administrator can create it for you.<br>";
		

		JLabel lblInformation = new JLabel( information );
		lblInformation.setBounds(5, y, 730, 80);
		pnlSelectProjectLanguages.add(lblInformation);		
		
		y += (ROW * 5);
		rescaler.addComponent( lblInformation, true, false, false, true );
		
		Dimension preferredSize = new Dimension( 750, y );
		pnlSelectProjectLanguages.setPreferredSize(preferredSize);	
		
		
		// Runs last, because it needs tableSysLanguages to exist.
		getSystemLanguages();
	}
	
	
	private void createSetSourceLanguageTab()
	{
		int y = 5;
		int width = 750;
		
		pnlSetSourceLanguage = new JPanel( null );
		
		// Information
		JLabel[] lblSettings = GuiUtil.newBigLabel(5, y, width, "Select Source Language", pnlSetSourceLanguage);
		rescaler.addComponent( lblSettings[0], true, false, false, false );
		y += (ROW * 2);
		
		cmbSourceLanguage = new JComboBox();
		cmbSourceLanguage.setBounds( 5, y, 200, ROW );
		pnlSetSourceLanguage.add(cmbSourceLanguage );
		
		y += ROW;
		
		String information = "<html>Please select a Source Language. The source language is the language that the game will be developed"+
							 " in. Once strings have been added to the project, the source language can't be changed.";

		
		JLabel lblInformation = new JLabel( information );
		lblInformation.setBounds(5, y, width - 20, 60);
		pnlSetSourceLanguage.add(lblInformation);		
		
		y += (ROW * 4);
		
		Dimension preferredSize = new Dimension( width, y );
		pnlSetSourceLanguage.setPreferredSize(preferredSize);	
	}
	
	/**
	 * Rebuilds the combo from scratch so item i always matches row i of the project table, which
	 * getLanguagesAsString relies on. It is reached only by pressing Next on the languages pane,
	 * which updateButtonStates enables only while the project table has rows. For example, rows
	 * de/DE, en/US and fr/FR give items ending in (deDE), (enUS) and (frFR), with index 1
	 * selected.
	 */
	private void updateSourceLanguageCombobox()
	{
		cmbSourceLanguage.removeAllItems();
		List<DataFieldRow> languageRows = this.tableProjLanguages.getRows();
		int defaultIndex = 0;
		
		for ( int i=0; i<languageRows.size(); i++)
		{
			DataFieldRow row = languageRows.get(i);
			String countryCode = row.getDataField( Repository.COUNTRY_CODE.getName() ).getValue();
			String languageCode = row.getDataField( Repository.LANGUAGE_CODE.getName() ).getValue();
			String languageName = row.getDataField( Repository.SYSTEM_LANGUAGE_NAME.getName() ).getValue();
			
			// en/US becomes the default when present; otherwise index 0 stays selected, and with
			// duplicates the last match wins.
			if ( languageCode.equals( "en" ) && countryCode.equals( "US" ))
			{
				defaultIndex = i;
			}
			
			cmbSourceLanguage.addItem( languageName + " (" + languageCode + countryCode + ")" );
		}
		
		cmbSourceLanguage.setSelectedIndex( defaultIndex );
	}
	
	/**
	 * Select all System Languages from the server and add them to the list
	 */
	private boolean getSystemLanguages()
	{
		ServerConnection connection = connectionManager.getConection();
		
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		
		statement.setStatementType( MapleStatement.StatementTypes.GET );
		statement.setObjectName( "SystemLanguage" );
		statement.setObjectFields( null );
		statement.setWhereFields( null );
		
		// If execution fails or there is no result set, the system table is simply left empty.
		boolean result = connection.executeStatement(execution);
		
		if (result)
		{
			MapleResultset resultset = execution.firstResultset();
			
			if (resultset != null)
			{
				for ( int i=0; i<resultset.getDatasets().size(); i++ )
				{
					MapleDataset dataset = resultset.getDatasets().get(i);
					
					String countryCode = dataset.getDataField( Repository.COUNTRY_CODE.getName() ).getValue();
					String languageCode = dataset.getDataField( Repository.LANGUAGE_CODE.getName() ).getValue();
					String languageName = dataset.getDataField( Repository.SYSTEM_LANGUAGE_NAME.getName() ).getValue();
					
					DataObjectDeclaration row = new DataObjectDeclaration( null );
					row.declareDataField( Repository.SYSTEM_LANGUAGE_NAME, languageName );
					row.declareDataField( Repository.LANGUAGE_CODE, languageCode );
					row.declareDataField( Repository.COUNTRY_CODE, countryCode );
					tableSysLanguages.addRow( true, false, row.getDataFields());
				}
			}
		}
		
		ApplicationEngine.getOutputter().outputResultMessages( execution );
		return true;
	}
	
	/**
	 * Copies every widget value into selectedDataObject and inserts it with the given where
	 * fields. It returns false and shows a message box if the insert fails. The wait cursor set
	 * here is reset only by finishWizard.
	 */
	private boolean saveData( Map<String, MapleDataField> whereFields )
	{
		ApplicationEngine.setCursorWait( this );
		
		if (txtProjectName != null)
		{
			String objectName = txtProjectName.getText();
			// Backslashes become underscores, so "a\b" is saved as "a_b". Writing the result back
			// keeps the field, the PROJECT_NAME value and the data name identical, and it also
			// fires the document listener.
			objectName = objectName.replace( '\\', '_' );
			txtProjectName.setText( objectName );
		}
		
		selectedDataObject.setDataValue( Repository.PROJECT_STRING_FOLDER_DEFAULT_STATUS, this.getDefaultStringFolderStatus() );
		selectedDataObject.setDataValue( Repository.DOMAIN_ID, domainId );
		selectedDataObject.setDataValue( Repository.PROJECT_NAME, txtProjectName.getText() );
		selectedDataObject.setDataValue( Repository.PROJECT_DESCRIPTION, txtDescription.getText() );
		selectedDataObject.setDataValue( Repository.PROJECT_LOAD_FULLY, "" + jcbFullyLoadProject.isSelected());
		selectedDataObject.setDataValue( Repository.PROJECT_STRING_IDENTIFIER_MUST_BE_UNIQUE, "" + jcbStringIdentifierMustBeUnique.isSelected());
		// The retranslation option is not offered in the panes, so every new project gets
		// RETRANS_OPTION_ASK.
		selectedDataObject.setDataValueInt( Repository.PROJECT_RETRANSLATION_OPTION, Repository.RETRANS_OPTION_ASK );
		selectedDataObject.setDataName( txtProjectName.getText() );

		if ( ! DataController.insertDataObject( selectedDataObject, whereFields ))
		{
			Utils.messageBox( ApplicationEngine.getLocalText("DATA_NOT_SAVED"), ApplicationEngine.getLocalText("INFORMATION"), ApplicationEngine.getDesktop());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Builds a bit mask as a decimal string: "0" when Ready for translation is checked, otherwise
	 * the FOLDER_STRING_NOT_READY_FOR_TRANSLATION bit alone.
	 */
	private String getDefaultStringFolderStatus()
	{
		Integer status = 0;
		
		if ( ! jcbStringFolderReadyForTranslation.isSelected() )
		{
			status |= Repository.FOLDER_STRING_NOT_READY_FOR_TRANSLATION;
		}
		
		return status.toString();
	}
	
	private String getLanguagesAsString()
	{
		StringBuffer langBuffer = new StringBuffer( "" );
		boolean isSourceLanguage = false;
		
		List<DataFieldRow> rows = tableProjLanguages.getRows();
		
		for ( int i=0; i<rows.size(); i++ )
		{
			String languageName = rows.get( i ).getDataField( Repository.SYSTEM_LANGUAGE_NAME.getName() ).getValue();
			String countryCode = rows.get( i ).getDataField( Repository.COUNTRY_CODE.getName() ).getValue();
			String languageCode = rows.get( i ).getDataField( Repository.LANGUAGE_CODE.getName() ).getValue();
		
			// Assumes the combo index still lines up with the table rows, as set up by
			// updateSourceLanguageCombobox.
			isSourceLanguage = cmbSourceLanguage.getSelectedIndex() == i;
			
			langBuffer.append( languageName + '\u00a4' + languageCode + '\u00a4' + countryCode + '\u00a4' + isSourceLanguage + '\u00a7');
		}
		
		return langBuffer.toString();
	}
	
	/**
	 * The combo is rebuilt each time the source pane is entered, after super.next has moved there,
	 * so it reflects any language changes made since the last visit.
	 */
	@Override
	protected void next() 
	{
		super.next();
		
		if (this.getSelectedIndex() == PANE_SELECT_SOURCE_LANGUAGE)
		{
			this.updateSourceLanguageCombobox();
		}
	}
	
	/**
	 * On the first pane, Next depends on a non-empty name; on the languages pane it depends on at
	 * least one project language. The last pane keeps whatever the superclass set.
	 */
	@Override
	protected void updateButtonStates()
	{
		super.updateButtonStates();
		int selectedPane = getSelectedIndex();
		
		if ( selectedPane == PANE_CUSTOMIZE_PROJECT )
		{
			this.setButtonState( Wizard.ButtonNames.NEXT, ! txtProjectName.getText().equals(""), true );
		}
		
		else if ( selectedPane == PANE_SELECT_PROJECT_LANGUAGES )
		{
			this.setButtonState( Wizard.ButtonNames.NEXT, tableProjLanguages.getRowCount() > 0, true );
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		if ( ! initialized )
		{
			return;
		}
		
		String actionCommand = e.getActionCommand();
		
		// -- System Languages Table -------------------------------------------
		// Add a project language
		if ( actionCommand.equals( ACTION_ADD_PROJECT_LANGUAGE ))
		{
			// Move the selected system languages over to the project languages
			this.tableSysLanguages.removeSelectedRows();
			List<DataFieldRow> rowsToAdd = this.tableSysLanguages.getRemovedRows();
		
			for (int i=0; i<rowsToAdd.size(); i++)
			{
				this.tableProjLanguages.addRow( false, false, rowsToAdd.get(i).getDataItems() );
			}
			
			this.tableSysLanguages.setDataSaved();
			return;
		}

		// Remove a project language
		if ( actionCommand.equals( ACTION_REMOVE_PROJECT_LANGUAGE ))
		{
			List<DataFieldRow> rowsToAdd = this.tableProjLanguages.getSelectedDataFieldRows();
			for (int i=0; i<rowsToAdd.size(); i++)
			{
				this.tableSysLanguages.addRow( false, false, rowsToAdd.get(i).getDataItems() );
			}
			
			this.tableProjLanguages.removeSelectedRows();
			return;
		}
	
		// Any other command, such as the wizard's own navigation buttons, goes to the superclass.
		super.actionPerformed(e);
	}

	
	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, final MouseEvent evt) {}
	public void nodesDropped( DataFieldTable dataFieldTable, List<NodeData> droppedNodes ) {}
	
	/**
	 * Only project table changes affect the Next condition, so changes to the system table are
	 * ignored.
	 */
	@Override
	public void tableChanged(DataFieldTable dataFieldTable)
	{
		if ( ! initialized )
		{
			return;
		}

		if ( dataFieldTable == this.tableProjLanguages )
		{
			updateButtonStates();
		}
	}
	
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {}
	public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows) {}
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {}
	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) {}



	/**
	 * Every edit of the project name re-checks Next, so the button follows the field as the user
	 * types.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) 
	{
		updateButtonStates();
	}

	@Override
	public void insertUpdate(DocumentEvent e) 
	{
		updateButtonStates();
	}

	@Override
	public void removeUpdate(DocumentEvent e) 
	{
		updateButtonStates();
	}

	/**
	 * Nothing is sent to the server before finish, so cancelling has nothing to undo here.
	 */
	@Override
	public void cancelWizard()
	{
	}


	/**
	 * Puts the serialised language list into a where field under LANGUAGE_ID, saves it, and
	 * refreshes application data only when the insert succeeds. The cursor is restored and the
	 * save result is returned on both outcomes.
	 */
	@Override
	public boolean finishWizard()
	{
		ApplicationEngine.setCursorWait( this );
		Map<String, MapleDataField> whereFields = new HashMap<String, MapleDataField>();
		whereFields.put( Repository.LANGUAGE_ID.getName(), new MapleDataField( Repository.LANGUAGE_ID, getLanguagesAsString() ));
		
		boolean result = saveData( whereFields );
		
		if ( result )
		{
			ApplicationEngine.refreshData();
		}	
		
		ApplicationEngine.setCursorNormal( this );
		return result;			
	}
}
