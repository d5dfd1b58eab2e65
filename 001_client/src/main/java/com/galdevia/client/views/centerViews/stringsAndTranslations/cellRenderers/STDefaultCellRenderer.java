/*
 * Renders cells of the strings-and-translations tables, choosing a Swing component per column,
 * filling it with the cell value, colouring it and highlighting filter matches. Rendering state is
 * held in static fields shared by every instance: the row currently being rendered, its table, its
 * string data object, its editability, the tallest cell height seen in that row and a map of named
 * rendering properties. getTableCellRendererComponent first calls initializeRowProperties, which
 * reloads this state only when the row or table changes. On a row change the string type's
 * colours, font and minimum height are copied into the row properties and the string type's cell
 * renderer script is run against the row's column values. setCellColor then reads those properties
 * by a per-column property name and grows the row height to fit wrapped text.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.snapshotDataClasses.StringTypeSnapshot;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.View;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRendererScript.CellRendererFunctions;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRendererScript.StringTypeScriptVariables;
import com.galdevia.client.views.centerViews.stringsAndTranslations.general.InvalidCellValues;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Per-instance state is limited to the editable flag, the default colours and a cache of cell
 * components; everything tied to the row being rendered is static and therefore shared across all
 * instances and tables.
 */
public class STDefaultCellRenderer extends DefaultTableCellRenderer {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Key of the base entry in properties; named lookups that find no entry of their own fall back
     * to it.
     */
    public static final String ROW_PROPERTIES = "RowProperties";
    
    private boolean editable;

