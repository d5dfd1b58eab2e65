/*
 * Drives three project-wide views over strings in a running client. It covers the Find view's
 * search and its jump from a result to the string, the folder overview's per-language counts, and
 * the history log with its language filter and Excel export. A last test checks that a server time
 * is converted into the client's zone. Each test builds a fresh folder with the shared helpers of
 * StringDetailJobsTest (stringFolder, newString, save, openFolder). It then activates a center
 * view by name and reads that view's table through onEdt, so Swing state is only touched on the
 * event thread.
 */
package com.galdevia.client.views.centerViews;

import static com.galdevia.client.ClientSession.*;
import static com.galdevia.client.views.centerViews.stringsAndTranslations.StringDetailJobsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.views.centerViews.find.FindCenterView;
import com.galdevia.client.views.centerViews.folderOverview.FolderOverviewCenterView;
import com.galdevia.client.views.centerViews.history.HistoryCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.utilities.StringUtility;

/** The project wide center views over strings: Find Strings, folder overview, history log. */
class StringCenterViewsJobsTest {

	/**
	 * The switch runs on the event thread and finishes before the lookup, so the view returned is
	 * the one just made active under the same name.
	 */
	static CenterView activate(String viewName) throws Exception {
		onEdt(() -> ApplicationEngine.getDesktop().setActiveCenterView(viewName));
		return ApplicationEngine.getDesktop().getCenterView(viewName);
	}

	/**
	 * Reads the value the table's data row holds for the field, found by field name rather than by
	 * column index, so the result does not depend on column order or width.
	 */
	static String value(DataFieldTable table, int row, FieldDefinition field) {
		return table.getDataFieldRow(row).getDataField(field.getName()).getValue();
	}

	/** Enters the criteria in the options and presses Find; gives the number of result rows. */
	static int search(FindCenterView view, boolean wildcards, String text, String identifier) throws Exception {
		// Every lookup, text change and click happens in one event-thread task, so the options
		// cannot change between being set and Find being pressed. The wildcard box is clicked only
		// when its state differs from the wanted one, because a click toggles it. The first text
		// area found takes the text and the first text field the identifier, so this relies on the
		// option panel holding one of each in those roles. The row count is read in the same task,
		// after the click.
		return onEdt(() -> {
			JCheckBox useWildcards = find(view, JCheckBox.class, b -> "Use wildcard symbols".equals(b.getText()));
			if (useWildcards.isSelected() != wildcards)
				useWildcards.doClick();
			find(view, JTextArea.class, t -> true).setText(text);
			find(view, JTextField.class, t -> true).setText(identifier);
			find(view, JButton.class, b -> "Find".equals(b.getText())).doClick();
			return view.getTable().getRowCount();
		});
	}

