package com.galdevia.client.views.centerViews.stringsAndTranslations;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.clientRights.ClientRights;
import com.galdevia.client.contentManager.views.ContentAttachmentHandler;
import com.galdevia.client.contentManager.views.ContentAttachmentView;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.menuAndToolbar.ActionMenu;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.searchEngine.ColumnTextFilter;
import com.galdevia.client.searchEngine.StringResultRow;
import com.galdevia.client.searchEngine.StringSearchEngine;
import com.galdevia.client.searchEngine.StringSearchResult;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.systemTree.nodeItems.FolderNode;
import com.galdevia.client.textCheckers.ExternalUniqueStringIdentifierChecker;
import com.galdevia.client.textCheckers.UniqueStringIdentifierChecker;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.DataView;
import com.galdevia.client.views.View;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STDefaultCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.CommentsView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.EditView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.AccessRights;
import com.galdevia.server.common.utilities.StringUtility;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelListener;

public class StringCenterView extends CenterView implements DataListener, DataFieldTable.DataFieldTableListener, KeyListener, ActionListener, ExternalUniqueStringIdentifierChecker, PopupMenuListener, ContentAttachmentHandler, AdjustmentListener, FocusListener, TableColumnModelListener, MouseMotionListener {

	protected DataFieldTable tblTable;

	protected JLabel lblInformation;

	//Datatable handling
	protected Map<String,Boolean> dataObjectInTable=new HashMap<String,Boolean>();
	protected DataObject selFolderDataObject=null;
	protected List<DataObject> selectedFolders=new ArrayList<DataObject>();
	protected boolean isSelFolderLocked=false;			//if a folder is locked (no changes of strings)
	protected boolean isSelFolderNotReadyForTranslations=false;

	protected DataObject findDataObject=null;			//a dataobject the view will search for after new data has been loaded into the table
	protected StringSearchEngine stringSearchEngine =new StringSearchEngine();
	protected StringSearchResult searchResult=null;

	protected boolean forceFindOnNextRefresh=false;

	private Map<String, ColumnTextFilter> columnFilterTexts = new HashMap<String,ColumnTextFilter>();

	private boolean tableInitialized = false;

	protected Map<String,DataObject> unsavedDataObjects=new HashMap<String,DataObject>();

	//PopUp menus
	private JMenuItem mnuCut;
	private JMenuItem mnuCopy;
	private JMenuItem mnuPaste;
	private JMenuItem mnuDelete;
	private JMenuItem mnuDeleteTranslations;
	private JMenuItem mnuCopySourceLanguage;
	private JMenuItem mnuStaticColumns;
	private JMenuItem mnuSetAllTranslationUpToDate;
	private JMenuItem mnuSetAllTranslationOutOfDate;
	private JMenuItem mnuSetTranslationUpToDate;
	private JMenuItem mnuSetTranslationOutOfDate;
	private JMenuItem mnuOpenCharacterWindow;

	private ActionMenu.ActionSubMenu buildGeneratorActionSubMenu;
	private JMenu mnuBuildGenerators;
	private JMenuItem mnuNewString;
	private JMenuItem mnuNewStringFolder;


	//flag if a row position in data table has changed
	private boolean childOrderChanged=false;


	//editView
	protected EditView editView=null;
	private CommentsView commentsView=null;
	private ContentAttachmentView contentAttachmentView=null;


	private boolean initializeOnRefresh=false;

	private boolean columnFilterEnabled=false;

