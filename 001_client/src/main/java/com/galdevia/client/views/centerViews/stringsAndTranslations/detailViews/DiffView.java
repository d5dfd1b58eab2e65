/*
 * Shows a string's current source language text above the source text it had before, and
 * highlights the changes: inserted runs green in the current text and deleted runs pink in the old
 * text. A selection can arrive through setActiveDataObject or through setSelectedColumn.
 * setSelectedColumn first picks the language and country codes from the selected column. Both can
 * end in refreshTexts, which fills the two text areas from the string snapshot and its history
 * list and then calls diffTexts. The old text is looked up in history only when the selected
 * translation has the retranslate status; any other status hides the old-text area. The view
 * listens for data changes only while it is active, and it rescales its absolutely positioned
 * components when resized.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.diff_match_patch.diff_match_patch;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.searchEngine.ResultColumnDefinition;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.views.View;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataDeclarations.HistoryData;
import com.galdevia.server.common.maple.FieldDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

/**
 * The DiffView class is a View which compares the current source language text of a string with its old source
 * language text and highlights the differences.
 */
public class DiffView extends View implements DataListener, ComponentListener
{

    private static final long serialVersionUID = 1L;

    /**
     * The name of this View.
     */
    public static final String VIEW_NAME = "DiffView";
    /**
     * Base width for the layout: the text panes start 20 pixels narrower than this, and the
     * panel's preferred width is 100 less.
     */
    public static final int VIEW_WIDTH = 700;
    public static final int VIEW_HEIGHT = 400;
    /**
     * The row height used for the layout.
     */
    public static final int ROW = 20;

    /**
     * The last object passed in. When the view is active and enabled and a translation is given,
     * it is replaced by its parent. setActive replays it when the view becomes active.
     */
    private DataObject activeDataObject;
    /**
     * Language code followed by country code of the selected column, used to look up the
     * translation in the string snapshot. setSelectedColumn sets it, and refreshTexts overrides it
     * for translator clients; it is null after a column of any other kind is chosen.
     */
    private String selectedQuickLangCode;
    /**
     * Country code matched against history entries to find the selected translation's event. For a
     * translation column it is the quick code from index 2 on, so a quick code such as deDE yields
     * DE.
     */
    private String selectedCountryCode;

    // View icon
    private ImageIcon viewIcon;

    // GUI Components
    protected Rescaler rescaler = new Rescaler();
    private JLabel lblCurrentText;
    private JTextArea currentText;
    /**
     * Kept as a field so refreshTexts can hide or show the old-text pane together with its label.
     */
    private JScrollPane spnOldText;
    private JLabel lblOldText;
    private JTextArea oldText;

    // Highlighters
    private static final diff_match_patch differ = new diff_match_patch();
    /**
     * Both painters are shared by every instance. clearHighlights removes any highlight painted
     * with a DefaultHighlightPainter, which covers these two.
     */
    private static final Highlighter.HighlightPainter addedHighlightPainter = new DefaultHighlighter.DefaultHighlightPainter(Color.green);
    private static final Highlighter.HighlightPainter removedHighlightPainter = new DefaultHighlighter.DefaultHighlightPainter(Color.pink);

    /**
     * Constructs a DiffView object.
     * 
     * @param title
     *            The title of the View.
     * @param centerView
     *            The corresponding StringCenterView.
     */
    public DiffView(String title, StringCenterView centerView)
    {
        super(title, VIEW_NAME);
        viewIcon = ResourceManager.getResource(ResourceManager.RES_ICON_COPY);
        setViewIcon(viewIcon);
        // The view listens to its own resize events so componentResized can rescale the
        // fixed-position components.
        this.addComponentListener(this);
        this.setLayout(new BorderLayout());
        initializeView();
    }