    /**
     * Quick-filter matches are painted yellow and column-filter matches cyan, so the two kinds of
     * match stay distinguishable when both apply to one text.
     */
    public static Highlighter.HighlightPainter highlightPainterQuickFilter = new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);
    public static Highlighter.HighlightPainter highlightPainterColumnFilter = new DefaultHighlighter.DefaultHighlightPainter(Color.CYAN);
    
    /**
     * Captured in the constructor from the fresh renderer, before any cell has been rendered.
     */
    private Color defaultBackgroundColor;
    private Color defaultForegroundColor;

    /**
     * Fallback row colours, restored by the private refreshRenderingProperties when the row's view
     * is not a StringCenterView or no string is being rendered.
     */
    protected static final Color COLOR_EVEN_ROW_EDITABLE = new Color(255, 255, 255);
    protected static final Color COLOR_ODD_ROW_EDITABLE = new Color(240, 240, 255);
    protected static final Color COLOR_EVEN_ROW = new Color(220, 220, 220);
    protected static final Color COLOR_ODD_ROW = new Color(205, 205, 205);
    
    protected static final Color COLOR_EVEN_SELECTED_ROW = new Color(110, 110, 200);
    protected static final Color COLOR_ODD_SELECTED_ROW = new Color(85, 85, 200);

    protected static final Color COLOR_EVEN_EDITED_ROW = new Color(210, 230, 210);
    protected static final Color COLOR_ODD_EDITED_ROW = new Color(185, 230, 185);
    
    protected static final Color COLOR_EVEN_EDITED_ROW_EDITABLE = new Color(210, 255, 210);
    protected static final Color COLOR_ODD_EDITED_ROW_EDITABLE = new Color(185, 255, 185);

    protected static final Color COLOR_EVEN_DELETED_ROW = new Color(255, 210, 210);
    protected static final Color COLOR_ODD_DELETED_ROW = new Color(255, 185, 185);
    
    protected static final Color COLOR_TM_TRANSLATED = new Color(140, 200, 255);

    /**
     * Cell components keyed by field name, field id, table name and the HTML flag, so one
     * component instance is reused for every row of a column and must have its value, colours and
     * highlights reset on each call.
     */
    protected Map<String, Component> componentCache = new HashMap<String, Component>();
    
    /**
     * Row and table whose rendering properties are currently loaded; -1 and null mean no row has
     * been prepared yet.
     */
    protected static int currentCellRendererRow = -1;
    protected static JTable currentTable = null;
    /**
     * Tallest preferred cell height seen so far in the current row; reset to 0 whenever a new row
     * is prepared.
     */
    protected static int currentMaxHeight = 0;
    /**
     * Whether the string shown in the current row may be edited; setCellColor combines it with the
     * renderer's own editable flag.
     */
    protected static boolean currentRowEditable = true;
    protected static DataObject currentlyRenderedStringDataObject = null;
    /**
     * Project of the last refreshed string; a change triggers new script variables for that
     * project.
     */
    protected static String currentProjectId = null;
    
    /**
     * Resolved lazily from the first wrapped table whose associated view is a StringCenterView,
     * then kept for all later calls.
     */
    private static StringCenterView centerView = null;
    
    /**
     * The single base properties object; it survives clearCellRendererProperties and is mutated in
     * place, so values from one row remain until the next string type overwrites them.
     */
    protected static CellRendererProperties rowProperties = new CellRendererProperties(COLOR_EVEN_ROW_EDITABLE,
            COLOR_ODD_ROW_EDITABLE, Color.BLACK, ApplLook.SMALL_MULTI_LANG_FONT, 0);
    
    /**
     * Property entries by name; beside ROW_PROPERTIES, named entries are created on first write
     * through the static setters and discarded on every row change.
     */
    @SuppressWarnings({ "serial", "unchecked", "rawtypes" })
    protected static Map<String,CellRendererProperties> properties = new HashMap<String,CellRendererProperties>() {
        private static final long serialVersionUID = 1L;

        {
            put(ROW_PROPERTIES,rowProperties);
        }
    };
    
    /**
     * One parser and one set of variables serve all rows; variables stays null until
     * refreshRenderingProperties sees its first project.
     */
    private static LocScriptParser scriptParser = new LocScriptParser(new CellRendererFunctions());
    private static StringTypeScriptVariables variables = null;
    
    /**
     * The font is taken from the base row properties as they stand when the renderer is
     * constructed.
     */
    public STDefaultCellRenderer(boolean editable) {
        super();
        this.editable = editable;
        this.defaultForegroundColor = getForeground();
        this.defaultBackgroundColor = getBackground();
        this.setFont(properties.get(ROW_PROPERTIES).getFont());
    }
    
    /**
     * Returns a cached or newly built component suited to the column's field type, filled with
     * value and styled for the row, or this renderer itself as a fallback.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        Component component;
        
        // Rendering an empty string resets this renderer's own label text and selection colours,
        // since it is returned whenever no better component applies.
        super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

        if (!initializeRowProperties(row, table)) {
            return this;
        }

        // Requires the table to be a DataFieldTable.WrappedTable; any other JTable fails this
        // cast.
        DataFieldTable tblTable = ((DataFieldTable.WrappedTable) table).getDataFieldTable();
        
        DataFieldColumn dataFieldColumn = tblTable.getDataFieldColumn(column);
        if (dataFieldColumn == null) {
            return this;
        }
        FieldDefinition fieldDefinition = dataFieldColumn.getFieldDefinition();
        if (fieldDefinition == null) {
            return this;
        }
        // A null field id becomes "" so the key carries no literal "null"; for name "Text", no id
        // and table "main" the key is "Textmain".
        String id = fieldDefinition.getId() != null ? fieldDefinition.getId() : "";
        String columnName = fieldDefinition.getName() + id + table.getName();
        component = this;
        
        // Depends on currentlyRenderedStringDataObject, which initializeRowProperties has just set
        // for this row.
        boolean isHTML = isStringTypeHTML();


        // The HTML flag is appended to the key, so "Textmainfalse" and "Textmaintrue" hold
        // different components for the same column.
        if (componentCache.get(columnName + isHTML) != null) {
            component = componentCache.get(columnName + isHTML);
        } else {
            if (fieldDefinition.equals(Repository.CUSTOM_FIELD)) {
                // If the custom field object is not managed, nothing is cached and this renderer
                // is used.
                if (DataController.isDataObjectManaged(id)) {
                    DataObject customFieldDataObject = DataController.getDataObject(id);
                    CustomFieldSnapshot customFieldSnapshot = (CustomFieldSnapshot) customFieldDataObject.getSnapshotData();
                    Integer fieldType = customFieldSnapshot.getCustomFieldType();
                    // Checkbox custom fields render as a transparent JCheckBox.
                    if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_CHECKBOX) {
                        // CELL IS CHECKBOX
                        final JCheckBox checkbox = new JCheckBox();
                        checkbox.setOpaque(false);
                        componentCache.put(columnName + isHTML, checkbox);
                        component = checkbox;
                    } else if (fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_TEXTFIELD) {
                        // CELL IS TEXTFIELD
                        if (!isHTML) {
                            JTextArea textfield = new JTextArea();
                            textfield.setBorder(null);
                            textfield.setOpaque(false);
                            textfield.setLineWrap(true);
                            textfield.setWrapStyleWord(true);
                            textfield.setAutoscrolls(false);
                            componentCache.put(columnName + isHTML, textfield);
                            component = textfield;
                        } else {
                            JLabel lblLabel = new JLabel();
                            lblLabel.setOpaque(false);
                            component = lblLabel;
                            componentCache.put(columnName + isHTML, lblLabel);
                        }
                    } else if ((fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_SIMPLE_DROPDOWN ||
                            fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_SIMPLE_EDITABLE_DROPDOWN ||
                            fieldType.intValue() == Repository.CUSTOM_FIELDTYPE_DROPDOWN)
                            && dataFieldColumn.isEditable()) {
                        // CELL IS COMBOBOX
                        final JComboBox combobox = new JComboBox() {
                            private static final long serialVersionUID = 1L;
                            
                            // Forwards the foreground colour to the editor component without
                            // calling the superclass, so setCellColor's text colour reaches the
                            // visible edited text.
                            @Override
                            public void setForeground(Color c) {
                                ComboBoxEditor editor = getEditor();
                                if (editor != null) {
                                    Component editorComp = editor.getEditorComponent();
                                    if (editorComp instanceof JComponent) {
                                        JComponent editorJComp = (JComponent) editorComp;
                                        editorJComp.setForeground(c);
                                    }
                                }
                            }
                        };
                        combobox.setOpaque(false);
                        // Editable so that the editor component exists and carries the text for
                        // highlighting.
                        combobox.setEditable(true);
                        component = combobox;
                        componentCache.put(columnName + isHTML, combobox);
                    }
                }
            } else {
                JLabel lblField = new JLabel();
                lblField.setOpaque(false);
                componentCache.put(columnName + isHTML, lblField);
                component = lblField;
            }
        }
        // The cached component keeps its previous state, so every branch here overwrites it for
        // the current row.
        if (value != null) {
            String stringValue = value.toString();
            if (component instanceof JCheckBox) {
                JCheckBox checkbox = (JCheckBox) component;
                // Only "true" and "false", in any case, set the checkbox; any other text shows a
                // tiny empty icon and leaves the selection as the previous row set it.
                if (stringValue.equalsIgnoreCase("true")) {
                    checkbox.setIcon(null);
                    checkbox.setSelected(true);
                    component = checkbox;
                } else if (stringValue.equalsIgnoreCase("false")) {
                    checkbox.setIcon(null);
                    checkbox.setSelected(false);
                    component = checkbox;
                } else {
                    checkbox.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_EMPTY_TINY));
                }
            } else if (component instanceof JComboBox) {
                JComboBox cmb = (JComboBox) component;
                // The raw value object, not its string form, is selected, so it must match the
                // combo box items by equals.
                cmb.setSelectedItem(value);
            } else if (component instanceof JTextComponent) {
                JTextComponent txt = (JTextComponent) component;
                txt.setText(stringValue);
            } else if (component instanceof JLabel) {
                JLabel lbl = (JLabel) component;
                lbl.setText(stringValue);
            } else {
                setText(stringValue);
            }
        } else {
            if (component instanceof JCheckBox) {
                JCheckBox checkbox = (JCheckBox) component;
                checkbox.setSelected(false);
            } else if (component instanceof JTextComponent) {
                JTextComponent textcomponent = (JTextComponent) component;
                textcomponent.setText("");                
            } else {
                component = this;
                setText("");
            }
        }

        
        // Colouring runs after the value is set because it measures the component's preferred
        // height with the new text.
        setCellColor(
                tblTable,
                component,
                defaultForegroundColor,
                defaultBackgroundColor,
                editable, isSelected, row,
                column);
        
        // Highlights are applied only to non-HTML strings; the associated view must be a
        // StringCenterView for this cast to succeed.
        if (!isHTML) {
            highlightFilterTexts((StringCenterView)tblTable.getTable().getAssociatedView(), component, fieldDefinition, false);
        }
        
        return component;
    }

    /**
     * Marks which row and table the static rendering state belongs to; isCurrentCellRendererRow
     * compares against this pair.
     */
    public static void setCurrentCellRendererRow(int row, JTable table) {
        currentCellRendererRow = row;
        currentTable = table;
    }

    public static int getCurrentCellRendererRow() {
        return currentCellRendererRow;
    }

    public static DataFieldTable getCurrentTable() {
        return getDataFieldTableFromJTable(currentTable);
    }

    /**
     * Both the row index and the table must match, so the same row index in the filter table
     * counts as a different row; table must not be null.
     */
    public static boolean isCurrentCellRendererRow(int row, JTable table) {
        if (currentCellRendererRow == row && table.equals(currentTable)) {
            return true;
        } else {
            return false;
        }
    }

    public static int getCurrentCellRendererMaxHeight() {
        return currentMaxHeight;
    }

    public static void setCurrentCellRendererMaxHeight(int maxHeight) {
        currentMaxHeight = maxHeight;
    }

    /**
     * A null property name applies the colour to every existing entry; otherwise the named entry
     * is created from a copy of the row properties if missing and then changed.
     */
    public static void setRenderBackgroundEvenRowColor(String propertyName, Color renderBackgroundEvenRowColor) {
        if (propertyName == null) {
            for (String key : properties.keySet()) {
                CellRendererProperties p = properties.get(key);
                p.setBackgroundEvenRowColor(renderBackgroundEvenRowColor);
            }
            return;
        }
        CellRendererProperties p = getProperties(propertyName, true);
        p.setBackgroundEvenRowColor(renderBackgroundEvenRowColor);
    }

    public static void setRenderBackgroundOddRowColor(String propertyName, Color renderBackgroundOddRowColor) {
        if (propertyName == null) {
            for (String key : properties.keySet()) {
                CellRendererProperties p = properties.get(key);
                p.setBackgroundOddRowColor(renderBackgroundOddRowColor);
            }
            return;
        }
        CellRendererProperties p = getProperties(propertyName, true);
        p.setBackgroundOddRowColor(renderBackgroundOddRowColor);
    }

    public static void setRenderForegroundColor(String propertyName, Color renderForegroundColor) {
        if (propertyName == null) {
            for (String key : properties.keySet()) {
                CellRendererProperties p = properties.get(key);
                p.setForegroundColor(renderForegroundColor);
            }
            return;
        }
        CellRendererProperties p = getProperties(propertyName, true);
        p.setForegroundColor(renderForegroundColor);
    }

    /**
     * Same null-means-all and create-on-write rules as the colour setters.
     */
    public static void setRenderFont(String propertyName, Font renderFont) {
        if (propertyName == null) {
            for (String key : properties.keySet()) {
                CellRendererProperties p = properties.get(key);
                p.setFont(renderFont);
            }
            return;
        }
        CellRendererProperties p = getProperties(propertyName, true);
        p.setFont(renderFont);
    }

    /**
     * The base entry's minimum height is what the private refreshRenderingProperties compares
     * against the table row height.
     */
    public static void setRenderMinimumHeight(String propertyName, int renderMinimumHeight) {
        if (propertyName == null) {
            for (String key : properties.keySet()) {
                CellRendererProperties p = properties.get(key);
                p.setMinimumHeight(renderMinimumHeight);
            }
            return;
        }
        CellRendererProperties p = getProperties(propertyName, true);
        p.setMinimumHeight(renderMinimumHeight);
    }

    /**
     * Reading never creates an entry; an unknown name yields the row properties' value.
     */
    public static Color getRenderBackgroundEvenRowColor(String propertyName) {
        CellRendererProperties p = getProperties(propertyName, false);
        return p.getBackgroundEvenRowColor();
    }

    public static Color getRenderBackgroundOddRowColor(String propertyName) {
        CellRendererProperties p = getProperties(propertyName, false);
        return p.getBackgroundOddRowColor();
    }

    public static Color getRenderForegroundColor(String propertyName) {
        CellRendererProperties p = getProperties(propertyName, false);
        return p.getForegroundColor();
    }

    public static Font getRenderFont(String propertyName) {
        CellRendererProperties p = getProperties(propertyName, false);
        return p.getFont();
    }

    public static int getRenderMinimumHeight(String propertyName) {
        CellRendererProperties p = getProperties(propertyName, false);
        return p.getMinimumHeight();
    }

    /**
     * Applies column-filter and quick-filter highlighting to the component's text and, when
     * returnTextAsHTML is set, returns the highlighted text as HTML, otherwise "".
     */
    public static String highlightFilterTexts(StringCenterView centerView,
            Component component,
            FieldDefinition fieldDefinition, boolean returnTextAsHTML) {
        String htmlHighlightedText = null;
        JTextComponent textComponent = null;
        // Text is found directly in text components or in an editable combo box's editor;
        // checkboxes, labels and other components have none.
        if (component instanceof JTextComponent) {
            textComponent = (JTextComponent) component;
        } else if (component instanceof JCheckBox) {
            textComponent = null;
        } else if (component instanceof JComboBox) {
            JComboBox comboBox = (JComboBox) component;
            if (comboBox.getEditor().getEditorComponent() instanceof JTextComponent) {
                textComponent = (JTextComponent) comboBox.getEditor().getEditorComponent();
            }
        }
        String columnName = fieldDefinition.getName();
        String id = fieldDefinition.getId() != null ? fieldDefinition.getId() : "";
        // The column filter is looked up by field name and id, with a null id passed as "".
        String highlightText = centerView.getFilterText(columnName, id);
        if (highlightText != null) {
            if (textComponent != null) {
                boolean caseSensetive = centerView.getStringSearchEngine().isCriteriaCaseSensitive();
                boolean ignorePunctuations = centerView.getStringSearchEngine().isCriteriaIgnorePunctuations();
                htmlHighlightedText = GuiUtil.highlight(
                        textComponent,
                        highlightText, 
                        caseSensetive, 
                        ignorePunctuations, 
                        highlightPainterColumnFilter, 
                        returnTextAsHTML);
            } else {
                component.setBackground(Color.CYAN);
            }
        } else {
            // Without a column filter any earlier cyan highlights from a previous row are removed
            // from the reused component.
            if (textComponent != null) {
                GuiUtil.removeHighlights(textComponent, highlightPainterColumnFilter);
            }
        }
        // The quick filter applies only to text components, and its result replaces the
        // column-filter HTML when both highlight.
        if (textComponent != null) {
            highlightText = centerView.getQuickFilterText();
            FieldDefinition quickFilterColumn = centerView.getQuickFilterColumn();
            if (highlightText != null && quickFilterColumn != null) {
                boolean caseSensetive = centerView.getStringSearchEngine().isCriteriaCaseSensitive();
                boolean ignorePunctuations = centerView.getStringSearchEngine().isCriteriaIgnorePunctuations();
                boolean highlight = false;
                // A quick filter on all texts highlights every column; a filter on one field
                // matches when this field has no id or the same id as the filter column.
                if (quickFilterColumn.equals(Repository.ALL_TEXTS)) {
                    highlight = true;
                } else if (quickFilterColumn.equals(fieldDefinition)) {
                    id = fieldDefinition.getId();
                    if (id == null) {
                        highlight = true;
                    } else if (id.equals(quickFilterColumn.getId())) {
                        highlight = true;
                    }
                }
                if (highlight) {
                    htmlHighlightedText = GuiUtil.highlight(
                            textComponent,
                            highlightText, 
                            caseSensetive, 
                            ignorePunctuations,
                            highlightPainterQuickFilter, 
                            returnTextAsHTML);
                }
            } else {
                GuiUtil.removeHighlights(textComponent, highlightPainterQuickFilter);
            }
        }
        return returnTextAsHTML ? htmlHighlightedText : "";
    }
    
    /**
     * With createIfNotExists the missing entry is a copy of the row properties stored under
     * propertyName; without it the row properties themselves are returned unchanged, so a getter
     * never adds entries.
     */
    private static CellRendererProperties getProperties(String propertyName, boolean createIfNotExists) {
        CellRendererProperties props = properties.get(propertyName);
        if (props == null) {
            CellRendererProperties rowProps = properties.get(ROW_PROPERTIES);
            if (createIfNotExists) {
                props = new CellRendererProperties();
                props.copy(rowProps);
                properties.put(propertyName, props);
            } else {
                props = rowProps;
            }
        }
        return props;
    }

    /**
     * Fills the script variables with every column's value in the current row, plus the folder
     * name, before the cell renderer script runs; does nothing until both centerView and variables
     * exist.
     */
    private static void initializeScriptVariables(int row) {
        if (centerView == null) {
            return;
        }
        if (variables == null) {
            return;
        }
        variables.clearVariables();
        DataFieldTable table = getDataFieldTableFromJTable(currentTable);
        if (table != null) {
            List<DataFieldColumn> columns =  table.getModel().getColumns();
            for (int i = 0; i < columns.size(); i++) {
                DataFieldColumn column = columns.get(i);
                String columnName = column.getFieldDefinition().getName();
                String columnId = column.getId();
                int col = column.getVisualIndex();
                // Reads at currentCellRendererRow and the column's visual index, so
                // setCurrentCellRendererRow must have been called for this row first; null cells
                // become "".
                Object val = table.getModel().getValueAt(currentCellRendererRow, col);
                String value = val == null ? "" : val.toString();
                variables.setVariableValue(columnName, columnId, value);
            }
            // The folder name is the display name of the string's parent data object and is stored
            // with an empty column id; it is set only when the string is managed and has a parent.
            DataFieldRow dataFieldRow = table.getDataFieldRow(row);
            String stringId = dataFieldRow.getDataField(Repository.STRING_ID.getName()).getValue();
            if (stringId != null) {
                DataObject stringDataObject = DataController.getDataObjectIfManaged(stringId);
                if (stringDataObject != null) {
                    DataObject folderDataObject = stringDataObject.getParentDataObject();
                    if (folderDataObject != null) {
                        String folderName = folderDataObject.getDataName();
                        variables.setVariableValue(Repository.FOLDER_NAME.getName(), "", folderName);
                    }
                }
            }
        }
    }

    /**
     * Maps a column to the property name it uses: the name of its script variable with the "<$"
     * and "$>" markers removed, for example "<$Text$>" becomes "Text"; columns without a variable
     * use ROW_PROPERTIES.
     */
    private static String getPropertyName(int col) {
        DataFieldTable table = getDataFieldTableFromJTable(currentTable);
        if (table != null) {
            DataFieldColumn column = centerView.getDataFieldColumn(col, table);
            if (column != null) { 
                if (variables != null) {
                    String columnName = column.getFieldDefinition().getName();
                    String columnId = column.getId();
                    Variable variable = variables.getVariable(columnName, columnId);
                    if (variable != null) {
                        String variableName = variable.getVariableName();
                        variableName = StringUtility.replaceAll(variableName, "<$", "");
                        variableName = StringUtility.replaceAll(variableName, "$>", "");
                        return variableName;
                    }
                }
            }
        }    
        return ROW_PROPERTIES;
    }    
    
    /**
     * Loads the string type's colours, font, minimum height and editability for a row into the row
     * properties, then runs its cell renderer script.
     */
    public static void refreshRenderingProperties(int row, DataObject stringDataObject) {
        // A new project replaces the script variables with ones built for that project; rows of
        // the same project reuse them.
        if (!stringDataObject.getProjectId().equals(STDefaultCellRenderer.currentProjectId)) {
            STDefaultCellRenderer.currentProjectId = stringDataObject.getProjectId();
            variables = new StringTypeScriptVariables(currentProjectId);
        }
        StringSnapshot stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData();
        DataObject stringTypeDataObject = stringSnapshot.getStringTypeDataObject();
        // Without a string type the row keeps whatever base properties are already set and no
        // script runs.
        if (stringTypeDataObject == null) {
            return;
        }
        StringTypeSnapshot stringTypeSnapshot = (StringTypeSnapshot) stringTypeDataObject.getSnapshotData();
        // For translator clients a row stays editable only if its string type is meant to be
        // translated; the &= never turns a read-only row editable.
        if (ApplicationEngine.getUserClientType() == Repository.CLIENT_TRANSLATOR) {
            currentRowEditable &= stringTypeSnapshot.shouldBeTranslated();
        }

        setRenderBackgroundEvenRowColor(ROW_PROPERTIES, stringTypeSnapshot.getBackgroundEvenRowColor());
        setRenderBackgroundOddRowColor(ROW_PROPERTIES, stringTypeSnapshot.getBackgroundOddRowColor());
        setRenderForegroundColor(ROW_PROPERTIES, stringTypeSnapshot.getFontColor());
        setRenderFont(ROW_PROPERTIES, stringTypeSnapshot.getFont());
        setRenderMinimumHeight(ROW_PROPERTIES, stringTypeSnapshot.getHeight());

        // Variables are filled after the base properties are set and before the script runs, so
        // the script sees the current row's column values.
        initializeScriptVariables(row);
        
        String script = stringTypeSnapshot.getCellRendererScript().trim();
        // A blank script is skipped, and a script failing the syntax check is not executed.
        if (!script.equals("")) {
            if (scriptParser.syntaxCheckScript(script, variables.getVariables(), false)) {
                if (!scriptParser.executeScript(script, variables.getVariables(), false)) {
                    return;
                }
            }
        }
    }
    
    /**
     * Chooses between string-type properties and the fixed defaults depending on the row's view
     * and data object.
     */
    private static void refreshRenderingProperties(int row, DataFieldTable table) {
        View view = table.getTable().getAssociatedView();
        if (view instanceof StringCenterView && currentlyRenderedStringDataObject != null) {
            DataObject stringDataObject = currentlyRenderedStringDataObject;
            if (stringDataObject == null) {
                return;
            }
            refreshRenderingProperties(row, stringDataObject);

            // In edit mode the row height is left alone; otherwise a row shorter than the string
            // type's minimum height is raised to it, and that height becomes the running maximum.
            if (table.isEditMode()) {
                return;
            }
            if (table.getRowHeight(row) < getRenderMinimumHeight(ROW_PROPERTIES)) {
                currentMaxHeight = getRenderMinimumHeight(ROW_PROPERTIES);
                table.setRowHeight(row, currentMaxHeight);
            }
        } else {
            setRenderBackgroundEvenRowColor(ROW_PROPERTIES, COLOR_EVEN_ROW_EDITABLE);
            setRenderBackgroundOddRowColor(ROW_PROPERTIES, COLOR_ODD_ROW_EDITABLE);
            setRenderForegroundColor(ROW_PROPERTIES, Color.BLACK);
            setRenderFont(ROW_PROPERTIES, ApplLook.SMALL_MULTI_LANG_FONT);
        }
    }

    /**
     * Drops every named entry but keeps the same base object, so named properties from the
     * previous row cannot leak into the next.
     */
    private static void clearCellRendererProperties() {
        properties.clear();
        properties.put(ROW_PROPERTIES, rowProperties);
    }

    /**
     * Returns the centre view's main table or its filter table, whichever wraps the given JTable,
     * or null for tables not wrapped by a DataFieldTable.
     */
    private static DataFieldTable getDataFieldTableFromJTable(JTable table) {
        DataFieldTable dataFieldTable = null;
        if (table instanceof DataFieldTable.WrappedTable) {
            if (centerView == null) {
                View view = ((DataFieldTable.WrappedTable)table).getAssociatedView();
                if (!(view instanceof StringCenterView)) {
                    return null;
                }
                centerView = (StringCenterView)view;
            }
            // Any wrapped table that is not the main table is treated as the filter table.
            if (centerView.getTable().getTable().equals(table)) {
                dataFieldTable = centerView.getTable();
            } else {
                dataFieldTable = centerView.getFilterTable();
            }
        }

        return dataFieldTable;
    }
    
    /**
     * True only when a rendered string with a data id has a string type flagged as HTML; false in
     * every other case.
     */
    public static boolean isStringTypeHTML() {
        if (currentlyRenderedStringDataObject != null) {
            if (currentlyRenderedStringDataObject.getDataId() != null) {
                StringSnapshot stringSnapshot = (StringSnapshot) currentlyRenderedStringDataObject.getSnapshotData();
                DataObject stringTypeDataObject = stringSnapshot.getStringTypeDataObject();
                if (stringTypeDataObject != null) {
                    StringTypeSnapshot stringTypeSnapshot = (StringTypeSnapshot) stringTypeDataObject.getSnapshotData();
                    return stringTypeSnapshot.isHTML();
                }
            }
        }
        return false;
    }

    /**
     * Prepares the static rendering state for a row the first time any of its cells is rendered;
     * later cells of the same row reuse it.
     */
    public static boolean initializeRowProperties(int row, JTable table) {
        DataFieldTable dataFieldTable = getDataFieldTableFromJTable(table);
        if (dataFieldTable == null) {
            // Tables outside a string centre view keep the existing state.
            return true;
        }
        if (!isCurrentCellRendererRow(row, table)) {
            clearCellRendererProperties();
            DataFieldRow dataFieldRow = dataFieldTable.getDataFieldRow(row);

            // The string is resolved by the STRING_ID field: managed strings come from
            // DataController, others from the centre view's unsaved objects.
            String dataId = dataFieldRow.getDataField(Repository.STRING_ID.getName()).getValue();
            
            if (DataController.isDataObjectManaged(dataId)) {
                currentlyRenderedStringDataObject = DataController.getDataObject(dataId);
            } else {
                currentlyRenderedStringDataObject = centerView.getUnsavedDataObject(dataId);
            }
            
            if (currentlyRenderedStringDataObject != null) {
                // Editability starts from the string's edit right; refreshRenderingProperties may
                // narrow it further for translators.
                currentRowEditable = currentlyRenderedStringDataObject.getAccessRights().getEditRight();
            }
            // The current row must be recorded before refreshRenderingProperties, because
            // initializeScriptVariables reads the row and table from these fields.
            setCurrentCellRendererRow(row, table);
            setCurrentCellRendererMaxHeight(0);

            refreshRenderingProperties(row, dataFieldTable);
        }
        return true;
    }

    /**
     * Grows the main table's row to the tallest cell so far, never shrinking it; for an unselected
     * cell of preferred height 30 the wanted height is 32, and a row of height 24 becomes 32.
     */
    private static void setHeightWanted(DataFieldTable table, int row, int heightWanted, boolean isSelected) {
        if (table == centerView.getTable()) {
            if (!isSelected) {
                heightWanted += 2;
            }
            if (heightWanted > getCurrentCellRendererMaxHeight()) {
                setCurrentCellRendererMaxHeight(heightWanted);
            }
            if (getCurrentCellRendererMaxHeight() > table.getRowHeight(row)) {
                table.setRowHeight(row, getCurrentCellRendererMaxHeight());
            }
        }
    }
    
    /**
     * Colours a cell by row state in priority order deleted, then added or updated, then selected,
     * then normal; applies the property font and finally turns invalid cells red.
     */
    public static void setCellColor(
            DataFieldTable table,
            Component component,
            Color defaultForegroundColor,
            Color defaultBackgroundColor,
            boolean editable, boolean isSelected, int row, int column) {
        
        // The lowest bit gives the stripe: row 3 is odd, row 4 even.
        boolean isOdd = (row & 1) == 1;

        // A cell counts as editable only if both the renderer and the current row allow editing.
        editable &= currentRowEditable;
        
        // Resolved before colouring so that normal rows use the colours of this column's property
        // entry.
        String propertyName = getPropertyName(column);
        
        DataFieldRow dataFieldRow = table.getDataFieldRow(row);

        // Deleted rows ignore selection and editability and always show red stripes with black
        // text.
        if (dataFieldRow.isDeleted()) {
            if (isOdd) {
                component.setBackground(COLOR_ODD_DELETED_ROW);
            } else {
                component.setBackground(COLOR_EVEN_DELETED_ROW);
            }
            component.setForeground(Color.BLACK);
        } else if (dataFieldRow.isUpdated() || dataFieldRow.isAdded()) {
            if (editable) {
                if (isOdd) {
                    component.setBackground(COLOR_ODD_EDITED_ROW_EDITABLE);
                } else {
                    component.setBackground(COLOR_EVEN_EDITED_ROW_EDITABLE);
                }
            } else {
                if (isOdd) {
                    component.setBackground(COLOR_ODD_EDITED_ROW);
                } else {
                    component.setBackground(COLOR_EVEN_EDITED_ROW);
                }
            }
            component.setForeground(Color.BLACK);
        } else if (isSelected) {
            if (isOdd) {
                component.setBackground(COLOR_ODD_SELECTED_ROW);
            } else {
                component.setBackground(COLOR_EVEN_SELECTED_ROW);
            }
            component.setForeground(Color.WHITE);
        } else {
            if (isOdd) {
                Color bgcolor = getRenderBackgroundOddRowColor(propertyName);
                if (editable) {
                    component.setBackground(bgcolor);
                } else {
                    component.setBackground(GuiUtil.darker(bgcolor));
                }
            } else {
                Color bgcolor = getRenderBackgroundEvenRowColor(propertyName);
                if (editable) {
                    component.setBackground(bgcolor);
                } else {
                    component.setBackground(GuiUtil.darker(bgcolor));
                }
            }
            Color fgcolor = getRenderForegroundColor(propertyName);
            if (editable) {
                component.setForeground(fgcolor);
            } else {
                component.setForeground(GuiUtil.darker(fgcolor));
            }
        }
        // The font is applied only when the property entry has one.
        if (getRenderFont(propertyName) != null) {
            component.setFont(getRenderFont(propertyName));
        }
        TableColumnModel columnModel = table.getColumnModel();
        // Labels and text areas are given the column width and a very large height so their
        // preferred height reflects the text wrapped at that width; that height then feeds
        // setHeightWanted.
        if (component instanceof JLabel || component instanceof JTextArea) {
            component.setSize(columnModel.getColumn(column).getWidth(), 100000);
            int heightWanted = (int) component.getPreferredSize().getHeight();
            setHeightWanted(table, row, heightWanted, isSelected);
        }
        
        // Validation runs last so that a red background for an invalid cell overrides every other
        // colour chosen above.
        if (centerView != null && currentlyRenderedStringDataObject != null) {
            InvalidCellValues invalidCellValues = centerView.isStringValid(currentlyRenderedStringDataObject.getDataId());
            if (invalidCellValues != null) {
                DataFieldColumn dataFieldColumn = centerView.getDataFieldColumn(column, table);
                String columnName = dataFieldColumn.getColumnName();
                InvalidCellValues.InvalidCellValue invalidCell = invalidCellValues.isCellInvalidated(columnName);
                if (invalidCell != null) {
                    component.setBackground(Color.RED);
                    return;
                }
            }
        }
    }
    
}