	/**
	 * Searches in all unsaved and updated String DataObjects, if there is a duplicate StringIdentifier
	 * <br>If a StringID is invalid the StringID is returned and the table can jump to that row
	 * hint: we do not strore anything in the DB this point, we just check
	 *
	 * @return returns the invalid StringID, or null, if all is valid
	 */
	private String hasDuplicateStringIdentifiers(){
		//we need a project, because unique StringIdentifier is necessary only in a project not in all project trees!
		Project project=ProjectManager.getActiveProject();
		//first check the unsavedDataObjects
		Iterator<String> keyIt=unsavedDataObjects.keySet().iterator();
		while(keyIt.hasNext()){
			String key=keyIt.next();
			DataObject dataObject=unsavedDataObjects.get(key);
			// Only data objects of type 6 are checked; every other entry in the unsaved map is
			// skipped. HashMap order is unspecified, so when several unsaved identifiers collide,
			// which one is returned first can vary.
			if(dataObject.getDataTypeId()==6){
				String strId=dataObject.getDataName();

				// Uniqueness is checked against the active project only. Passing this lets the
				// checker consult the view as its external checker.
				if(!UniqueStringIdentifierChecker.checkUniqueStringIdentifier(strId, dataObject, project, this))
					return strId;
			}
		}
		//second check the updated in table
		List<DataFieldRow> rowsMarkedForUpdate=tblTable.getUpdatedRows();
		// Updated table rows are checked after the unsaved objects. A row lacking either the
		// STRING_ID or the identifier field is skipped, and the first failing identifier is
		// returned.
		for(int i=0;i<rowsMarkedForUpdate.size();i++){
			DataFieldRow dataFieldRow=rowsMarkedForUpdate.get(i);
			MapleDataField stringIdDataField=dataFieldRow.getDataField(Repository.STRING_ID.getName());
			if(stringIdDataField!=null){
				String stringId=stringIdDataField.getValue();
				MapleDataField stringIdentDataField=dataFieldRow.getDataField(Repository.STRING_IDENTIFIER_NAME.getName());
				if(stringIdentDataField!=null){		//string identifier may be not editable/isn't part of this view
					String strId=stringIdentDataField.getValue();
					if(!UniqueStringIdentifierChecker.checkUniqueStringIdentifier(strId, DataController.getDataObject(stringId), project, this))
						return strId;
				}
			}
		}
		return null;
	}

	/**
	 * Saves the data of all bottom data views that have unsaved changes
	 */
	private void checkUnsavedDataViews() {
		//first check all Views if they have unsaved changes
		for(int i=0;i<bottomViewContainer.getViews().size();i++){
			// Each DataView with changes is saved in container order, without asking the user.
			View view=(View)bottomViewContainer.getViews().get(i);
			if(view instanceof DataView){
				DataView dataView=(DataView)view;
				if(dataView.isDataChanged()){
					dataView.saveData();
				}
			}
		}
	}

	/**
	 * A new txt translation may be inserted/updated in data table
	 * Data in database is only saved up on saveButton is pressed, therefore StringTableView must hold an unsaved list for insert/update in database
	 *
	 * @return dataobject created for insert/update action
	 */
	public DataObject createNewTranslation(DataObject stringDataObject, String languageCode, String countryCode, boolean createIfUnsavedString){
		// Returns null for a null string object; nothing is added to the unsaved map in that case.
		if(stringDataObject==null)return null;

		String stringId=stringDataObject.getDataId();

		//check whether this language is the projects source language
		Project project=ProjectManager.getProject(stringDataObject.getProjectId());
		boolean isSourceLanguage=project.isProjectSourceLanguage(languageCode, countryCode);

		//automatically set SourceStringTranslationStatus to 0 - there is no need checking this
		int status=isSourceLanguage?0:3;

		//Create a new translation
		DataObject translationDataObject=DataController.createNewDataObject(stringId, (byte)15, (byte)0, stringDataObject.getProjectId());
		translationDataObject.setDataValue(Repository.STRING_ID, stringDataObject.getDataId());
		translationDataObject.setDataValue(Repository.LANGUAGE_CODE, languageCode);
		translationDataObject.setDataValue(Repository.COUNTRY_CODE, countryCode);
		translationDataObject.setDataValueInt(Repository.TRANSLATION_STATUS, status);

		//Transaltion must hold the connectionmanager
		translationDataObject.setConnectionManager(stringDataObject.getConnectionManager());

		//generate and set translation id
		String transaltionId=StringUtility.generateGUID();
		translationDataObject.setDataValue(Repository.TRANSLATION_ID, transaltionId);
		// The translation id doubles as the data id, so the unsaved map key always equals
		// getDataId().
		translationDataObject.setDataId(transaltionId);//translationId = dataid

		//add the translationDataObject into the unsavedDataObjects map
		unsavedDataObjects.remove(transaltionId);
		unsavedDataObjects.put(transaltionId, translationDataObject);

		//add this transaltion dataobject to the list of children of the unsaved string dataobject
		//NOTE: this only works, if the stringDataObject(the parent) is already in unsavedDataObjects map!!!
		if(isUnsavedDataObject(stringId)){
			DataObject unsavedStringDataObject=unsavedDataObjects.get(stringId);
			unsavedStringDataObject.addChildDataObject(translationDataObject);
		}

		//set the parent
		translationDataObject.setParentDataObject(stringDataObject);

		return translationDataObject;
	}