    /**
     * Initializes the View.
     */
    protected void initializeView()
    {
        // Running vertical offset: each label adds one ROW and each text pane adds four. It ends
        // at 5 + 20 + 80 + 20 + 80 = 205, which becomes the panel's preferred height.
        int y = 5;

        // Main panel
        JPanel pnlDiff = new JPanel(null);
        pnlDiff.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        pnlDiff.setBounds(0, 0, VIEW_WIDTH, 200);
        // Registered with the rescaler so componentResized resizes it with the view. The text
        // panes below pass true only for the first flag.
        rescaler.addComponent(pnlDiff, true, true, false, false);
        this.add(pnlDiff);

        lblCurrentText = new JLabel("<html><b>Current Source Language Text:</b></html>");
        lblCurrentText.setBounds(5, y, 450, ROW);
        pnlDiff.add(lblCurrentText);
        y += ROW;

        currentText = new JTextArea();
        currentText.setLineWrap(true);
        currentText.setEditable(false);
        JScrollPane spnCurrentText = new JScrollPane(currentText);
        spnCurrentText.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        // Each text pane starts 20 pixels narrower than VIEW_WIDTH and four rows tall; the
        // rescaler adjusts it afterwards.
        spnCurrentText.setBounds(5, y, VIEW_WIDTH - 20, 4 * ROW);
        rescaler.addComponent(spnCurrentText, true, false, false, false);
        pnlDiff.add(spnCurrentText);
        y += 4 * ROW;

        // setSelectedColumn replaces this label text depending on whether a source or a
        // translation column is selected.
        lblOldText = new JLabel("<html><b>Old Source Language Text:</b></html>");
        lblOldText.setBounds(5, y, 450, ROW);
        pnlDiff.add(lblOldText);
        y += ROW;

        oldText = new JTextArea();
        oldText.setLineWrap(true);
        oldText.setEditable(false);
        spnOldText = new JScrollPane(oldText);
        spnOldText.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        spnOldText.setBounds(5, y, VIEW_WIDTH - 20, 4 * ROW);
        rescaler.addComponent(spnOldText, true, false, false, false);
        pnlDiff.add(spnOldText);
        y += 4 * ROW;

        // With the offsets above this gives a preferred size of 600 by 205.
        Dimension preferredSize = new Dimension(VIEW_WIDTH - 100, y);
        pnlDiff.setPreferredSize(preferredSize);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setActiveDataObject(DataObject dataObject)
    {
        // Stored before any check. An object given while the view is inactive or disabled is still
        // kept and is shown later when setActive turns the view on.
        activeDataObject = dataObject;

        if (activeDataObject == null)
        {
            return;
        }
        if (!this.isActive())
        {
            return;
        }
        if (!this.isEnabled())
        {
            return;
        }
        if (dataObject == null)
        {
            return;
        }
        // An object with an empty data id stops the method without touching either text area.
        if (dataObject.getDataId().equals(""))
        {
            return;
        }

        // Data type 15 is handled through its parent object
        if (activeDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION)
        {
            // refreshTexts expects the resulting object to carry a StringSnapshot and blanks both
            // areas otherwise.
            activeDataObject = activeDataObject.getParentDataObject();
        }

        refreshTexts();
    }

    /**
     * Updates the old text and the current text.
     */
    private void refreshTexts()
    {
        try
        {
            // A null object or any snapshot that is not a string blanks both areas and skips the
            // diff.
            if (activeDataObject == null || !(activeDataObject.getSnapshotData() instanceof StringSnapshot))
            {
                currentText.setText("");
                oldText.setText("");
                return;
            }

            // Translator clients always compare against their own language and country, replacing
            // any codes set by setSelectedColumn.
            if (ApplicationEngine.getUserClientType() == Repository.CLIENT_TRANSLATOR)
            {
                selectedCountryCode = ApplicationEngine.getUserCountryCode();
                selectedQuickLangCode = ApplicationEngine.getUserLanguageCode() + ApplicationEngine.getUserCountryCode();
            }

            // Without history the method stops here, before the current text is set, so both areas
            // keep their previous contents and highlights.
            List<HistoryData> historyData = activeDataObject.getHistoyData();

            if (historyData == null)
            {
                return;
            }

            StringSnapshot stringSnapshop = ((StringSnapshot) activeDataObject.getSnapshotData());
            String sourceText = stringSnapshop.getSourceLanguageText();
            // The current text is set before the status check, so it is shown even when no diff
            // follows.
            currentText.setText(sourceText);

            // Source language history
            String sourceCountryCode = ProjectManager.getActiveProject().getSourceLanguageCountryCode();

            // get selected translation's status
            DataObject translationDataObject = stringSnapshop.getTranslationDataObject(selectedQuickLangCode);
            if (translationDataObject != null) // Translation found
            {
                // Only the retranslate status leads to a diff. Any other status empties and hides
                // the old-text area and returns before diffTexts runs.
                int status = translationDataObject.getDataValueInt(Repository.TRANSLATION_STATUS);
                if (status != Repository.TRANS_STATUS_RETRANSLATE)
                { // Any other status -> no diff
                    oldText.setText("");
                    lblOldText.setVisible(false);
                    spnOldText.setVisible(false);
                    return;
                }

                // We search in the history data the country code of the
                // selected translation
                // then, the next (older) entry displays the old source language
                // text string
                boolean translationFound = false;
                boolean sourceFound = false;
                // Two-phase scan in list order. First it finds the first entry whose country code
                // equals the selected one. It then takes the event text of the first later entry
                // whose country code is the source language's. Example: entries DE, EN, FR, EN
                // with DE selected and EN as source use the text at index 1.
                for (int i = 0; i < historyData.size(); i++)
                {
                    String countryCode = historyData.get(i).getDataField(Repository.COUNTRY_CODE).getValue();

                    if (translationFound == false)
                    {
                        if (selectedCountryCode.equals(countryCode))
                        {
                            translationFound = true;
                        }
                    }
                    else
                    {
                        if (sourceCountryCode.equals(countryCode))
                        {
                            String oldSourceText = historyData.get(i).getDataField(Repository.HISTORY_EVENT_TEXT)
                                    .getValue();
                            oldText.setText(oldSourceText);
                            sourceFound = true;
                            break;
                        }
                    }
                }

                // When no source entry follows, the old text stays empty, so the diff marks the
                // whole current text as inserted.
                if (!sourceFound)
                {
                    oldText.setText("");
                }
                lblOldText.setVisible(true);
                spnOldText.setVisible(true);
            }
            else
            {
                // No translation exists for the selected code: the old-text area is shown but
                // empty.
                oldText.setText("");
                lblOldText.setVisible(true);
                spnOldText.setVisible(true);
            }

            diffTexts();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Sets the language codes depending on the column selected in the tree table and refreshes the texts.
     * 
     * @param colDef
     *            The selected column, or null.
     */
    public void setSelectedColumn(ResultColumnDefinition colDef)
    {
        try
        {
            // A null column blanks both areas and keeps the previous codes; refreshTexts still
            // runs afterwards with those codes.
            if (colDef == null)
            {
                currentText.setText("");
                oldText.setText("");
            }
            else
            {
                FieldDefinition fieldDefinition = colDef.getFieldDefinition();
                Project project = ProjectManager.getActiveProject();

                // Source language
                if (Repository.SOURCE_LANGUAGE_TEXT.equals(fieldDefinition))
                {
                    // Source column: the lookup uses the project's own source quick code and
                    // country code, so the source language's history entries serve as both the
                    // selected and the source match.
                    lblOldText.setText("<html><b>Old Source Language Text:</b></html>");
                    selectedQuickLangCode = project.getSourceLanguageQuickCode();
                    selectedCountryCode = project.getSourceLanguageCountryCode();
                }
                // Translation
                else if (Repository.TRANSLATION_TEXT.equals(fieldDefinition)
                        || Repository.TARGET_LANGUAGE_TEXT.equals(fieldDefinition))
                {
                    // For translation and target-language columns, the field definition id serves
                    // as the quick code, and its characters from index 2 on serve as the country
                    // code.
                    selectedQuickLangCode = fieldDefinition.getId();
                    selectedCountryCode = selectedQuickLangCode.substring(2);

                    LanguageSnapshot language = project.getProjectLanguage(selectedQuickLangCode);

                    // The label only changes when the project knows this language; otherwise it
                    // keeps its previous text.
                    if (language != null)
                    {
                        lblOldText.setText("<html><b>Old Source Language Text for this translation:</b></html>");
                    }
                }
                else
                {
                    // Any other column clears both codes before refreshing.
                    selectedQuickLangCode = null;
                    selectedCountryCode = null;
                }

            }
            refreshTexts();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh()
    {
    }

    /**
     * Sets if this is the active view in a container. Displays the comparison for the active string in the tree table.
     * 
     * @param active
     *            true to set the view as the active one, false to set it not
     *            active.
     */
    @Override
    public void setActive(boolean active)
    {
        // The base class must update the active flag first, because setActiveDataObject returns
        // early unless isActive is true.
        super.setActive(active);

        if (this.isActive())
        {
            // Replays the stored object so the view catches up on selections made while it was
            // inactive.
            setActiveDataObject(activeDataObject);
            DataController.addListener(this, false);
        }
        else
        {
            DataController.removeListener(this);
        }
    }

    /**
     * Creates the diff of the old text and the current text and highlights the added and removed parts of the text.
     */
    public void diffTexts()
    {
        try
        {
            // Previous highlights are removed first so that repeated diffs do not stack.
            clearAll();

            // The old text is the first argument, so DELETE runs belong to the old text and INSERT
            // runs to the current text.
            List<diff_match_patch.Diff> diffs = differ.diff_main(oldText.getText(), currentText.getText());

            StringBuffer diffText = new StringBuffer("");

            for (int i = 0; i < diffs.size(); i++)
            {
                diffText.append(diffs.get(i).text);
            }

            String text1 = oldText.getText();
            String text2 = currentText.getText();
            // Running positions in each text. Each run is searched from just after the previous
            // run of that text, so a repeated substring matches its next occurrence. Example: old
            // "ab cd" and current "ab xd" diff to EQUAL "ab ", DELETE "c", INSERT "x", EQUAL "d".
            // "c" is painted at 3 in the old text and "x" at 3 in the current text, and both
            // positions end at 5.
            int index1 = 0;
            int index2 = 0;

            for (int i = 0; i < diffs.size(); i++)
            {
                diff_match_patch.Diff diff = diffs.get(i);

                if (diff.operation.equals(diff_match_patch.Operation.DELETE))
                {
                    try
                    {
                        index1 = text1.indexOf(diff.text, index1);
                        oldText.getHighlighter().addHighlight(index1, index1 + diff.text.length(),
                                removedHighlightPainter);
                        index1 = index1 + diff.text.length();
                    }
                    catch (BadLocationException e)
                    {
                    }
                }
                else if (diff.operation.equals(diff_match_patch.Operation.INSERT))
                {
                    try
                    {
                        index2 = text2.indexOf(diff.text, index2);
                        currentText.getHighlighter().addHighlight(index2, index2 + diff.text.length(),
                                addedHighlightPainter);
                        index2 = index2 + diff.text.length();
                    }
                    catch (BadLocationException e)
                    {
                    }
                }
                else if (diff.operation.equals(diff_match_patch.Operation.EQUAL))
                {
                    // EQUAL runs only advance both positions past the shared text, without
                    // painting.
                    index1 = text1.indexOf(diff.text, index1) + diff.text.length();
                    index2 = text2.indexOf(diff.text, index2) + diff.text.length();
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Clears all highlightings from the text areas.
     */
    public void clearAll()
    {
        clearHighlights(currentText);
        clearHighlights(oldText);
    }

    /**
     * Clears the highlightings from the input text area.
     * 
     * @param textComp
     *            The text area to clear.
     */
    private void clearHighlights(JTextArea textComp)
    {
        Highlighter hilite = textComp.getHighlighter();
        Highlighter.Highlight[] hilites = hilite.getHighlights();

        // Only highlights with a DefaultHighlightPainter are removed; highlights with any other
        // painter stay.
        for (int i = 0; i < hilites.length; i++)
        {
            if (hilites[i].getPainter() instanceof DefaultHighlighter.DefaultHighlightPainter)
            {
                hilite.removeHighlight(hilites[i]);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEditable(boolean editable)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dataChildAdded(DataObject parentDataObject, DataObject childDataObject)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dataMoved(DataObject dataObject)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dataDeleted(DataObject dataObject)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dataUpdated(DataObject dataObject)
    {
        if (activeDataObject == null)
        {
            return;
        }

        if (isActive())
        {
            if (dataObject.getDataId().equals(activeDataObject.getDataId()))
            {
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void componentHidden(ComponentEvent e)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void componentMoved(ComponentEvent e)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void componentShown(ComponentEvent e)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void componentResized(ComponentEvent e)
    {
        // Resizes the registered components to the view's new size and repaints it.
        rescaler.rescaleComponents(this.getSize());
        this.repaint();
    }
}
