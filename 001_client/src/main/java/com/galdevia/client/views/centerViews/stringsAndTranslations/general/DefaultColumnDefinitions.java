/*
 * Builds and holds the display and editing defaults for each column of the
 * strings-and-translations table: widths, header icons, visibility flags, and a Swing cell
 * renderer and editor chosen by column name. The constructor first fills a map with one entry per
 * fixed column. It then adds one entry per custom field and per language of the active project,
 * plus two layout entries under the ids "CCCC" and "AATT". setupDynamicColumnProperties later
 * parses a saved column template and overwrites width and editable state in those entries,
 * rebuilding the renderer and editor whenever editable changes. Fixed columns are keyed by field
 * name, and per-id columns by field name plus id; getColumnDefinition hides that difference from
 * callers.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.general;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.clientRights.ClientRights;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.viewTemplateManager.ViewTemplateManager;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STCommonCellEditor;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STCustomFieldCellEditor;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STTextCellEditor;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.AudioContentStatusCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.DependentFileContentStatusCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STAttachmentCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STAudioPlaceholderCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STCommentCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STDataNameCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STDateTimeCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STDefaultCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STPriorityCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STStringArrayCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STStringConstraintsCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STStringIdentifierCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STStringTypeCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STTextAreaCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STTranslationCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STUserNameCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.TextImageContentStatusCellRenderer;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/** 
 * This class contains the main access point for table cell editors and renderers, and provides
 * all default column definitions
 */
public class DefaultColumnDefinitions {

    /**
     * Field names whose columns repeat once per id: one custom-field column per custom field id
     * and one translation-text column per language quick code. Entries for these two names are
     * stored under name + id. getColumnDefinition and setupDynamicColumnProperties therefore check
     * a name against this list through isProjectSpecificColumn before building a map key.
     */
    private static final String[] PROJECT_SPECIFIC_COLUMN_NAMES = { Repository.CUSTOM_FIELD.getName(), 
        Repository.TRANSLATION_TEXT.getName() };
    
    /**
     * View handed to the renderers and editors that need it. It is assigned once in the
     * constructor and read by getTableCellRenderer and getTableCellEditor each time they build a
     * new instance.
     */
    protected final StringCenterView centerView;
    /**
     * Renderer instances reused for plain-value columns instead of being built per call. Because
     * they are static, every DefaultColumnDefinitions object and every column that receives them
     * share these same two objects; the boolean selects the editable or non-editable variant.
     */
    private static final STDefaultCellRenderer defaultRenderer = new STDefaultCellRenderer(false);
    private static final STDefaultCellRenderer defaultRendererEditable = new STDefaultCellRenderer(true);

    /**
     * The columns contains here are only dummy columns! They do not reflect any 
     * column sitting in a table. They only show the default setup.
     */
    private Map<String, DefaultColumnDefinition> defaultColumnDefinitions = new HashMap<String, DefaultColumnDefinition>();
    