	public DataObject getUnsavedDataObject(String dataId) {
		return unsavedDataObjects.get(dataId);
	}

	public boolean isUnsavedDataObject(String dataId) {
		if(unsavedDataObjects.get(dataId)!=null)return true;
		return false;
	}

	public void removeUnsavedDataObject(String dataId) {
		unsavedDataObjects.remove(dataId);
	}


	/**
	 * Returns the searchEngine
	 * @return
	 */
	public StringSearchEngine getStringSearchEngine() {
		return stringSearchEngine;
	}

	/**
	 * Initializes the table if requested and refreshes its content
	 */
	@Override
	public void refresh() {
		//if initialized is true we need to update column sources and some view metadata, but only one step
		//after calling refresh the second time it will be initialized and all following refresh are skipped
		if(initializeOnRefresh){
			initializeOnRefresh=false;

			//depending on folderType set columns now:
			if(selFolderDataObject!=null)
				setupInitialResultColumns(selFolderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE));
			createAndInitializeTables();

			//recall refresh to get fill dataTable (datatable) & get the right values for search result (searchResult)
			//all the following refresh will not need this, because table is initialized
			refresh();
		}

		//first we need to throw the "do you want to save" dialog, if there are unsaved changes in table etc. in dataTable, in treeSystem view...
		if(!tableInitialized)return;
		// Prompts before refreshing. refreshTable checks again, so changes still pending after
		// this dialog are prompted for a second time.
		if(isDataChanged()){	//if there are still some modified data
			showSaveDataMessage();
		}