	@Test
	void findStringsAndJumpToOne() throws Exception {
		DataObject folder = stringFolder("Views Find");
		DataObject apple = newString(folder, "find_apple", "Green apple", "Gruener Apfel", Repository.TRANS_STATUS_TRANSLATED)[0];
		newString(folder, "find_pear", "Pear", "Birne", Repository.TRANS_STATUS_TRANSLATED);
		openFolder(folder);
		FindCenterView view = (FindCenterView) activate(FindCenterView.VIEW_NAME);

		// "APPLE" matches "Green apple" but not "Pear", so exactly one row, and that row carries
		// the source language's country code.
		assertEquals(1, search(view, false, "APPLE", ""), "the text is found in any case, the source language is searched");
		assertEquals("find_apple", value(view.getTable(), 0, Repository.STRING_IDENTIFIER_NAME));
		assertEquals("Green apple", value(view.getTable(), 0, Repository.TRANSLATION_TEXT));
		assertEquals("US", value(view.getTable(), 0, Repository.COUNTRY_CODE));
		// With wildcards, "*" matches every text and "find_*" both identifiers, giving 2. "*e*"
		// matches both texts, but "*pear" matches only find_pear, giving 1.
		assertEquals(2, search(view, true, "*", "find_*"));
		assertEquals(1, search(view, true, "*e*", "*pear"));
		// no match: an empty list
		assertEquals(0, search(view, false, "banana", ""));
		// The count label is looked for in all of the view's text, so the check holds wherever the
		// label sits.
		assertTrue(allText(view).contains("0 entries"));

		search(view, false, "apple", "");
		onEdt(() -> view.getTable().setRowSelected(0));
		// Enter on the selected row moves to the strings view and selects that string there. This
		// completes asynchronously, so the wait polls for up to 15 seconds until the selected
		// object's id equals the apple's.
		onEdt(() -> view.keyPressed(new KeyEvent(view.getTable(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
		waitFor(() -> ApplicationEngine.getDesktop().getActiveCenterView() instanceof StringCenterView
				&& ApplicationEngine.getSelelectedDataObject() != null
				&& apple.getDataId().equals(ApplicationEngine.getSelelectedDataObject().getDataId()), 15000);
	}

	@Test
	void folderOverviewCountsStringsAndWordsPerLanguage() throws Exception {
		DataObject folder = stringFolder("Views Overview");
		newString(folder, "over_apple", "Green apple", "Gruener Apfel", Repository.TRANS_STATUS_TRANSLATED);
		DataObject pear = newString(folder, "over_pear", "Pear", "Birne", Repository.TRANS_STATUS_TRANSLATED)[0];
		// The pear's German status and the plum's below are changed after creation, and the plum's
		// German text is empty, which gives the overview one string of each kind besides the
		// translated apple.
		save(translation(pear, "deDE"), new FieldPair(Repository.TRANSLATION_STATUS, "2"));
		DataObject plum = newString(folder, "over_plum", "Ripe blue plum", "", Repository.TRANS_STATUS_TRANSLATED)[0];
		save(translation(plum, "deDE"), new FieldPair(Repository.TRANSLATION_STATUS, "1"));
		openFolder(folder);
		FolderOverviewCenterView view = (FolderOverviewCenterView) activate(FolderOverviewCenterView.VIEW_NAME);
		DataFieldTable table = find(view, DataFieldTable.class, t -> t.isShowing());
		waitFor(() -> table.getRowCount() == 2, 10000);
		DataFieldRow source = table.getDataFieldRow(0);
		assertEquals("US", source.getDataField(Repository.COUNTRY_CODE.getName()).getValue());
		// Source row: all three strings count as translated, and the words add up as 2 + 1 + 3 =
		// 6.
		assertEquals("3", source.getDataField(Repository.STRING_OVERVIEW_TARGET_TRANSLATED_STRINGS.getName()).getValue());
		assertEquals("6", source.getDataField(Repository.STRING_OVERVIEW_TARGET_TRANSLATED_WORDS.getName()).getValue());
		DataFieldRow german = table.getDataFieldRow(1);
		// Only "Gruener Apfel" still counts as a translated German text: 1 string, 2 words.
		assertEquals("1", german.getDataField(Repository.STRING_OVERVIEW_TARGET_TRANSLATED_STRINGS.getName()).getValue());
		assertEquals("2", german.getDataField(Repository.STRING_OVERVIEW_TARGET_TRANSLATED_WORDS.getName()).getValue());
		// new + out of date: one new (plum, 3 words), one out of date (pear, 1 word)
		assertTrue(german.getDataField(Repository.STRING_OVERVIEW_TOTAL_NBR_STRINGS.getName()).getValue().contains(">1</font> + <font color=\"yellow\">1</font> = 2"));
		assertTrue(german.getDataField(Repository.STRING_OVERVIEW_TOTAL_NBR_WORDS.getName()).getValue().contains(">3</font> + <font color=\"yellow\">1</font> = 4"));
	}

	@Test
	void historyLogAndExcelExport() throws Exception {
		DataObject folder = stringFolder("Views History");
		DataObject string = newString(folder, "log_hello", "Hello", "Hallo", Repository.TRANS_STATUS_TRANSLATED)[0];
		save(translation(string, "deDE"), new FieldPair(Repository.TRANSLATION_TEXT, "Guten Tag"));
		openFolder(folder);
		HistoryCenterView view = (HistoryCenterView) activate(HistoryCenterView.VIEW_NAME);
		// The table is taken before the refresh, and the row count is read right after the click,
		// so the refresh must fill the table within the click's own event-thread work.
		DataFieldTable table = find(view, DataFieldTable.class, t -> true);
		onEdt(() -> find(view, JButton.class, b -> "Refresh History".equals(b.getText())).doClick());
		// everything under the folder: the folder and the string with its two translations created, the German text changed
		assertEquals(5, (int) onEdt(() -> table.getRowCount()));
		// only German
		onEdt(() -> {
			// The language box is recognised by "<All>" as its first item. Index 2 is expected to
			// be German, which relies on the source language sitting at index 1.
			JComboBox<?> languages = find(view, JComboBox.class, c -> c.getItemCount() > 0 && "<All>".equals(c.getItemAt(0)));
			languages.setSelectedIndex(2);
			find(view, JButton.class, b -> "Refresh History".equals(b.getText())).doClick();
		});
		assertEquals(2, (int) onEdt(() -> table.getRowCount()));
		// After the filter both remaining rows are German: the creation of the German translation
		// and its later text change.
		for (int i = 0; i < 2; i++)
			assertEquals("DE", value(table, i, Repository.COUNTRY_CODE));
		assertTrue(allText(view).contains("2 entries"));

		// The export goes into the session's base directory, so nothing is written outside the
		// test area.
		File file = new File(getBaseDir(), "history.xlsx");
		// The click is posted with later, because it opens a modal file chooser that would block
		// an onEdt call until closed; waitForDialog then finds the chooser by its title.
		later(() -> find(view, JButton.class, b -> "Save As Excel...".equals(b.getText())).doClick());
		JDialog chooser = waitForDialog("Save History", 10000);
		onEdt(() -> {
			JFileChooser fileChooser = find(chooser, JFileChooser.class, c -> true);
			fileChooser.setSelectedFile(file);
			fileChooser.approveSelection();
		});
		onEdt(() -> {
		}); // the save runs on the event thread right after the chooser closes
		assertTrue(file.length() > 0);
		try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(file))) {
			Sheet sheet = workbook.getSheetAt(0);
			// getLastRowNum is zero-based, so 2 + 1 = 3 rows.
			assertEquals(3, sheet.getLastRowNum() + 1, "a header row and the two German rows");
			StringBuilder cells = new StringBuilder();
			for (int r = 0; r <= sheet.getLastRowNum(); r++)
				sheet.getRow(r).forEach(c -> cells.append(c.toString()).append('|'));
			assertTrue(cells.toString().contains("Guten Tag|"), cells.toString());
			assertTrue(cells.toString().contains("Translation|"), cells.toString());
			assertTrue(cells.toString().contains("log_hello|"), cells.toString());
		}
	}

	@Test // A time the server wrote in its own zone is shown in the client's zone
	void serverTimeIsShownInTheClientZone() throws Exception {
		// The expected text comes from the JDK alone. The time is parsed with its explicit -0330
		// offset and formatted in GMT+02:00 with the default date-time style: 10:00 at -03:30 is
		// 13:30 UTC, which is shown as 15:30. getLocalTime gets the same time without seconds or
		// offset, plus the two zones.
		DateFormat shown = DateFormat.getDateTimeInstance();
		shown.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
		String expected = shown.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").parse("2026-12-18 10:00:00 -0330"));
		assertEquals(expected, StringUtility.getLocalTime("2026-12-18 10:00", TimeZone.getTimeZone("GMT-03:30"), TimeZone.getTimeZone("GMT+02:00")));
	}
}