    public DefaultColumnDefinitions(StringCenterView centerView)
    {
        // Must be assigned before the defaults are built. setupDefaultDynamicColumns creates
        // renderers and editors that receive centerView, and they would receive null if this
        // assignment came after that call.
        this.centerView = centerView;
        // Fills the map with the fixed columns and, when a project is active, with its
        // custom-field and language columns, so lookups already succeed before any template is
        // applied.
        setupDefaultDynamicColumns();
    }
    /**
     * This method is the main access point to cell renderer
     * @param columnName    the column name
     * @param editable      if true, the column is editable, else not
     * @return              the proper cell renderer
     */
    private TableCellRenderer getTableCellRenderer(String columnName, boolean editable)
    {
        // string column renderers
        if(columnName.equals(Repository.STRING_IDENTIFIER_NAME.getName()))
            return new STStringIdentifierCellRenderer(centerView, editable);
        else if(columnName.equals(Repository.SOURCE_LANGUAGE_TEXT.getName()))
            return new STTextAreaCellRenderer(centerView, editable);
        else if(columnName.equals(Repository.TARGET_LANGUAGE_TEXT.getName()))
            return new STTextAreaCellRenderer(centerView, editable);
        else if(columnName.equals(Repository.STRING_PRIORITY.getName()))
            return new STPriorityCellRenderer();
        else if(columnName.equals(Repository.STRING_HAS_ATTACHMENT.getName()))
            return new STAttachmentCellRenderer();
        else if(columnName.equals(Repository.STRING_HAS_COMMENTS.getName()))
            return new STCommentCellRenderer(centerView);
        else if(columnName.equals(Repository.STRING_DESCRIPTION.getName()))
            return new STTextAreaCellRenderer(centerView, editable);
        else if(columnName.equals(Repository.STRING_MAX_TEXT_LENGTH.getName()))
            return (editable) ? defaultRendererEditable : defaultRenderer;
        else if(columnName.equals(Repository.STRING_MAX_PIXEL_WIDTH.getName()))
            return (editable) ? defaultRendererEditable : defaultRenderer;
        else if(columnName.equals(Repository.STRING_TOKEN_RULE.getName()))
            return new STStringArrayCellRenderer(Repository.RESERVED_TOKEN_RULES, editable);
        else if(columnName.equals(Repository.FONT_ID.getName()))
            return new STDataNameCellRenderer(editable);
        else if(columnName.equals(Repository.TRANSLATION_WORD_COUNT.getName()))
            return defaultRenderer;
        else if(columnName.equals(Repository.DATA_UPDATED_TIME.getName()))
            return new STDateTimeCellRenderer(centerView, Repository.DATA_UPDATED_TIME.getName(), ApplicationEngine.getClientTimeZone(), null);
        // translation field column renderers
        else if(columnName.equals(Repository.TEXT_UPDATED_TIME.getName()))
            return new STDateTimeCellRenderer(centerView, Repository.TEXT_UPDATED_TIME.getName(), ApplicationEngine.getClientTimeZone(), null);
        else if(columnName.equals(Repository.MODIFIED_BY.getName()))
            return new STUserNameCellRenderer(false);
        else if(columnName.equals(Repository.STRING_TYPE.getName()))
            return new STStringTypeCellRenderer(editable);
        else if(columnName.equals(Repository.DATA_CHILD_ORDER.getName()))
            return defaultRenderer;
        else if(columnName.equals(Repository.DIALOGUE_CHARACTER_ID.getName()))
            return new STDataNameCellRenderer(editable);
        else if(columnName.equals(Repository.AUDIO_EFFECT_CHAIN_ID.getName()))
            return new STDataNameCellRenderer(editable);
        else if(columnName.equals(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID.getName()))
            return new STDataNameCellRenderer(editable);
        else if(columnName.equals(Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID.getName()))
            return new STDataNameCellRenderer(editable);
        else if (columnName.equals(Repository.TRANSLATION_AUDIO_CONTENT_STATUS.getName()))
            return new AudioContentStatusCellRenderer();
        else if (columnName.equals(Repository.TRANSLATION_AUDIO_IS_PLACEHOLDER.getName()))
            return new STAudioPlaceholderCellRenderer(centerView);
        else if(columnName.equals(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID.getName()))
            return new STDataNameCellRenderer(editable);
        else if (columnName.equals(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS.getName()))
            return new TextImageContentStatusCellRenderer();
        else if(columnName.equals(Repository.TRANSLATION_DEPENDENT_CONTENT_ID.getName()))
            return new STDataNameCellRenderer(editable);
        else if (columnName.equals(Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS.getName()))
            return new DependentFileContentStatusCellRenderer();
        else if(columnName.equals(Repository.TRANSLATION_TEXT.getName()))
            return new STTextAreaCellRenderer(centerView, editable);
        else if(columnName.equals(Repository.TRANSLATION_STATUS.getName()))
            return new STTranslationCellRenderer();
        else if(columnName.equals(Repository.STRING_CONSTRAINTS_BAR.getName()))
            return new STStringConstraintsCellRenderer(Repository.STRING_CONSTRAINTS_BAR);
        else if(columnName.equals(Repository.PATH.getName()))
            return defaultRenderer;
        else if(columnName.equals(Repository.CUSTOM_FIELD.getName()))
            return (editable) ? defaultRendererEditable : defaultRenderer;
        // Reached for any column name not matched above, and the caller then stores null as the
        // column's renderer. The chain compares the name with equals against each Repository field
        // name in turn, so the first match wins. Plain-value columns get one of the shared static
        // renderers, while most other columns get a fresh instance on every call, so rebuilding a
        // definition replaces its renderer object. Several branches ignore editable, for example
        // priority, attachment, comments and the content status columns. MODIFIED_BY always gets a
        // user-name renderer built with false.
        return null;
    }

