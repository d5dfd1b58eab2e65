/*
 * Collects search criteria and hands them to the FindCenterView before calling its find(). The
 * criteria are find text, identifier name, checked languages, and optionally a modified-date range
 * and a user. The constructor builds an absolutely positioned layout in initialize(), sizes the
 * view and leaves it non-editable. Each setEditable call reloads the language table from the
 * active project and the user combo from the project users. Checked languages are saved under the
 * user setting "User/findLanguages" and read back to preselect rows. The showMore flag shows the
 * Last Modified panel and also decides whether date and user criteria are sent. The initializing
 * flag stops tableChanged from touching the Find button during construction.
 */
package com.galdevia.client.views.centerViews.find;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.configuration.UserConfig;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.FlagIconRenderer;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.projectManager.ProjectUser;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.utils.Utils;
import com.galdevia.client.views.View;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * FindOptionsView lets the user enter the criteria for a find.
 * 
 */
public class FindOptionsView extends View implements ComponentListener, ActionListener,
		DataFieldTable.DataFieldTableListener, KeyListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Passed to the View constructor as this view's name; it does not match the class name.
	 */
	public static final String VIEW_NAME = "FindDetailsView";
	/**
	 * Standard row height, and the vertical step between rows, in pixels for the null-layout
	 * positioning below.
	 */
	public static final int ROW = 20;
	public static final int VIEW_WIDTH = 700;
	/**
	 * View height while the Last Modified panel is hidden; updateViewSize switches between this
	 * and VIEW_MORE_HEIGHT.
	 */
	public static final int VIEW_HEIGHT = 170;

	public static final int VIEW_MORE_HEIGHT = 270;

	private static final String ACTION_FIND = "find";
	private static final String ACTION_MORE_LESS = "moreless";
	private static final String ACTION_USE_WILDCARDS = "usewildcards";

	/**
	 * Label suffixes close the html that TEXT_LABEL and IDENTIFIER_LABEL open, so every label text
	 * must be one prefix plus one suffix.
	 */
	private static final String WILD_CARD_LABEL = " (Use * as Wild Card):</html>";
	private static final String NO_WILD_CARD_LABEL = ":</html>";
	private static final String TEXT_LABEL = "<html><b>Find Text</b>";
	private static final String IDENTIFIER_LABEL = "<html><b>Identifier Name</b>";

	private JPanel pnlMain;
	private JCheckBox cbxUseWildcards;

	private JLabel lblText;
	private JTextArea txtText;

	private JLabel lblIdentifierName;
	private JTextField txtIdentifierName;

	private JCheckBox cbxFindInFolder;

	private JComboBox cboStartDay;
	private JComboBox cboStartMonth;
	private JComboBox cboStartYear;
	private JComboBox cboStopDay;
	private JComboBox cboStopMonth;
	private JComboBox cboStopYear;

	private JComboBox cboUser;

	private DataFieldTable tblLanguages;
	private JButton btnFind;
	private JButton btnMore;

	private JPanel pnlModified;

	/**
	 * Receives every criterion from find() and runs the actual search.
	 */
	private FindCenterView centerView;

	/**
	 * Components registered here are moved or stretched by componentResized according to the flags
	 * given at registration.
	 */
	protected Rescaler rescaler = new Rescaler();

	/**
	 * Toggled by the more/less button; when false, find() sends null dates and a null user.
	 */
	private boolean showMore = false;

	/**
	 * Rows added by setEditable inside the constructor fire tableChanged, which would otherwise
	 * enable btnFind before the view is ready.
	 */
	private boolean initializing = true; // don't update find button while initializing

	/**
	 * Constructor.
	 */
	public FindOptionsView(String title, FindCenterView centerView) {
		super(title, VIEW_NAME, VIEW_WIDTH, VIEW_HEIGHT);
		initializing = true;

		this.centerView = centerView;

		this.setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DETAIL));
		// Must run before updateViewSize and setEditable, which use pnlModified, btnMore, txtText
		// and the combos created here.
		initialize();

		this.setEnabled(false);
		this.addComponentListener(this);

		// With showMore still false, this hides pnlModified and sets the view height to
		// VIEW_HEIGHT.
		updateViewSize();

		// Besides disabling the inputs, this fills the language table and the user combo while
		// initializing is still true.
		setEditable(false);
		initializing = false;
	}

	// GUI INITIALIZATION

	/**
	 * Initializes user interface.
	 */
	private void initialize() {
		// y is the vertical offset inside pnlMain, and y2 the offset inside the current sub-panel.
		int y = 5;

		// A null layout means every child is placed with setBounds, so coordinates below must be
		// kept consistent by hand.
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		cbxUseWildcards = new JCheckBox("Use wildcard symbols");
		cbxUseWildcards.setBounds(5, y, 650, ROW);
		cbxUseWildcards.setSelected(false);
		cbxUseWildcards.setActionCommand(ACTION_USE_WILDCARDS);
		cbxUseWildcards.addActionListener(this);
		pnlMain.add(cbxUseWildcards);

		y += ROW;

		JPanel pnlText = new JPanel(null);
		pnlText.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""),
				BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		pnlText.setBounds(4, y, 700, 135);
		rescaler.addComponent(pnlText, true, false, false, false);
		pnlMain.add(pnlText);

		int y2 = 5;

		btnFind = new JButton("Find");
		btnFind.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SEARCH));
		btnFind.setBounds(585, y2 + 5, 100, 22);
		btnFind.setActionCommand(ACTION_FIND);
		btnFind.addActionListener(this);
		rescaler.addComponent(btnFind, false, false, true, false);
		pnlText.add(btnFind);

		lblText = GuiUtil.newLabel(5, y2, 250, TEXT_LABEL + NO_WILD_CARD_LABEL, pnlText);
		y2 += ROW;

		txtText = new JTextArea();
		txtText.addKeyListener(this);
		JScrollPane spnText = new JScrollPane(txtText);
		spnText.setBounds(5, y2, 250, 40);
		pnlText.add(spnText);
		rescaler.addComponent(spnText, true, false, false, false);

		// 42 is the 40-pixel scroll pane height plus a 2-pixel gap.
		y2 += 42;
		lblIdentifierName = GuiUtil.newLabel(5, y2, 230, IDENTIFIER_LABEL + NO_WILD_CARD_LABEL, pnlText);
		y2 += ROW;
		txtIdentifierName = GuiUtil.newTextField(5, y2, 230, "", pnlText, true);
		txtIdentifierName.addKeyListener(this);
		rescaler.addComponent(txtIdentifierName, true, false, false, false);

		y2 += ROW;
		cbxFindInFolder = new JCheckBox(
				"Only search in selected folder and its children "
						+ "(unchecked means that all string folders will be searched)");
		cbxFindInFolder.setBounds(5, y2, 600, ROW);
		pnlText.add(cbxFindInFolder);

		// The LESS icon matches the collapsed state that updateViewSize sets when showMore is
		// false.
		btnMore = new JButton(ResourceManager.getResource(ResourceManager.RES_ICON_LESS));
		btnMore.setBounds(665, y2, 20, ROW);
		btnMore.setActionCommand(ACTION_MORE_LESS);
		btnMore.addActionListener(this);
		rescaler.addComponent(btnMore, false, false, true, false);
		pnlText.add(btnMore);

		// y becomes 5 + 20 + 135 = 160, which is where pnlModified starts, directly under pnlText.
		y += 135;

		// y2 restarts at 5 so the languages column sits at x = 270, beside the text fields.
		y2 = 5;
		JLabel lblLanguages = GuiUtil.newLabel(270, y2, 300,
				"<html><b>Languages</b> (Check to include in search):</html>", pnlText);
		rescaler.addComponent(lblLanguages, false, false, true, false);

		y2 += ROW;
		tblLanguages = new DataFieldTable();
		tblLanguages.addTableListener(this);
		tblLanguages.hideColumnHeaders();
		tblLanguages.setBounds(270, y2, 300, 80);
		pnlText.add(tblLanguages);

		// addLanguageRow, find and createLanguagesString all use these same four Repository
		// fields, looked up by name.
		tblLanguages.addColumn(Repository.LANGUAGE_CODE, null, 0, false);
		tblLanguages.addColumn(Repository.COUNTRY_CODE, "", 30, false);
		tblLanguages.addColumn(Repository.LANGUAGE_NAME, "", 200, false);
		tblLanguages.addColumn(Repository.IS_SELECTED, "", 30, true);
		tblLanguages.setupDefaultCellRenderers();

		// Installed after setupDefaultCellRenderers so the flag renderer replaces the default for
		// column 0, which is then fixed at 30 pixels.
		TableCellRenderer flagRenderer = new FlagIconRenderer(tblLanguages, ResourceManager.RES_ICON_FIELD_TEXT);
		tblLanguages.setCellRenderer(0, flagRenderer);
		tblLanguages.getColumn(0).setMinWidth(30);
		tblLanguages.getColumn(0).setMaxWidth(30);

		tblLanguages.setPopupMenu(null);
		rescaler.addComponent(tblLanguages, false, false, true, false);

		// last modified panel

		pnlModified = new JPanel(null);
		pnlModified.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Last Modified"),
				BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		pnlModified.setBounds(4, y, 700, 100);
		// Hidden until the user expands the view; updateViewSize toggles it.
		pnlModified.setVisible(false);
		rescaler.addComponent(pnlModified, true, false, false, false);

		pnlMain.add(pnlModified);

		// Starts at ROW to leave room for the titled border.
		y2 = ROW;

		// The From date defaults to the first day of the first month in the year two years before
		// the current one.
		Calendar calStart = new GregorianCalendar();
		Integer year = (Integer) calStart.get(Calendar.YEAR) - 2;
		Integer month = 0;
		Integer day = 1;

		JLabel lblStartDate = new JLabel("From:");
		lblStartDate.setBounds(5, y2, 50, ROW);
		pnlModified.add(lblStartDate);

		cboStartDay = new JComboBox();
		cboStartDay.setBounds(50, y2, 50, 22);
		pnlModified.add(cboStartDay);

		cboStartMonth = new JComboBox(Utils.MONTHS);
		cboStartMonth.setBounds(100, y2, 60, 22);
		pnlModified.add(cboStartMonth);

		cboStartYear = new JComboBox();
		cboStartYear.setBounds(160, y2, 70, 22);
		cboStartYear.setEditable(true);
		pnlModified.add(cboStartYear);

		// Always 31 day entries whatever the month; index i - 1 holds day i, and find() adds 1
		// back.
		for (Integer i = 1; i < 32; i++) {
			cboStartDay.addItem(i.toString());
		}

		// For current year Y, the list is Y-2 through Y+2, and the first item added (Y-2) becomes
		// the selected one.
		for (int i = 0; i < 5; i++) {
			cboStartYear.addItem(year.toString());
			year = year + 1;
		}

		// Day 1 maps to index 0, and month 0 to the first entry of Utils.MONTHS.
		cboStartDay.setSelectedIndex(day - 1);
		cboStartMonth.setSelectedIndex(month);

		y2 += ROW + 4;

		// The To date defaults to today. Calendar.MONTH is zero-based like the combo index, so it
		// is used directly, while the day needs the -1.
		Calendar calStop = new GregorianCalendar();
		year = (Integer) calStop.get(Calendar.YEAR);
		month = (Integer) calStop.get(Calendar.MONTH);
		day = (Integer) calStop.get(Calendar.DAY_OF_MONTH);

		JLabel lblStopDate = new JLabel("To:");
		lblStopDate.setBounds(5, y2, 50, ROW);
		pnlModified.add(lblStopDate);

		cboStopDay = new JComboBox();
		cboStopDay.setBounds(50, y2, 50, 22);
		pnlModified.add(cboStopDay);

		cboStopMonth = new JComboBox(Utils.MONTHS);
		cboStopMonth.setBounds(100, y2, 60, 22);
		pnlModified.add(cboStopMonth);

		cboStopYear = new JComboBox();
		cboStopYear.setBounds(160, y2, 70, 22);
		cboStopYear.setEditable(true);
		pnlModified.add(cboStopYear);

		for (Integer i = 1; i < 32; i++)
			cboStopDay.addItem(i.toString());

		// The stop years run from the current year to four years later, with the current year
		// selected as the first item added.
		for (int i = 0; i < 5; i++) {
			cboStopYear.addItem(year.toString());
			year = year + 1;
		}

		cboStopDay.setSelectedIndex(day - 1);
		cboStopMonth.setSelectedIndex(month);

		y2 += ROW + 4;

		JLabel lblUser = new JLabel("By:");
		lblUser.setBounds(5, y2, 65, ROW);
		pnlModified.add(lblUser);

		cboUser = new JComboBox();
		cboUser.setEditable(false);
		cboUser.setBounds(50, y2, 200, 22);
		pnlModified.add(cboUser);

		// 102 is pnlModified's 100-pixel height plus a 2-pixel gap; updateViewSize later replaces
		// this preferred size.
		y += 102;

		Dimension size = new Dimension(1000, y);
		pnlMain.setPreferredSize(size);

		this.setLayout(new BorderLayout());
		this.add(pnlMain);
	}

	/**
	 * Setup languages table according to defined project languages.
	 */
	public void setupLanguagesTable() {
		// Clearing first stops repeated calls from setEditable from adding duplicate rows. With no
		// project or no source-language object, the table stays empty.
		tblLanguages.clearTable();

		Project project = ProjectManager.getActiveProject();
		if (project == null)
			return;

		String sourceLanguageId = project.getSourceLanguageId();
		DataObject langDataObject = DataController.getDataObject(sourceLanguageId);

		if (langDataObject == null)
			return;

		UserConfig userConfig = ApplicationEngine.getUserConfig();
		String langSetting = userConfig.getSetting("User/findLanguages");

		// The setting is written by find() with a trailing ';', which split drops. An empty
		// setting gives one empty element, which is why the equals("") checks are used instead.
		String[] findLanguageCodes = langSetting.split(";");

		LanguageSnapshot language = (LanguageSnapshot) langDataObject.getSnapshotData();
		String languageName = language.getLanguageName() + " (Source Language)";

		boolean selected = false;

		// The source language is checked if its quick code is in the saved list. With no saved
		// list it is always checked.
		if (!langSetting.equals("")) {
			for (int j = 0; j < findLanguageCodes.length; j++)
				if (language.getQuickCode().equals(findLanguageCodes[j])) {
					selected = true;
					break;
				}
		} else
			selected = true;

		this.addLanguageRow(language.getLanguageCode(), language.getCountryCode(), languageName, selected);

		// With no saved list, a non-source language starts checked only if its quick code equals
		// the user's language code followed by country code.
		String defaultLanguageQuickCode = ApplicationEngine.getUserLanguageCode() + ApplicationEngine.getUserCountryCode();

		List<String> languages = project.getProjectLanguages();

		for (int i = 0; i < languages.size(); i++) {
			String languageId = languages.get(i);
			langDataObject = DataController.getDataObject(languageId);

			// some languages may have been deleted
			if (langDataObject == null)
				continue;

			// The project language list can include the source language, which already has its own
			// row.
			if (languageId.equals(sourceLanguageId))
				continue; // already added

			language = (LanguageSnapshot) langDataObject.getSnapshotData();

			selected = false;

			if (!langSetting.equals("")) {
				for (int j = 0; j < findLanguageCodes.length; j++)
					if (language.getQuickCode().equals(findLanguageCodes[j])) {
						selected = true;
						break;
					}
			} else {
				if (language.getQuickCode().equals(defaultLanguageQuickCode))
					selected = true;
			}

			this.addLanguageRow(language.getLanguageCode(), language.getCountryCode(), language.getLanguageName(),
					selected);
		}
	}

	/**
	 * Get all users active in current project and fill User combo box with them.
	 */
	private void populateProjectUsersComboBox() {
		// If no project is active the combo stays empty, its selected index is -1, and find() sets
		// no user filter.
		cboUser.removeAllItems();

		Project project = ProjectManager.getActiveProject();

		if (project == null) {
			return;
		}

		List<ProjectUser> projectUsers = project.getProjectUsers();

		// Index 0 is always this empty-id entry; find() applies a user filter only when the
		// selected index is above 0.
		ProjectUser anyUser = new ProjectUser("", "<Any User>");
		cboUser.addItem(anyUser);

		// Translator clients see only themselves after "<Any User>"; every other client type gets
		// the full project user list.
		if (ApplicationEngine.getUserClientType() != Repository.CLIENT_TRANSLATOR) {
			for (int i = 0; i < projectUsers.size(); i++) {
				cboUser.addItem(projectUsers.get(i));
			}
		} else {
			// only show this user
			ProjectUser thisUser = new ProjectUser(ApplicationEngine.getLoggedInUserId(),
					ApplicationEngine.getLoggedInUserName());
			cboUser.addItem(thisUser);
		}
	}

	/**
	 * Add a Language row to the table.
	 * 
	 * @param languageCode
	 * @param countryCode
	 * @param languageName
	 * @param selected
	 */
	private void addLanguageRow(String languageCode, String countryCode, String languageName, Boolean selected) {
		DataObjectDeclaration row = new DataObjectDeclaration(null);
		row.declareDataField(Repository.LANGUAGE_CODE, languageCode);
		row.declareDataField(Repository.COUNTRY_CODE, countryCode);
		row.declareDataField(Repository.LANGUAGE_NAME, languageName);
		// Stored as the text "true" or "false" and read back with getValueBool in find and
		// createLanguagesString.
		row.declareDataField(Repository.IS_SELECTED, selected.toString());
		tblLanguages.addRow(true, false, row.getDataFields());
	}

	/**
	 * Update view size depending on if More options should be shown.
	 */
	private void updateViewSize() {
		pnlModified.setVisible(showMore);

		if (showMore) {
			// Only the height changes, to VIEW_HEIGHT (170) or VIEW_MORE_HEIGHT (270); the width
			// stays the initial width.
			this.setInitialSize(getInitialWidth(), VIEW_MORE_HEIGHT);
			btnMore.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_MORE));
			btnMore.setToolTipText("Show Less Options");
			pnlMain.setPreferredSize(new Dimension(getInitialWidth(), VIEW_MORE_HEIGHT));
		} else {
			this.setInitialSize(getInitialWidth(), VIEW_HEIGHT);
			btnMore.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_LESS));
			btnMore.setToolTipText("Show More Options");
			pnlMain.setPreferredSize(new Dimension(getInitialWidth(), VIEW_HEIGHT));
		}

		// Lets the desktop move its bottom divider to fit the new view height.
		ApplicationEngine.getDesktop().updateBottomDividerLocation();
	}

	/**
	 * Find translations based on current input.
	 */
	private void find() {
		String parentDataId = null;
		String startDate = null;
		String endDate = null;
		String userId = null;
		String languages = "";
		String langSetting = "";

		// Builds the saved-setting form, one languageCode + countryCode + ";" per checked row. For
		// example, codes "en" and "US" add "enUS;".
		for (int i = 0; i < tblLanguages.getRowCount(); i++) {
			DataFieldRow dataFieldRow = tblLanguages.getDataFieldRow(i);

			boolean selected = dataFieldRow.getDataField(Repository.IS_SELECTED.getName()).getValueBool();

			if (selected) {
				String languageCode = dataFieldRow.getDataField(Repository.LANGUAGE_CODE.getName()).getValue();
				String countryCode = dataFieldRow.getDataField(Repository.COUNTRY_CODE.getName()).getValue();
				langSetting += languageCode + countryCode + ";";
			}
		}

		UserConfig userConfig = ApplicationEngine.getUserConfig();
		String setting = userConfig.getSetting("User/findLanguages");

		// The config is written and saved only when the checked set has changed since the last
		// stored value.
		if (!setting.equals(langSetting)) {
			userConfig.setSetting("User/findLanguages", langSetting);
			userConfig.saveSettings();
		}

		if (showMore)

		{
			// The year comes from an editable combo, so it is whatever text the user typed or
			// picked. Month and day indexes are zero-based, so index 0 becomes 1.
			String year = (String) cboStartYear.getSelectedItem();
			Integer iMonth = cboStartMonth.getSelectedIndex() + 1;
			Integer iDay = cboStartDay.getSelectedIndex() + 1;
			startDate = StringUtility.generateDateString(year, iMonth, iDay);

			year = (String) cboStopYear.getSelectedItem();
			iMonth = cboStopMonth.getSelectedIndex() + 1;
			iDay = cboStopDay.getSelectedIndex() + 1;
			endDate = StringUtility.generateDateString(year, iMonth, iDay);

			if (cboUser.getSelectedIndex() > 0) {
				ProjectUser user = (ProjectUser) cboUser.getSelectedItem();
				userId = user.userId;
			}
		}

		// Unlike the config string, this format separates the two codes and terminates each pair
		// with two distinct separator characters.
		languages = createLanguagesString();

		if (cbxFindInFolder.isSelected()) {
			List<NodeData> selectedNodes = ApplicationEngine.getSelectedTreeNodes();

			// pick last selected node
			for (int i = 0; i < selectedNodes.size(); i++)
				parentDataId = selectedNodes.get(i).getDataId();
		}

		String text = txtText.getText();
		String identifierName = txtIdentifierName.getText();

		// With wildcards off, both fields become contains-matches: "abc" is sent as "*abc*", and
		// an empty field as "**".
		if (!cbxUseWildcards.isSelected()) {
			// add wildcards
			text = "*" + text + "*";
			identifierName = "*" + identifierName + "*";
		}

		// Every setter is called on each search, with null for filters that are unused this time.
		centerView.setCriteriaText(text);
		centerView.setCriteriaIdentifierName(identifierName);
		centerView.setCriteriaParentDataId(parentDataId);
		centerView.setCriteriaLanguages(languages);
		centerView.setCriteriaStartDate(startDate);
		centerView.setCriteriaEndDate(endDate);
		centerView.setCriteriaUserId(userId);

		centerView.find();
	}

	/**
	 * Create languages string for criteria search.
	 */
	private String createLanguagesString() {
		// The result is empty when no row is checked, and tableChanged relies on that to disable
		// Find.
		StringBuffer languages = new StringBuffer("");
		List<DataFieldRow> rows = tblLanguages.getRows();

		for (int i = 0; i < rows.size(); i++) {
			DataFieldRow row = rows.get(i);
			boolean isSelected = row.getDataField(Repository.IS_SELECTED.getName()).getValueBool();
			if (isSelected) {
				String languageCode = row.getDataField(Repository.LANGUAGE_CODE.getName()).getValue();
				String countryCode = row.getDataField(Repository.COUNTRY_CODE.getName()).getValue();
				languages.append(languageCode + '\u00a4' + countryCode + '\u00a7');
			}
		}

		return languages.toString();
	}

	@Override
	/**
	 * Table changed. Update Find button status.
	 */
	public void tableChanged(DataFieldTable dataFieldTable) {
		// For example, unchecking the last language gives "" and disables Find. Otherwise Find
		// follows the table's enabled state, so a non-editable view keeps it off.
		if (!initializing) {
			String languages = createLanguagesString();
			if (languages.equals("")) {
				btnFind.setEnabled(false);
			} else {
				btnFind.setEnabled(tblLanguages.getTable().isEnabled());
			}
		}
	}

	@Override
	public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows) {
	}

	@Override
	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) {
	}

	@Override
	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent evt) {
	}

	@Override
	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes) {
	}

	@Override
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {
	}

	@Override
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {
	}

	@Override
	public void refresh() {
	}

	@Override
	/**
	 * Set if view is active
	 */
	public void setActive(boolean active) {
		super.setActive(active);

		// The text area gets focus on every activation, whether active is true or false.
		txtText.requestFocus();
	}

	@Override
	/**
	 * Enable or disable all components
	 */
	public void setEditable(boolean editable) {
		txtText.setEnabled(editable);

		// The background is set explicitly to signal the enabled or disabled state of the text
		// area.
		if (editable)
			txtText.setBackground(ApplLook.BG_COLOR_TEXT);
		else
			txtText.setBackground(ApplLook.BG_COLOR_TEXT_DISABLED);

		txtIdentifierName.setEnabled(editable);

		cboStartDay.setEnabled(editable);
		cboStartMonth.setEnabled(editable);
		cboStartYear.setEnabled(editable);

		cboStopDay.setEnabled(editable);
		cboStopMonth.setEnabled(editable);
		cboStopYear.setEnabled(editable);

		cboUser.setEnabled(editable);

		tblLanguages.setEnabled(editable);
		btnFind.setEnabled(editable);
		btnMore.setEnabled(editable);

		// Each call reloads languages from the saved setting and users from the project, so
		// unsaved checkbox changes are replaced.
		setupLanguagesTable();
		populateProjectUsersComboBox();
	}

	@Override
	public void componentHidden(ComponentEvent arg0) {
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {
	}

	@Override
	public void componentShown(ComponentEvent arg0) {
	}

	@Override
	public void componentResized(ComponentEvent arg0) {
		/// rescale all components according to view size
		rescaler.rescaleComponents(this.getSize());
		// Repaints after the rescaler has moved and resized the components.
		this.repaint();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Only txtText is a JTextArea here, so this branch handles multi-line input while the text
		// field skips it.
		if (e.getComponent() instanceof JTextArea) {
			boolean isControlDown = ApplicationEngine.isControlDown(e);

			JTextArea textArea = (JTextArea) e.getSource();

			// Ctrl or Alt with Enter inserts a newline at the caret. It consumes the event and
			// returns so the plain-Enter branch below does not run find().
			if ((isControlDown || e.isAltDown()) && e.getKeyCode() == KeyEvent.VK_ENTER) {
				// special handle for ENTER + CTRL/ALT
				e.consume();

				textArea.insert("\n", textArea.getCaretPosition());

				return;
			} else if ((isControlDown || e.isAltDown()) && e.getKeyCode() == KeyEvent.VK_TAB) {
				// Ctrl or Alt with Tab inserts a tab but does not return. Since Tab is neither
				// Enter nor Escape, nothing further happens below.
				textArea.insert("\t", textArea.getCaretPosition());
			}
		}

		// Plain Enter in either field runs find() only while Find is enabled. Consuming it keeps
		// the text area from getting a newline.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			e.consume();

			if (btnFind.isEnabled())
				find();

			return;
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE && e.getComponent() instanceof JTextComponent) {
			e.consume();

			JTextComponent txtText = (JTextComponent) e.getComponent();
			txtText.setText("");

			return;
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	/**
	 * Handle action event.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		// Flips showMore, then re-lays out the view so the panel, icon and height match the new
		// state.
		if (command.equals(ACTION_MORE_LESS)) {
			showMore = !showMore;

			updateViewSize();
		} else if (command.equals(ACTION_FIND)) {
			find();
		} else if (command.equals(ACTION_USE_WILDCARDS)) {
			// Turning wildcards on sets the identifier to "*", matching every identifier. Turning
			// them off empties it, which find() sends as "**".
			if (cbxUseWildcards.isSelected()) {
				lblText.setText(TEXT_LABEL + WILD_CARD_LABEL);
				lblIdentifierName.setText(IDENTIFIER_LABEL + WILD_CARD_LABEL);
				// select all
				txtIdentifierName.setText("*");
			} else {
				lblText.setText(TEXT_LABEL + NO_WILD_CARD_LABEL);
				lblIdentifierName.setText(IDENTIFIER_LABEL + NO_WILD_CARD_LABEL);
				txtIdentifierName.setText("");
			}
		}
	}
}
