/*
 * Renders the text cells of the strings-and-translations table as a word-wrapped text area. When
 * STDefaultCellRenderer reports an HTML string type and the column is a source, translation or
 * target text field, it renders a lazily created HTML label instead. For each cell it lets
 * STDefaultCellRenderer prepare the row, reads the column's field definition, sets text direction
 * from the definition id and picks the component. It then works out editability and hands
 * colouring and filter highlighting back to STDefaultCellRenderer. Editability combines the
 * constructor flag with per-string lock and should-be-translated state from DataController, and
 * TM-translated translation cells get their own background last.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.localization.LanguageConstants;
import com.galdevia.server.common.maple.FieldDefinition;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import sun.swing.DefaultLookup;

/**
 * Cell renderer for source string and translation text</br>
 * Also manages entry fields
 * 
 */
public class STTextAreaCellRenderer extends JTextArea implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	protected final StringCenterView centerView;

	/**
	 * Starts as a 1-pixel empty border but is replaced in the constructor by the default
	 * renderer's border; it is restored whenever a plain cell has no focus.
	 */
	private Border defualtBorder = new EmptyBorder(1, 1, 1, 1);

	private Color defaultBackgroundColor;
	private Color defaultForegroundColor;

	/**
	 * Constructor flag that is ANDed into every cell's editability, so false makes every cell
	 * render as not editable.
	 */
	private boolean editable;

	/**
	 * Created on the first HTML text cell and reused for every later one.
	 */
	private JLabel lblHTMLText;

	public STTextAreaCellRenderer(StringCenterView centerView, boolean editable) {

		this.centerView = centerView;

		this.editable = editable;

		setLineWrap(true);

		setWrapStyleWord(true);

		setOpaque(true);

		setFont(ApplLook.SMALL_MULTI_LANG_FONT);

		setAutoscrolls(false);

		// A throwaway DefaultTableCellRenderer supplies the look-and-feel's default colours and
		// border, so plain cells here match ordinary table cells.
		DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();

		defaultForegroundColor = defaultRenderer.getForeground();
		defaultBackgroundColor = defaultRenderer.getBackground();
		defualtBorder = defaultRenderer.getBorder();

		setForeground(defaultForegroundColor);
		setBackground(defaultBackgroundColor);
		setBorder(defualtBorder);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			                                       int row, int column) {

		// Initialize properties of StringsAndTranslations defaultRenderer
		// and row background color.
		if (!STDefaultCellRenderer.initializeRowProperties(row, table)) {
			// When the row cannot be prepared, this renderer is returned without its text or
			// colours being set for this cell.
			return this;
		}

		// Get DataFieldTable
		DataFieldTable tblTable = ((DataFieldTable.WrappedTable) table).getDataFieldTable();

		// Get DataFieldColumn and FieldDefinition from table.
		DataFieldColumn dataFieldColumn = tblTable.getDataFieldColumn(column);
		if (dataFieldColumn == null) {
			return this;
		}
		
		FieldDefinition fieldDefinition = dataFieldColumn.getFieldDefinition();
		if (fieldDefinition == null) {
			return this;
		}

		// Any exception from the direction check is swallowed, leaving whatever orientation the
		// previous cell set.
		try {
			if (LanguageConstants.isRightToLeftWriting(fieldDefinition.getId())) {
				this.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			} else {
				this.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
			}
		} catch (Exception e) {
		}

		// Only these three field definitions count as text columns; only they can switch to HTML
		// display and have their editability read from string locks.
		boolean isText = (fieldDefinition.equals(Repository.SOURCE_LANGUAGE_TEXT)
				|| fieldDefinition.equals(Repository.TRANSLATION_TEXT)
				|| fieldDefinition.equals(Repository.TARGET_LANGUAGE_TEXT));

		// Set text of the Text Area.
		this.setText((String) value);

		Component component;

		// Takes no cell argument, so the HTML choice comes from state held by
		// STDefaultCellRenderer rather than from this cell's value.
		boolean isHTML = STDefaultCellRenderer.isStringTypeHTML();

		if (isHTML && isText) {

			if (lblHTMLText == null) {
				lblHTMLText = new JLabel();
				lblHTMLText.setFont(ApplLook.SMALL_MULTI_LANG_FONT);
			}
			lblHTMLText.setComponentOrientation(getComponentOrientation());

			// With true, highlighting is returned as markup for the label. A null result falls
			// back to the raw value wrapped in html tags.
			String htmlText = STDefaultCellRenderer.highlightFilterTexts((StringCenterView) tblTable.getTable()
					.getAssociatedView(), this, fieldDefinition, true);

			if (htmlText == null) {
				htmlText = new StringBuilder("<html>").append((String) value).append("</html>").toString();
			}

			// An HTML label does not break lines on newline characters, so each one becomes a br
			// tag; for example "a\nb" ends up as "<html>a<br>b</html>".
			if (htmlText.indexOf('\n') != -1) {
				htmlText = htmlText.replaceAll("\n", "<br>");
			}

			lblHTMLText.setText(htmlText);

			component = lblHTMLText;

		} else {
			// Set border on focus.
			setSelectionBorder(table, isSelected, hasFocus, row, column);

			// Resets the caret so the wrapped text area shows the text from its start instead of
			// scrolling to an old caret.
			setCaretPosition(0);

			component = this;
		}

		// Columns that are not text fields start as editable and are limited only by the
		// constructor flag.
		boolean isEditable = true;
		if (isText) {
			isEditable = isEditable(table, fieldDefinition, row, column);
		}

		isEditable &= editable;

		// Plain cells get filter highlighting applied to the component itself; HTML cells already
		// carry it in their markup.
		if (!isHTML) {
			STDefaultCellRenderer.highlightFilterTexts(centerView, component, fieldDefinition, false);
		}

		STDefaultCellRenderer.setCellColor(tblTable, component, defaultForegroundColor, defaultBackgroundColor,
				isEditable, isSelected, row, column);

		// For plain cells, the row being edited in edit mode returns early, so it never gets the
		// TM-translated background below.
		if (!isHTML) {
			// Set caret position at the beginning.
			if (tblTable.isEditMode() && centerView.getEditedRow() == row) {
				setCaretPosition(0);
				return this;
			}

			setCaretPosition(0);
		}

		// Color the TM translated strings with specific color
		if (fieldDefinition.equals(Repository.TRANSLATION_TEXT)) {
			// Runs after setCellColor, so the TM background overrides the colour chosen there.
			setTMTranslatedColor(component, table, fieldDefinition, row, column);
		}
		
		return component;
	}

	/**
	 * Finds the row's string through its STRING_ID field and looks up the translation for the
	 * language given by the field definition id. It sets the TM background only when the
	 * TM-translated flag is true. Any exception on the way is swallowed and leaves the colour as
	 * set.
	 */
	private void setTMTranslatedColor(Component component, JTable table, FieldDefinition fieldDefinition, int row,
			int column) {

		try {

			DataFieldTable tblTable = ((DataFieldTable.WrappedTable) table).getDataFieldTable();
			DataFieldRow dataFieldRow = tblTable.getDataFieldRow(row);
			String stringId = dataFieldRow.getDataField(Repository.STRING_ID.getName()).getValue();

			DataObject stringDataObject = DataController.getDataObject(stringId);
			StringSnapshot stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData();

			String langQuickCode = fieldDefinition.getId();
			if (langQuickCode == null) {
				return;
			}

			DataObject translationDataObject = stringSnapshot.getTranslationDataObject(langQuickCode);
			if (translationDataObject == null) {
				return;
			}

			boolean isTM_translated = translationDataObject.getDataField(Repository.TRANSLATION_TM_TRANSLATED)
					.getValueBool();

			if (isTM_translated) {
				component.setBackground(STDefaultCellRenderer.COLOR_TM_TRANSLATED);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Unmanaged strings and other field definitions are editable. Source text is editable unless
	 * the source lock is on. Translation and target text need the translation lock off and the
	 * string type's should-be-translated flag, which defaults to true when it cannot be read.
	 */
	private boolean isEditable(JTable table, FieldDefinition fieldDefinition, int row, int column) {

		DataFieldTable tblTable = ((DataFieldTable.WrappedTable) table).getDataFieldTable();
		DataFieldRow dataFieldRow = tblTable.getDataFieldRow(row);
		String stringId = dataFieldRow.getDataField(Repository.STRING_ID.getName()).getValue();

		if (DataController.isDataObjectManaged(stringId)) {

			DataObject stringDataObject = DataController.getDataObject(stringId);
			StringSnapshot stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData();

			if (stringDataObject != null) {


				if (fieldDefinition.equals(Repository.SOURCE_LANGUAGE_TEXT)) {
					return !stringSnapshot.isSourceLanguageLockEnabled();
				} else if (fieldDefinition.equals(Repository.TRANSLATION_TEXT)
						|| fieldDefinition.equals(Repository.TARGET_LANGUAGE_TEXT)) {

					boolean shouldBeTranslated = true;

					try {
						shouldBeTranslated = stringSnapshot.getStringTypeDataObject().getDataValueBool(
								Repository.STRING_TYPE_SHOULD_BE_TRANSLATED);
					} catch (Exception e) {
						// Nothing to do
					}

					// Both operands are plain booleans already computed, so the non-short-circuit
					// & gives the same result as &&.
					return !stringSnapshot.isTranslationLockEnabled() & shouldBeTranslated;
				}
			}
		}

		return true;
	}

	/**
	 * Set border when cell is selected.
	 */
	private void setSelectionBorder(JTable table, boolean isSelected, boolean hasFocus, int row, int column) {
		// Check whether TextArea has focus.
		if (hasFocus) {
			Border border = null;
			// Add selection border.
			if (isSelected) {
				// A selected focused cell uses the focus-selected border. If the look-and-feel has
				// none, it falls back to the plain focus border.
				border = DefaultLookup.getBorder(this, ui, "Table.focusSelectedCellHighlightBorder");
			}
			// Add focus border.
			if (border == null) {
				border = DefaultLookup.getBorder(this, ui, "Table.focusCellHighlightBorder");
			}
			setBorder(border);

			// Focus colours apply only to focused cells that are unselected and editable in the
			// table; a missing colour keeps the current one.
			if (!isSelected && table.isCellEditable(row, column)) {
				Color col;
				col = DefaultLookup.getColor(this, ui, "Table.focusCellForeground");
				if (col != null) {
					super.setForeground(col);
				}
				col = DefaultLookup.getColor(this, ui, "Table.focusCellBackground");
				if (col != null) {
					super.setBackground(col);
				}
			}
		} else {
			// Set default border.
			setBorder(defualtBorder);
		}
	}
}