    /**
     * This method is the main access point to cell editor
     * @param columnName    the column name
     * @param editable      if true, the column is editable, else not
     * @return              the proper cell editor
     */
    private TableCellEditor getTableCellEditor(String columnName, boolean editable)
    {
        // string column cell editors
        if(columnName.equals(Repository.STRING_IDENTIFIER_NAME.getName()))
            return (editable)
                ? new STTextCellEditor(centerView, Repository.STRING_IDENTIFIER_NAME, false) : null;
        else if(columnName.equals(Repository.SOURCE_LANGUAGE_TEXT.getName()))
            return (editable)
                ? new STTextCellEditor(centerView, Repository.SOURCE_LANGUAGE_TEXT, true) : null;
        else if(columnName.equals(Repository.TARGET_LANGUAGE_TEXT.getName()))
            return new STTextCellEditor(centerView, Repository.TRANSLATION_TEXT, true);
        else if(columnName.equals(Repository.STRING_PRIORITY.getName()))
            return (editable)
                ? new STCommonCellEditor(centerView, Repository.STRING_PRIORITY) : null;
        else if(columnName.equals(Repository.STRING_HAS_ATTACHMENT.getName()))
            return null;
        else if(columnName.equals(Repository.STRING_HAS_COMMENTS.getName()))
            return null;
        else if(columnName.equals(Repository.STRING_DESCRIPTION.getName()))
            return (editable) 
                ? new STTextCellEditor(centerView, Repository.STRING_DESCRIPTION, true) : null;
        else if(columnName.equals(Repository.STRING_MAX_TEXT_LENGTH.getName()))
            return (editable) 
                ? new STCommonCellEditor(centerView, Repository.STRING_MAX_TEXT_LENGTH) : null;
        else if(columnName.equals(Repository.STRING_MAX_PIXEL_WIDTH.getName()))
            return (editable) 
                ? new STCommonCellEditor(centerView, Repository.STRING_MAX_PIXEL_WIDTH) : null;
        else if(columnName.equals(Repository.STRING_TOKEN_RULE.getName()))
            return (editable) 
                ? new STCommonCellEditor(centerView, Repository.STRING_TOKEN_RULE, 1) : null;
        else if(columnName.equals(Repository.FONT_ID.getName()))
            return (editable) 
                ? new STCommonCellEditor(centerView, Repository.FONT_ID, 1) : null;
        else if(columnName.equals(Repository.TRANSLATION_WORD_COUNT.getName()))
            return null;
        else if(columnName.equals(Repository.DATA_UPDATED_TIME.getName()))
            return null;
        // translation field column cell editors
        else if(columnName.equals(Repository.TEXT_UPDATED_TIME.getName()))
            return null;
        else if(columnName.equals(Repository.MODIFIED_BY.getName()))
            return null;
        else if(columnName.equals(Repository.STRING_TYPE.getName()))
            return (editable) 
                ? new STCommonCellEditor(centerView, Repository.STRING_TYPE, 1) : null;
        else if(columnName.equals(Repository.DATA_CHILD_ORDER.getName()))
            return null;
        else if(columnName.equals(Repository.DIALOGUE_CHARACTER_ID.getName()))
            return (editable)
                ? new STCommonCellEditor(centerView, Repository.DIALOGUE_CHARACTER_ID, 1) : null;
        else if(columnName.equals(Repository.AUDIO_EFFECT_CHAIN_ID.getName()))
            return (editable)
                ? new STCommonCellEditor(centerView, Repository.AUDIO_EFFECT_CHAIN_ID, 1) : null;
        else if(columnName.equals(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID.getName()))
            return null;
        else if(columnName.equals(Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID.getName()))
            return null;
        else if(columnName.equals(Repository.TRANSLATION_AUDIO_CONTENT_STATUS.getName()))
            return null;
        else if(columnName.equals(Repository.TRANSLATION_AUDIO_IS_PLACEHOLDER.getName()))
            return null;
        else if(columnName.equals(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID.getName()))
            return null;
        else if(columnName.equals(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS.getName()))
            return null;
        else if(columnName.equals(Repository.TRANSLATION_DEPENDENT_CONTENT_ID.getName()))
            return null;
        else if(columnName.equals(Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS.getName()))
            return null;
        else if(columnName.equals(Repository.TRANSLATION_TEXT.getName()))
            return (editable) 
                ? new STTextCellEditor(centerView, Repository.TRANSLATION_TEXT, true) : null;
        else if(columnName.equals(Repository.TRANSLATION_STATUS.getName()))
            return null;
        else if(columnName.equals(Repository.STRING_CONSTRAINTS_BAR.getName()))
            return null;
        else if(columnName.equals(Repository.PATH.getName()))
            return null;
        else if(columnName.equals(Repository.CUSTOM_FIELD.getName()))
            return (editable) ? new STCustomFieldCellEditor(centerView) : null;
        // Reached for any unmatched name. A null result means the definition carries no editor of
        // its own. Most branches build an editor only when editable is true. Display-only columns
        // such as timestamps, word count, child order, content ids, content statuses, translation
        // status and path return null whatever the flag. Each editor is given the Repository field
        // it writes to. All custom-field columns share the CUSTOM_FIELD branch, because every
        // custom column reports the same field name and only its id differs.
        return null;
    }