		refreshTable(true);
	}

	/**
	 * Does nothing in this view
	 */
	@Override
	public void setEditable(boolean editable) {
	}

	/**
	 * Always allows the view to close
	 * @return true on allow view close
	 */
	public boolean closeView() {
		if(tblTable==null)return true;
		if(!tblTable.isEditMode())return true;
		return true;
	}


	/**
	 * util method to refresh the table from kind of search
	 */
	public void refreshTable(boolean forceRefresh) {
		if(tblTable==null)return;
		// first check if the data was changed, and if so ask the user, if they should be saved
		if(isDataChanged()){
			showSaveDataMessage();
		}
		//first remove the current selected cellEditorRow from the cellrenderer
		STDefaultCellRenderer.setCurrentCellRendererRow(-1,tblTable.getTable());

		childOrderChanged=false;
		if(stringSearchEngine==null)return;
		// A non-forced refresh is skipped while a cell is being edited, because fillTable clears
		// and refills all rows.
		if(!forceRefresh){
			if(this.tblTable.isEditMode())return;
		}else{
			// The forced flag is handed to find() and reset right after, so it affects only one
			// search.
			forceFindOnNextRefresh=forceRefresh;
		}

		stringSearchEngine.setTopLevelDataObject(selectedFolders);

		//update tableSettingsToolbar
		updateStringToolBar();

		//update the table settings: source language column title
		updateTableSettings();

		//update the filter
		if(columnFilterEnabled && columnFilterTexts.size()>0)
			stringSearchEngine.setFilterMap(columnFilterTexts);
		else
			stringSearchEngine.setFilterMap(null);

		//find returns a search result with StringResultRow objects
		searchResult=stringSearchEngine.find(forceFindOnNextRefresh);
		forceFindOnNextRefresh=false;

		ApplicationEngine.setCursorWait(tblTable);
		int selectedRow=tblTable.getSelectedRow();
		int selectedCol=tblTable.getSelectedColumn();

		// The scroll position is saved before the table is cleared. It is restored only when the
		// previous selection still fits the new row count.
		tblTable.storeScrollPosition();

		//now fill the table
		searchResult.sort();
		fillTable();

		//check if there should be an element searched for
		if(findDataObject!=null){
			//dataObject was set by caller to search for!
			//mark it in the table
			calculateRowHeights();
			int[] rows=tblTable.getRowsWithValueInColumn(Repository.STRING_ID, findDataObject.getDataId());
			if(rows!=null && rows.length>0)
				setCellSelected(rows[0], 0);
			//reset the DataObject to search for
			findDataObject=null;
		}else{
			//always update EditView on new table refresh, example filter string value
			editView.editCellValue(null);

			// selectedRow is -1 when nothing was selected, which also passes this check.
			if(selectedRow+1<=tblTable.getRowCount()){

				//scroll position
				tblTable.restoreScrollPosition();
				//set selection
				tblTable.setCellSelected(selectedRow, selectedCol);

				//show data in editbox
				updateEditView(selectedCol);

			}else{
				editView.editCellValue(null);
			}
		}

		ApplicationEngine.setCursorNormal(tblTable);
	}

	/**
	 * Move selection to cell specified by (row, col) and scroll the cell
	 * to be visible, later on the event dispatch thread.
	 *
	 * @see #scrollToVisible
	 *
	 * @param row	row
	 * @param col	column
	 */
	public void setCellSelected(final int row, final int col) {
		 SwingUtilities.invokeLater(new Runnable() {
			 @Override
			 public void run() {
				 tblTable.setCellSelected(row, col);
				 tblTable.scrollToVisible(row, col);
			 }});
	}


	/**
	 * Scroll to visible position
	 *
	 * @param row	row
	 * @param col	column
	 */
	public void scrollToVisible(final int row, final int col) {
		 SwingUtilities.invokeLater(new Runnable() {
			 @Override
			 public void run() {
				 tblTable.scrollToVisible(row, col);
			 }});
	}

	/**
	 * updates some table columns, because a changed source language will result in an adjusted dataTable
	 */
	protected void updateTableSettings() {
		if (selFolderDataObject == null)
			return;

		Project project = ProjectManager.getProject(selFolderDataObject.getProjectId());

		// set language column name to source language name
		DataObject sourceLanguage = DataController.getDataObject(project.getSourceLanguageId());
		// Without a source language, a message box appears on every call and the column title
		// stays unchanged.
		if (sourceLanguage != null) {
			DataFieldColumn column = this.tblTable.getColumn(Repository.SOURCE_LANGUAGE_TEXT);
			if (column != null)
				column.setTitle(sourceLanguage.getDataName() + " (Source Language)");
		} else {
			ApplicationEngine.getDesktop().outputMessageBox(ApplicationEngine.getLocalText("INFORMATION"),
					ApplicationEngine.getLocalText("SPECIFY_SOURCE_LANGUAGE"));
		}
	}

	/**
	 * Enable or disable TableChange dependent menuitems
	 */
	protected void updatePopupMenu() {
		DataObject dataObject = getActiveDataObject();
		if (dataObject == null)
			return;

		boolean isFullRowSelection = tblTable.isFullRowSelection();
		boolean createStringAccess = ClientRights.isRightEnabled("Create Strings");
		// Copy, paste and build generators are hidden for rows that are still unsaved. On full-row
		// selection they also need the "Create Strings" right.
		boolean visible = !isUnsavedDataObject(dataObject.getDataId());
		visible &= !isFullRowSelection || createStringAccess;

		mnuCut.setVisible(false);
		mnuCopy.setVisible(visible);
		mnuPaste.setVisible(visible);

		mnuBuildGenerators.setVisible(visible);


		if (isFullRowSelection) {
			mnuCopy.setText("Copy String Row(s)");
			mnuPaste.setText("Paste String Row(s)");
			mnuDelete.setText("Delete String Row(s)");

			mnuDelete.setVisible(createStringAccess);		//delete only if right is enabled
		} else {
			mnuCopy.setText("Copy Text");
			mnuPaste.setText("Paste Text");

			mnuDelete.setVisible(false);
		}

		if(visible && ClientRights.isRightEnabled("Generate Builds")){
			//reinitialize submenus to guarantee that they are up to date
			if(buildGeneratorActionSubMenu==null){
				//creating container, but don't add the new menu into popup menu, because this would result in extra menuitems on open
				ActionMenu actionMenu=new ActionMenu("", 0);
				buildGeneratorActionSubMenu=actionMenu.createSubMenu("", ResourceManager.RES_ICON_BUILD_EXPORTER_FT);
			}
			FolderNode.generateDynamicBuildGeneratorMenus(buildGeneratorActionSubMenu, dataObject, this);
			//remove all items from mnuBuildGenerator, because they were created dynamically!
			mnuBuildGenerators.removeAll();
			//get the menuitems and add them to mnuBuildGenerator
			Component[] menuComponents= buildGeneratorActionSubMenu.getPopMenu().getMenuComponents();
			for(int i=0;i<menuComponents.length;i++){
				mnuBuildGenerators.add(menuComponents[i]);
			}
			//make mnuBuildGenerator visible, if it has any subitems!
			if(mnuBuildGenerators.getItemCount()>0){
				mnuBuildGenerators.putClientProperty("substancelaf.colorizationFactor", 1.0);
				mnuBuildGenerators.setForeground(Color.BLACK);
			}else
				mnuBuildGenerators.setVisible(false);
		}else{
			mnuBuildGenerators.setVisible(false);
		}


		//check right, whether paste is allowed
		if (selFolderDataObject != null) {
			AccessRights accessRights = selFolderDataObject.getAccessRights();
			mnuCopy.setEnabled(accessRights.getAddRight());
			mnuPaste.setEnabled(accessRights.getAddRight());
			mnuDelete.setEnabled(accessRights.getDeleteRight());
			mnuCut.setEnabled(accessRights.getDeleteRight());
			mnuNewString.setVisible(createStringAccess);
			mnuNewStringFolder.setVisible(createStringAccess);
			mnuNewString.setEnabled(accessRights.getAddRight() && !isSelFolderLocked);
			mnuNewStringFolder.setEnabled(accessRights.getAddRight());
			mnuDelete.setEnabled(!isSelFolderLocked);


		}

		mnuStaticColumns.setVisible(!currentTemplateHasStaticColumns());

		//show "Delete Translations" for current language
		Project project = ProjectManager.getActiveProject();
		if (project != null) {
			int selCol = tblTable.getSelectedColumn();
			DataFieldColumn dataFieldColumn = tblTable.getDataFieldColumn(selCol);
			String languageQuickCode = dataFieldColumn != null ? dataFieldColumn.getId() : null;
			if (languageQuickCode != null)
				languageQuickCode = languageQuickCode.length() == 4 ? languageQuickCode : null;

			if (languageQuickCode == null) {
				mnuDeleteTranslations.setVisible(false);
				mnuCopySourceLanguage.setVisible(false);
			} else if (project.getSourceLanguageQuickCode().equals(languageQuickCode)) {
				mnuDeleteTranslations.setVisible(false);
				mnuCopySourceLanguage.setVisible(false);
			} else if(dataFieldColumn.isEditable() && !isSelFolderNotReadyForTranslations){
				mnuDeleteTranslations.setVisible(true);
				mnuCopySourceLanguage.setVisible(true);

				// Characters 2 and 3 of the quick code pick the flag icon; for "abcd" that is
				// "cd".
				ImageIcon icon = ResourceManager.getFlagIcon(languageQuickCode.substring(2, 4));
				LanguageSnapshot language = project.getProjectLanguage(languageQuickCode);
				if (language != null) {
					mnuDeleteTranslations.setText("Delete " + language.getLanguageName() + " Translations (selected)");
					mnuDeleteTranslations.setActionCommand("deleteTranslations" + languageQuickCode);

					icon = GuiUtil.createOverlayIcon(icon, ResourceManager.RES_ICON_OVERLAY_DELETE);
					mnuDeleteTranslations.setIcon(icon);
				}
			}else{
				mnuDeleteTranslations.setVisible(false);
				mnuCopySourceLanguage.setVisible(false);
			}


			mnuOpenCharacterWindow.setEnabled(true);

			//set translations out-of-date for all or selected Languages
			if(isFullRowSelection && !ApplicationEngine.isNeverCacheTranslationsEnabled()){
				boolean isEditable=false;
				DataFieldColumn column=tblTable.getModel().getColumn(Repository.SOURCE_LANGUAGE_TEXT);
				if(column!=null) isEditable=column.isEditable();

				mnuSetAllTranslationOutOfDate.setVisible(true);
				mnuSetAllTranslationUpToDate.setVisible(true);
				mnuSetAllTranslationOutOfDate.setEnabled(isEditable);
				mnuSetAllTranslationUpToDate.setEnabled(isEditable);
				mnuSetTranslationOutOfDate.setVisible(false);
				mnuSetTranslationUpToDate.setVisible(false);

				//show set selected translation out-of-date & up-to-date for current language
			}else if(languageQuickCode!=null){
				boolean isEditable=false;
				if(dataFieldColumn!=null) isEditable=dataFieldColumn.isEditable();
				mnuSetTranslationOutOfDate.setVisible(isEditable);
				mnuSetTranslationUpToDate.setVisible(isEditable);
				mnuSetTranslationOutOfDate.setEnabled(isEditable);
				mnuSetTranslationUpToDate.setEnabled(isEditable);
				mnuSetAllTranslationOutOfDate.setVisible(false);
				mnuSetAllTranslationUpToDate.setVisible(false);

				LanguageSnapshot language = project.getProjectLanguage(languageQuickCode);
				if (language != null) {
					mnuSetTranslationOutOfDate.setText("Set " + language.getLanguageName() + " Translation(s) Out-of-date");
					mnuSetTranslationOutOfDate.setActionCommand("outofdate"+languageQuickCode);
					mnuSetTranslationUpToDate.setText("Set " + language.getLanguageName() + " Translation(s) Up-to-date");
					mnuSetTranslationUpToDate.setActionCommand("uptodate"+languageQuickCode);
				}
			}else{
				mnuSetAllTranslationOutOfDate.setVisible(false);
				mnuSetAllTranslationUpToDate.setVisible(false);
				mnuSetTranslationOutOfDate.setVisible(false);
				mnuSetTranslationUpToDate.setVisible(false);
			}
		}
	}

	/**
	 * returns the current StringCenterView's CommentsView
	 * @return
	 */
	public CommentsView getCommentsView() {
		return commentsView;
	}

	/**
	 * @return the contentAttachmentView
	 */
	public ContentAttachmentView getContentAttachmentView() {
		return contentAttachmentView;
	}

	/**
	 * Fill StringResultRows in Result vector into table
	 */
	protected void fillTable(){
		ApplicationEngine.setCursorWait(tblTable);
		//clear complete table
		tblTable.clearTable();
		// dataObjectInTable is rebuilt together with the rows, so it only ever holds the ids shown
		// after the last fill.
		dataObjectInTable.clear();
		//show result columnCount and rows in table
		List<StringResultRow> resultRows=searchResult.getSearchResultList();
		// Table model listeners are off during the bulk insert so that no event fires for each
		// added row. They are turned back on before the information bar is updated.
		tblTable.setTableModelListenersEnabled(false);
		Integer numRows=resultRows.size();
		for(int i=0;i<numRows;i++){
			Map<String, MapleDataField> fields=resultRows.get(i).getDataFields();
			// Every result row must carry a STRING_ID field; a missing one throws here.
			String stringId=fields.get(Repository.STRING_ID.getName()).getValue();
			dataObjectInTable.put(stringId, true);
			//Always enable the editing of translations
			tblTable.addRow(true, false, resultRows.get(i).getDataFields());
		}
		tblTable.setTableModelListenersEnabled(true);
		updateInformationBar();
		ApplicationEngine.setCursorNormal(tblTable);
	}

	/**
	 * Updates the infoBar text and stylings
	 * Hint: if you create a new information text, please think about doing it here!
	 */
	protected void updateInformationBar(){
		if(!tableInitialized)return;
		String info;
		Integer numRows=tblTable.getRowCount();
		// The red warning appears only when no rows are shown and either a search text or a column
		// filter is present.
		if(numRows.intValue()==0 && (!stringSearchEngine.getCriteriaText().equals("") || columnFilterTexts.size()>0)){
			lblInformation.setFont(ApplLook.BIG_LABEL_FONT);
			lblInformation.setForeground(Color.RED);
			info="0 entries. Note: You are using a Filter!";
		}else{
			lblInformation.setFont(ApplLook.SMALL_FONT);
			lblInformation.setForeground(Color.BLACK);
			// Zero and plural counts read "N entries"; exactly one reads "1 entry".
			if(numRows.intValue()!=1){
				info=numRows.toString()+" entries";
			}else{
				info="1 entry";
			}
		}
		Integer selectedRows=tblTable.getSelectedRowCount();
		// The selected count is appended only when at least one row is selected.
		if(selectedRows.intValue()>0)info+=" ("+selectedRows+" selected)";
		lblInformation.setText(info);

	}

	/**
	 * Sets the DataObject which should be searched for in the table and selected after the next fill.
	 * @param findDataObject the DataObject to search for and select on next fillTable operation
	 */
	public void setFindDataObject(DataObject findDataObject){
		this.findDataObject=findDataObject;
		//change also the selFolderDataObject, so the dataTable will be refreshed exactly
		if(findDataObject.getDataTypeId()==6)
			this.selFolderDataObject=findDataObject.getParentDataObject();
	}
}