    /**
     * Sets up the column properties given by the columnString
     * by overwriting existing default column properties.
     * The columnString is formated in the following manner:
     * Column1 :§: Column2 :§: Column3 :§: ...
     * Every FieldProperty (ColumnX) contains 
     *      FieldName     :¤: String Identifier Name
     *      FieldID       :¤: NAME
     *      GroupID       :¤: GENERAL_STRINGS_GROUP (xxxx)
     *      EditableState :¤: true
     *      VisibleState  :¤: true
     *      SortOrder     :¤: 0
     *      Columnwidth   :¤: 150
     * @param columnString
     */
    public void setupDynamicColumnProperties(String columnString)
    {
        // An empty template leaves every default unchanged. A null argument would throw here, so
        // callers must pass at least an empty string.
        if (columnString.equals(""))
            return;
        
        // Project data is read only when a project is active. Otherwise these stay null, and the
        // per-column check below skips the fan-out before any of them could be dereferenced.
        String srcLangCode = null;
        List<String> languages = null;
        List<String> customFields = null;
        Project activeProject = ProjectManager.getActiveProject();
        if (activeProject != null)
        {
            srcLangCode = activeProject.getSourceLanguageQuickCode();
            languages = activeProject.getProjectLanguages();
            customFields = activeProject.getCustomFields();
        }

        // Columns are separated by the § character, and the properties of each column by ¤. Every
        // column must yield enough parts for the ViewTemplateManager indices read below, and its
        // width part must be a valid integer. Otherwise parsing throws, and the columns after the
        // bad one are not applied.
        String[] columns = columnString.split("§");
        for(int i=0; i < columns.length; i++)
        {
            String[] column = columns[i].split("¤");
            String columnName = column[ViewTemplateManager.IDX_COLUMN_NAME];
            String columnId = column[ViewTemplateManager.IDX_COLUMN_ID];
            int width = Integer.parseInt(column[ViewTemplateManager.IDX_COLUMN_WIDTH]);
            // Width is taken as written. Boolean.parseBoolean treats anything other than a
            // case-insensitive "true" as false. The direct update that follows looks the
            // definition up by name alone for fixed columns and by name + id for per-id columns.
            // For per-id columns it therefore only finds an entry registered under that exact id,
            // such as the "AATT" or "CCCC" layout entries.
            boolean editable = Boolean.parseBoolean(column[ViewTemplateManager.IDX_EDITABLE]);

            //Default Columns for Filters etc.
            updateDefaultDynamicColumn(columnName, columnId, width, editable);
            
            // Fixed columns are complete after the direct update. Only custom-field and
            // translation columns, and only while a project is active, go on to have their
            // settings copied to every matching per-id column.
            if (activeProject == null || !isProjectSpecificColumn(columnName))
                continue;
            
            // The ids "AAAA" and "AATT" spread one width and editable state over the translation
            // columns of the project's languages. "AAAA" includes the source language, and "AATT"
            // skips the language whose quick code equals the project's source quick code. Example:
            // with quick codes A (the source), B and C, an "AATT" column updates the entries keyed
            // by the translation-text name plus B and plus C, and leaves A unchanged.
            if ("AAAA".equals(columnId)
                || "AATT".equals(columnId))
            {
                boolean includeSrcLanguage = "AAAA".equals(columnId);
                for (int k=0; k < languages.size(); k++) 
                {
                    // Each language id is resolved to its snapshot to obtain the quick code,
                    // because translation columns are keyed by quick code and not by language id.
                    LanguageSnapshot language = activeProject.getProjectLanguageFromId(languages.get(k));
                    String guickCode = language.getQuickCode();
                    if (!includeSrcLanguage && guickCode.equals(srcLangCode))
                        continue;
                    // Changes only an entry that already exists. A quick code with no registered
                    // column is silently ignored inside updateDefaultDynamicColumn.
                    updateDefaultDynamicColumn(columnName, guickCode, width, editable);
                }
            }
            else if ("CCCC".equals(columnId))
            {
                // "CCCC" applies the settings to each custom field of the project, but only to ids
                // that DataController can resolve to a data object. Unresolved ids keep their
                // previous defaults.
                for (int k=0; k < customFields.size(); k++)
                {
                    String customId = customFields.get(k);
                    DataObject custDataObject = DataController.getDataObject(customId);
                    if (custDataObject != null)
                        updateDefaultDynamicColumn(columnName, customId, width, editable);
                }
            }
            else if ("TTTT".equals(columnId))
            {
                // "TTTT" targets at most one translation column, chosen from the user's language
                // and country codes. It acts only when the active project contains that language.
                String languageCode = ApplicationEngine.getUserLanguageCode();
                String countryCode = ApplicationEngine.getUserCountryCode();
                LanguageSnapshot snapshot = activeProject.getProjectLanguage(languageCode, countryCode);
                if (snapshot != null)
                {
                    // The id is the two codes joined with no separator, so language "en" with
                    // country "US" gives "enUS". The update takes effect only if a translation
                    // column was registered under exactly that string as its quick code.
                    String languageId = languageCode + countryCode;
                    updateDefaultDynamicColumn(columnName, languageId, width, editable);
                }
            }
        }
    }

    /**
     * Copies one template entry into a stored definition. The width is always overwritten, but the
     * renderer and editor are rebuilt only when the editable flag actually changes, because both
     * depend on it. Example: a max-text-length column created with editable false holds the shared
     * non-editable renderer and no editor. A template value of true switches it to the shared
     * editable renderer and a new STCommonCellEditor. An unknown name/id pair returns without any
     * change.
     */
    private void updateDefaultDynamicColumn(String columnName, String columnId, int width, boolean editable)
    {
        DefaultColumnDefinition colDef = getColumnDefinition(columnName, columnId);
        if (colDef == null)
            return;
        
        colDef.setDefaultWidth(width);
        // Comparing first keeps the existing renderer and editor objects when only the width
        // changes. Otherwise each template pass would replace them with fresh instances for no
        // reason.
        if (colDef.isEditable() != editable)
        {
            colDef.setEditable(editable);
            colDef.setCellRenderer(getTableCellRenderer(columnName, editable));
            colDef.setCellEditor(getTableCellEditor(columnName, editable));
        }    
    }
    
    /**
     * sets up default columns properties that are used to setup the editing properties
     * of a column in a table.
     */
    private void setupDefaultDynamicColumns()
    {
        // Each block below creates one fixed column and sets its layout. It then takes editable
        // from a ClientRights flag or a constant, builds the renderer and editor for that same
        // flag, and stores the entry under the field name. The flag stored with setEditable must
        // match the one used to build the renderer and editor. updateDefaultDynamicColumn compares
        // against isEditable to decide whether to rebuild them, so a mismatch would leave stale
        // renderers or editors in place.
        DefaultColumnDefinition colDef = null;
        boolean editable;

        // string column properties
        colDef = new DefaultColumnDefinition(Repository.STRING_ID);
        // The id columns get zero width and are hidden. No renderer or editor is set for them, so
        // both stay null in their definitions.
        colDef.setDefaultWidth(0);
        colDef.setVisible(false);
        defaultColumnDefinitions.put(colDef.getName(), colDef);

        // Same hidden, zero-width setup as the string id column above.
        colDef = new DefaultColumnDefinition(Repository.TRANSLATION_ID);
        colDef.setDefaultWidth(0);
        colDef.setVisible(false);
        defaultColumnDefinitions.put(colDef.getName(), colDef);
        
        colDef = new DefaultColumnDefinition(Repository.STRING_IDENTIFIER_NAME);
        colDef.setDefaultWidth(160);
        // The right is read once, at construction. A later change to it is not seen until the
        // definitions are rebuilt or a template overrides the editable state.
        editable = ClientRights.isRightEnabled("String ID Name Editable");
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setEditable(editable);
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);

        colDef = new DefaultColumnDefinition(Repository.SOURCE_LANGUAGE_TEXT);
        colDef.setDefaultWidth(200);
        editable = ClientRights.isRightEnabled("Source Language Text Editable");
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setEditable(editable);
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);

        colDef = new DefaultColumnDefinition(Repository.TARGET_LANGUAGE_TEXT);
        colDef.setDefaultWidth(200);
        // Target-language text uses a text-area renderer, and getTableCellEditor binds its editor
        // to the TRANSLATION_TEXT field. The header also shows a language icon.
        colDef.setLanguageIconEnabled(true);
        editable = ClientRights.isRightEnabled("Target Language Text Editable");
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setEditable(editable);
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);

        colDef = new DefaultColumnDefinition(Repository.STRING_PRIORITY);
        // Narrow icon column, clamped between 15 and 40 pixels. The header shows an icon instead
        // of a title and no sorting icon.
        colDef.setDefaultWidth(15);
        colDef.setMinWidth(15);
        colDef.setMaxWidth(40);
        colDef.setColumnHeaderIcon(ResourceManager.getResource(ResourceManager.RES_ICON_HIPRIO_TINY));
        colDef.setSortingIconVisible(false);
        colDef.setTitleVisible(false);

        // Editability of the priority column follows the same right as the source-language text
        // column.
        editable = ClientRights.isRightEnabled("Source Language Text Editable");
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setEditable(editable);
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);

        colDef = new DefaultColumnDefinition(Repository.STRING_HAS_ATTACHMENT);
        // Fixed 22-pixel icon column: default, minimum and maximum width are all equal, so it
        // cannot be resized.
        colDef.setDefaultWidth(22);
        colDef.setMinWidth(22);
        colDef.setMaxWidth(22);
        colDef.setColumnHeaderIcon(ResourceManager.getResource(ResourceManager.RES_ICON_ATTACHMENT));
        colDef.setSortingIconVisible(false);
        colDef.setTitleVisible(false);
        // Always read-only. setEditable is not called here, so the definition keeps the class
        // default of false.
        editable = false;
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);
 
        colDef = new DefaultColumnDefinition(Repository.STRING_HAS_COMMENTS);
        colDef.setDefaultWidth(22);
        colDef.setMinWidth(22);
        colDef.setMaxWidth(22);
        // Same 22-pixel icon layout as the attachment column, but here editable is also set
        // explicitly to false.
        colDef.setEditable(false);
        colDef.setColumnHeaderIcon(ResourceManager.getResource(ResourceManager.RES_ICON_COMMENT_TINY));
        colDef.setSortingIconVisible(false);
        colDef.setTitleVisible(false);
        editable = false;
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);
        
        colDef = new DefaultColumnDefinition(Repository.STRING_DESCRIPTION);
        colDef.setDefaultWidth(200);
        editable = ClientRights.isRightEnabled("String Description Editable");
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setEditable(editable);
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);

        colDef = new DefaultColumnDefinition(Repository.STRING_MAX_TEXT_LENGTH);
        colDef.setDefaultWidth(50);
        // The text-length and pixel-width columns are governed by separate rights, even though
        // both map to the shared default renderers.
        editable = ClientRights.isRightEnabled("Max Text Dimensions Editable");
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setEditable(editable);
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);

        colDef = new DefaultColumnDefinition(Repository.STRING_MAX_PIXEL_WIDTH);
        colDef.setDefaultWidth(50);
        editable = ClientRights.isRightEnabled("Max Pixel Dimensions Editable");
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setEditable(editable);
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);

        colDef = new DefaultColumnDefinition(Repository.STRING_TOKEN_RULE);
        colDef.setDefaultWidth(200);
        // Token rules use the "Reserved Tokens" right. Their renderer receives the reserved token
        // rule list from Repository.
        editable = ClientRights.isRightEnabled("Reserved Tokens");
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setEditable(editable);
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);

        colDef = new DefaultColumnDefinition(Repository.FONT_ID);
        colDef.setDefaultWidth(150);
        // Font, character and effect-chain columns render a data name and, when editable, use an
        // STCommonCellEditor bound to their own field.
        editable = ClientRights.isRightEnabled("Font Editable");
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setEditable(editable);
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);

        colDef = new DefaultColumnDefinition(Repository.TRANSLATION_WORD_COUNT);
        colDef.setDefaultWidth(50);
        // Computed values such as word count and timestamps are read-only. editable is fixed to
        // false, and getTableCellEditor returns null for them.
        editable = false;
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);

        colDef = new DefaultColumnDefinition(Repository.DATA_UPDATED_TIME);
        colDef.setDefaultWidth(130);
        editable = false;
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);
        
        // translation field column properties
        colDef = new DefaultColumnDefinition(Repository.TEXT_UPDATED_TIME);
        colDef.setDefaultWidth(130);
        // The text timestamp renderer formats with the client time zone from ApplicationEngine,
        // like the data timestamp column.
        editable = false;
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);
        
        colDef = new DefaultColumnDefinition(Repository.MODIFIED_BY);
        colDef.setDefaultWidth(130);
        // Modified-by is read-only whatever the rights, and its renderer is built non-editable in
        // every case.
        editable = false;
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);

        colDef = new DefaultColumnDefinition(Repository.STRING_TYPE);
        colDef.setDefaultWidth(120);
        // String type editing is governed by its own right and uses an STCommonCellEditor when
        // enabled.
        editable = ClientRights.isRightEnabled("String Type Editable");
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setEditable(editable);
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);

        colDef = new DefaultColumnDefinition(Repository.DATA_CHILD_ORDER);
        colDef.setDefaultWidth(50);
        colDef.setTitleVisible(true);
        
        // Here editable only selects the renderer and editor, and both ignore it for this column.
        // setEditable is not called, so the definition's own flag stays false.
        editable = true;
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);

        colDef = new DefaultColumnDefinition(Repository.DIALOGUE_CHARACTER_ID);
        colDef.setDefaultWidth(150);
        // Character assignment editability comes from its own client right.
        editable = ClientRights.isRightEnabled("Character Editable");
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setEditable(editable);
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);
        
        colDef = new DefaultColumnDefinition(Repository.AUDIO_EFFECT_CHAIN_ID);
        colDef.setDefaultWidth(150);
        // Audio effect chain editability likewise comes from a dedicated right.
        editable = ClientRights.isRightEnabled("Audio Effect Chain Editable");
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setEditable(editable);
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);
        
        colDef = new DefaultColumnDefinition(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID);
        colDef.setDefaultWidth(200);
        colDef.setLanguageIconEnabled(true);
        // The content id, content status and placeholder columns below all show a language icon in
        // their header and are read-only whatever the client rights.
        editable = false;   // no editing intended here
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);
        
        colDef = new DefaultColumnDefinition(Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID);
        colDef.setDefaultWidth(200);
        colDef.setLanguageIconEnabled(true);
        editable = false;   // no editing intended here
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);
        
        colDef = new DefaultColumnDefinition(Repository.TRANSLATION_AUDIO_CONTENT_STATUS);
        colDef.setDefaultWidth(50);
        colDef.setLanguageIconEnabled(true);
        editable = false;   // no editing intended here
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);
        
        colDef = new DefaultColumnDefinition(Repository.TRANSLATION_AUDIO_IS_PLACEHOLDER);
        colDef.setDefaultWidth(22);
        colDef.setMinWidth(22);
        colDef.setMaxWidth(22);
        // A 22-pixel icon column like attachments, but with a warning icon in the header and the
        // language icon enabled.
        colDef.setColumnHeaderIcon(ResourceManager.getResource(ResourceManager.RES_ICON_WARNING));
        colDef.setSortingIconVisible(false);
        colDef.setTitleVisible(false);
        colDef.setLanguageIconEnabled(true);
        editable = false;   // no editing intended here
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);
        
        colDef = new DefaultColumnDefinition(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID);
        colDef.setDefaultWidth(200);
        colDef.setLanguageIconEnabled(true);
        editable = false;   // no editing intended here
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);
        
        colDef = new DefaultColumnDefinition(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS);
        colDef.setDefaultWidth(50);
        colDef.setLanguageIconEnabled(true);
        editable = false;   // no editing intended here
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);
        
        colDef = new DefaultColumnDefinition(Repository.TRANSLATION_DEPENDENT_CONTENT_ID);
        colDef.setDefaultWidth(200);
        colDef.setLanguageIconEnabled(true);
        editable = false;   // no editing intended here
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);
        
        colDef = new DefaultColumnDefinition(Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS);
        colDef.setDefaultWidth(50);
        colDef.setLanguageIconEnabled(true);
        editable = false;   // no editing intended here
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);
        
        colDef = new DefaultColumnDefinition(Repository.TRANSLATION_STATUS);
        // Fixed 22-pixel column with no title. Its sorting icon stays visible because the class
        // default is true.
        colDef.setDefaultWidth(22);
        colDef.setMinWidth(22);
        colDef.setMaxWidth(22);
        colDef.setTitleVisible(false);
        colDef.setLanguageIconEnabled(true);
        editable = false;   // no editing intended here
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);

        colDef = new DefaultColumnDefinition(Repository.STRING_CONSTRAINTS_BAR);
        // Fixed 70-pixel column. Its renderer is given the STRING_CONSTRAINTS_BAR field itself
        // rather than a name.
        colDef.setDefaultWidth(70);
        colDef.setMinWidth(70);
        colDef.setMaxWidth(70);
        colDef.setTitleVisible(false);
        colDef.setLanguageIconEnabled(true);
        editable = false;   // no editing intended here
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);

        
        // other properties
        colDef = new DefaultColumnDefinition(Repository.PATH);
        // Path is read-only and uses the shared non-editable renderer. editable is stored
        // explicitly as false.
        colDef.setDefaultWidth(120);
        editable = false;
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setEditable(editable);
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        defaultColumnDefinitions.put(colDef.getName(), colDef);

        // Runs last, so the per-project entries are added after the fixed ones. Each of its two
        // steps returns early when no project is active.
        setupProjectSpecificDefaultColumnDefinitions();
    }

    /** 
     * This method sets up the default column definitions for all custom field
     * and translation text columns of the active project.
     */
    public void setupProjectSpecificDefaultColumnDefinitions()
    {
        // Being public, this can be called again after construction. HashMap.put replaces any
        // entry whose key already exists, including widths and editable states set from a
        // template, and leaves entries with other keys in place.
        setupCustomFieldsDefaultColumnDefinitions();
        setupLanguageSpecificDefaultColumnDefinitions();
    }

    /** 
     * This private method sets up the default column definition for all possible 
     * CUSTOM_FIELD columns that actually fill custom field texts.
     */
    private void setupCustomFieldsDefaultColumnDefinitions()
    {
        // Without an active project no custom-field entries are created.
        // setupDynamicColumnProperties likewise skips its custom-field fan-out in that case.
        Project project = ProjectManager.getActiveProject();
        if (project == null)
            return;
        
        List<String> customFields = project.getCustomFields();
        for (int i=0; i < customFields.size(); i++)
        {
            String customId = customFields.get(i);
            addCustomDefaultColumnDefinition(customId);
        }
        // Added whenever a project is active, even if it has no custom fields, so a template
        // column with the id "CCCC" always has a definition to update.
        addCustomDefaultColumnDefinition("CCCC");            // is used for layout when adding new meta field
    }

    /** 
     * This private method sets up the default column definition for all possible 
     * TRANSLATION_TEXT columns that actually fill translation texts.
     */
    private void setupLanguageSpecificDefaultColumnDefinitions()
    {
        Project project = ProjectManager.getActiveProject();
        if (project == null)
            return;
        
        List<String> projectLanguages = project.getProjectLanguages();
        for (int i=0; i < projectLanguages.size(); i++)
        {
            // Each language id is resolved through DataController to its snapshot, and the column
            // is registered under the snapshot's quick code, matching the key
            // setupDynamicColumnProperties builds.
            LanguageSnapshot snapshot = (LanguageSnapshot)DataController.getDataObject(projectLanguages.get(i)).getSnapshotData();
            addLanguageDefaultColumnDefinition(snapshot.getQuickCode());
        }
        // Added whenever a project is active, even with no languages, so a template column with
        // the id "AATT" always has a definition to update.
        addLanguageDefaultColumnDefinition("AATT");   // is used for layout when adding new languages
    }
    
    /** 
     * This method adds a default column definition for a custom field 
     * to the default columns, with its editing properties
     * (installed cell editor and renderer).
     * @param customId     the id of the custom field
     */
    public void addCustomDefaultColumnDefinition(String customId)
    {
        // Every custom column shares the CUSTOM_FIELD field, so getName returns the same name for
        // all of them and the renderer and editor lookups take the CUSTOM_FIELD branch. Only the
        // stored id and the map key differ between custom columns.
        DefaultColumnDefinition colDef = new DefaultColumnDefinition(Repository.CUSTOM_FIELD, customId);
        colDef.setDefaultWidth(100);
        boolean editable = ClientRights.isRightEnabled("Custom Fields Editable");
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setEditable(editable);
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        // The key is the field name followed by the custom id, which is the form
        // getColumnDefinition builds. Adding the same id twice replaces the earlier entry,
        // including any width or editable state a template applied to it.
        defaultColumnDefinitions.put(Repository.CUSTOM_FIELD.getName() + customId, colDef);
    }
    
    /** 
     * This method adds a default column definition for a new language 
     * to the default columns, with its editing properties
     * (installed cell editor and renderer).
     * @param langQuickCode     the col quick code of the new language to appear as header string
     */
    public void addLanguageDefaultColumnDefinition(String langQuickCode)
    {
        DefaultColumnDefinition colDef = new DefaultColumnDefinition(Repository.TRANSLATION_TEXT, langQuickCode);
        colDef.setDefaultWidth(200);
        // Translation columns show both a sorting icon and a language icon in their header, and
        // default to 200 pixels wide.
        colDef.setSortingIconVisible(true);
        colDef.setLanguageIconEnabled(true);
        boolean editable = ClientRights.isRightEnabled("Translation Text Editable");
        colDef.setCellRenderer(getTableCellRenderer(colDef.getName(), editable));
        colDef.setEditable(editable);
        colDef.setCellEditor(getTableCellEditor(colDef.getName(), editable));
        // The key is the translation-text field name followed by the quick code, e.g. the name
        // plus "AATT" for the layout entry. Re-adding a quick code replaces its entry.
        defaultColumnDefinitions.put(Repository.TRANSLATION_TEXT.getName() + langQuickCode, colDef);
    }
    
    /**
     * Returns the stored definition, or null if none is registered. For a custom-field or
     * translation column the key is the name followed by the id. For a fixed column the id
     * argument is not read at all and may be anything, including null.
     */
    public DefaultColumnDefinition getColumnDefinition(String name, String id)
    {
        if (isProjectSpecificColumn(name))
            return defaultColumnDefinitions.get(name + id);
        else
            return defaultColumnDefinitions.get(name);
    }

    /**
     * Linear scan over the two names in PROJECT_SPECIFIC_COLUMN_NAMES. A null colName yields
     * false, because equals is called on the stored names and returns false for null.
     */
    private boolean isProjectSpecificColumn(String colName)
    {
        for (int i=0; i < PROJECT_SPECIFIC_COLUMN_NAMES.length; i++)
        {
            if (PROJECT_SPECIFIC_COLUMN_NAMES[i].equals(colName))
                return true;
        }
        return false;
    }
    
    /**
     * Class to transport information about format of dynamic fields.
     */
    public class DefaultColumnDefinition {
        /**
         * Source of the column's name and description. If it is null, both getters return an empty
         * string instead of throwing.
         */
        private FieldDefinition fieldDefinition = null;
        /**
         * Default and maximum width start at 0 and minimum width at 30. The fixed-column setup
         * overrides these only where a column needs different limits.
         */
        private int defaultWidth = 0;
        private int minWidth = 30;
        private int maxWidth = 0;
        /**
         * Starts false, so definitions whose setup never calls setEditable report non-editable
         * when updateDefaultDynamicColumn compares against a template.
         */
        private boolean editable = false;
        private boolean visible = true;
        /**
         * No header icon until one is set. Only the icon columns set one.
         */
        private ImageIcon columnHeaderIcon = null;
        /**
         * Header flags: the sorting icon and the title start visible, and the language icon starts
         * off.
         */
        private boolean sortingIconVisible = true;
        private boolean languageIconEnabled = false;
        private boolean titleVisible = true;
        /**
         * Both start null. Definitions whose setup never installs them, such as the hidden id
         * columns, keep null here.
         */
        private TableCellRenderer cellRenderer = null;
        private TableCellEditor cellEditor = null;
        /**
         * Custom field id or language quick code for per-id columns. Fixed columns store an empty
         * string here.
         */
        private String id = null;
        
        /**
         * Used for fixed columns. The id becomes an empty string, and it is never part of a fixed
         * column's map key.
         */
        public DefaultColumnDefinition(FieldDefinition fieldDefinition)
        {
            this.fieldDefinition = fieldDefinition;
            id = "";
        }
        
        /**
         * Used for custom-field and translation columns, whose id also forms the second half of
         * the map key.
         */
        public DefaultColumnDefinition(FieldDefinition fieldDefinition, String id)
        {
            this.fieldDefinition = fieldDefinition;
            this.id = id;
        }
        public FieldDefinition getFieldDefinition()
        {
            return fieldDefinition;
        }
        public String getDescription()
        {
            // Null guard, so a definition without a field definition still yields a usable empty
            // description.
            if(fieldDefinition == null)
                return "";
            else
                return fieldDefinition.getDescription();
        }
        public String getName()
        {
            // Null guard. The returned name is the first half of every map key, so an empty name
            // would produce keys that no lookup builds.
            if(fieldDefinition == null)
                return "";
            else
                return fieldDefinition.getName();
        }
        public String getId()
        {
            return id;
        }
        public int getDefaultWidth()
        {
            return defaultWidth;
        }
        public void setDefaultWidth(int defaultWidth)
        {
            // Stored as given, with no check against minWidth or maxWidth.
            this.defaultWidth = defaultWidth;
        }
        public int getMinWidth()
        {
            return minWidth;
        }
        public void setMinWidth(int minWidth)
        {
            this.minWidth = minWidth;
        }
        public int getMaxWidth()
        {
            return maxWidth;
        }
        public void setMaxWidth(int maxWidth)
        {
            this.maxWidth = maxWidth;
        }
        /**
         * Read by updateDefaultDynamicColumn to decide whether the renderer and editor must be
         * rebuilt.
         */
        public boolean isEditable()
        {
            return editable;
        }
        public void setEditable(boolean editable)
        {
            this.editable = editable;
        }
        public boolean isVisible()
        {
            return visible;
        }
        public void setVisible(boolean visible)
        {
            this.visible = visible;
        }
        public boolean isTitleVisible()
        {
            return titleVisible;
        }
        public void setTitleVisible(boolean titleVisible)
        {
            this.titleVisible = titleVisible;
        }
        public ImageIcon getColumnHeaderIcon()
        {
            return columnHeaderIcon;
        }
        public void setColumnHeaderIcon(ImageIcon columnHeaderIcon)
        {
            this.columnHeaderIcon = columnHeaderIcon;
        }
        public boolean isSortingIconVisible()
        {
            return sortingIconVisible;
        }
        public void setSortingIconVisible(boolean visible)
        {
            this.sortingIconVisible = visible;
        }
        public boolean isLanguageIconEnabled()
        {
            return languageIconEnabled;
        }
        public void setLanguageIconEnabled(boolean languageIconEnabled)
        {
            this.languageIconEnabled = languageIconEnabled;
        }
        public TableCellRenderer getCellRenderer()
        {
            return cellRenderer;
        }
        public void setCellRenderer(TableCellRenderer cellRenderer)
        {
            // Setting the renderer directly does not change editable. It should stay consistent
            // with isEditable, because updateDefaultDynamicColumn rebuilds it only on a flag
            // change.
            this.cellRenderer = cellRenderer;
        }
        public TableCellEditor getCellEditor()
        {
            return cellEditor;
        }
        public void setCellEditor(TableCellEditor cellEditor)
        {
            // The same rule applies to the editor: it is replaced only when the editable flag
            // changes through updateDefaultDynamicColumn.
            this.cellEditor = cellEditor;
        }
        public void setFieldDefinition(FieldDefinition fieldDefinition)
        {
            // Replacing the field definition changes getName, but the entry stays in the map under
            // the key built from its old name.
            this.fieldDefinition = fieldDefinition;
        }
    }
}
