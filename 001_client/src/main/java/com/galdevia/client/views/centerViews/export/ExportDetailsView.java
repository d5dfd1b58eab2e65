package com.galdevia.client.views.centerViews.export;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.View;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

/**
 * Display of detailed information about an export template
 *
 */
public class ExportDetailsView extends View implements ComponentListener {

    private static final long serialVersionUID = 1L;
    
    public static final String VIEW_NAME = "ExportDetailsView";
    
    public static final int ROW = 20;
    
    private JPanel pnlMain;

    private JLabel lblTargetLanguage;
    private JLabel lblDefaultFileFormat;
    
    private DataFieldTable tblFolders;
    
    private JTextArea txtDescription;
    private JScrollPane spnDescription;

    protected Rescaler rescaler = new Rescaler();

    /**
     * Constructor
     * @param title
     */
    public ExportDetailsView(String title) {
        
        super(title, VIEW_NAME);
        
        setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DETAIL));
        
        initialize();

        // This goes to the empty override below, so it does not change the component's enabled
        // state.
        setEnabled(false);
        
        // The view listens to its own resize events so the rescaler can follow the new size.
        this.addComponentListener(this);
    }
    
    /**
     * Initialize the GUI components
     */
    private void initialize() {
        int y = 5;
        pnlMain = new JPanel(null);
        pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        
        /*
         * The folders to export
         */
        JPanel pnlFolders = new JPanel(null);
        pnlFolders.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Folders to export"), 
                BorderFactory.createEmptyBorder(0, 0, 0, 0)));
        // The folders panel spans x 5 to 395 and the description panel spans 405 to 710, both 120
        // pixels high at y 5.
        pnlFolders.setBounds(5, y, 390, 120);
        rescaler.addComponent(pnlFolders, false, true, false, false);
        pnlMain.add(pnlFolders);
        
        tblFolders = new DataFieldTable(Repository.DATA_TYPE_ID_FOLDER); 
        tblFolders.hideColumnHeaders();
        pnlFolders.add(tblFolders);
        tblFolders.setBounds(10, 20, 370, 90);
        // The two zero-width columns carry each folder's data id and type id with the row, while
        // only the name and path are visible.
        tblFolders.addColumn(Repository.DATA_ID, null, 0, false); //hidden
        tblFolders.addColumn(Repository.DATA_TYPE_ID, null, 0, false);
        tblFolders.addColumn(Repository.FOLDER_NAME, "Folder Name", 200, true);
        tblFolders.addColumn(Repository.DATA_OBJECT_PATH, "Path", 400, true);
        
        tblFolders.setupDefaultCellRenderers();
        // Disabled so the folder list is for display only.
        tblFolders.setEnabled(false);
        rescaler.addComponent(tblFolders, false, true, false, false);
        
        /*
         * The description of the template   
         */
        JPanel pnlDescription = new JPanel(null);
        pnlDescription.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Template Information"), 
                BorderFactory.createEmptyBorder(0, 0, 0, 0)));
        pnlDescription.setBounds(405, y, 305, 120);
        rescaler.addComponent(pnlDescription, true, true, false, false);
        pnlMain.add(pnlDescription);
        
        /*
         * The target language of the template
         */
        int y2 = 20;
        // Rows inside the description panel sit ROW pixels apart, at 20 and 40. The description
        // then starts at 60 and, at 50 pixels high, ends at 110 inside the 120-pixel panel.
        GuiUtil.newLabel(10, y2, 110, "Target Language:", pnlDescription);
        lblTargetLanguage = GuiUtil.newLabel(110, y2, 300, "", pnlDescription);
        
        /*
         * The default file format is displayed here 
         */
        y2 += ROW;
        GuiUtil.newLabel(10, y2, 100, "Default File Format:", pnlDescription);
        lblDefaultFileFormat = GuiUtil.newLabel(110, y2, 300, "",  pnlDescription);
        
        /*
         * The description is displayed here
         */
        y2 += ROW;
        txtDescription = new JTextArea();
        txtDescription.setWrapStyleWord(true);
        txtDescription.setFont(ApplLook.SMALL_FONT_BOLD);
        txtDescription.setLineWrap(true);
        // Disabled so the text cannot be edited. The disabled text color and background are set so
        // the description still reads as normal text.
        txtDescription.setEnabled(false);
        txtDescription.setDisabledTextColor(ApplLook.FG_COLOR_TEXT);
        txtDescription.setBackground(ApplLook.BG_COLOR_TEXT_DISABLED);
        spnDescription = new JScrollPane(txtDescription);
        spnDescription.setBorder(null);
        spnDescription.setBounds(10, y2, 285, 50); 
        pnlDescription.add(spnDescription);
        rescaler.addComponent(spnDescription, true, true, false, false);
        y2 += 50;

        // Put all the components on this panel
        setLayout(new BorderLayout());
        add(pnlMain);
    }
    
	/* ----------------------------------------------------------
	 * Setup
	 * ----------------------------------------------------------
	 */
	@Override
	public void setActiveDataObject(DataObject dataObject) {
        // Find the project and the language
		Project project = ProjectManager.getProject(dataObject.getProjectId());
        // The template's language and country codes pick one of the project's languages. When none
        // matches, the method clears the target language, file format, folders and description
        // and returns, so nothing of the previously shown template stays on screen.
        String languageCode = dataObject.getDataValue(Repository.LANGUAGE_CODE);
        String countryCode = dataObject.getDataValue(Repository.COUNTRY_CODE);
        LanguageSnapshot targetLanguage = project.getProjectLanguage(languageCode, countryCode);
        if(targetLanguage==null) {
            lblTargetLanguage.setText("");
            lblDefaultFileFormat.setText("");
            tblFolders.clearTable();
            spnDescription.setVisible(false);
            return;
        }
        
        // Display the target language
        lblTargetLanguage.setText(targetLanguage.getLanguageName());
        
        // Display the file format
        int iFileFormat = dataObject.getDataField(Repository.EXPORT_TEMPLATE_FILE_TYPE).getValueInt();
        // The stored file type is used directly as an index into EXPORT_FILE_TYPES, so it has to
        // lie between 0 and that array's length minus one.
        lblDefaultFileFormat.setText(Repository.EXPORT_FILE_TYPES[iFileFormat]);
        
        // Add the array of folders
		String folders = dataObject.getDataValue(Repository.EXPORT_TEMPLATE_FOLDERS);
        addFoldersFromString(folders);

        // Display the description
        String description = dataObject.getDataValue(Repository.EXPORT_DESCRIPTION);
        // An empty description hides the whole scroll pane rather than showing an empty box. The
        // text area keeps its earlier text while hidden, and it is overwritten when the next
        // non-empty description arrives.
        if(description.equals("")) {
            spnDescription.setVisible(false);
        } else {
            spnDescription.setVisible(true);
            txtDescription.setText(description);
        }
    }

    /**
     * Add all folders given in the folder array string if they exist in the folder system
     * @param folders String with folder data ids separated by the currency sign character
     */
    private void addFoldersFromString(String folders) {
        // Cleared first so that selecting another template replaces the rows instead of appending
        // to them.
        tblFolders.clearTable();
        // Ids are split on the currency sign and looked up one by one. Ids that DataController
        // does not return are skipped without notice, and the rest keep their order: "A¤B¤C" with
        // B unknown lists A and C.
        List<String> listOfValues = StringUtility.getSeparatedStringList(folders, '\u00a4');
        for(int i=0; i<listOfValues.size(); i++) {
            DataObject dataObject = DataController.getDataObject(listOfValues.get(i));
            if(dataObject!=null) {
                addFolderToTable(dataObject);
            }
        }
        
    }

    /**
     * Add the folder to the table
     * @param folderDataObject Data of the folder
     */
    private void addFolderToTable(DataObject folderDataObject) {
        Byte dataTypeId = folderDataObject.getDataTypeId();
        DataObjectDeclaration row = new DataObjectDeclaration(null);
        // Fields are declared in the same order as the columns added in initialize: data id, type
        // id, name, path.
        row.declareDataField(Repository.DATA_ID, false, false, folderDataObject.getDataId());
        row.declareDataField(Repository.DATA_TYPE_ID, false, false, dataTypeId.toString());
        row.declareDataField(Repository.FOLDER_NAME, false, false, folderDataObject.getDataName());
        row.declareDataField(Repository.DATA_OBJECT_PATH, false, false, DataController.getPathInProject(folderDataObject));
        tblFolders.addRow(false, false, row.getDataFields());
    }
        
	/**
	 * Set the view to enabled state (no effect)
	 */
	@Override
	public void setEnabled(boolean enabled) {
	}
	
    /**
     * Refresh the view
     */
    @Override
	public void refresh() {
    }
    
    /**
     * Set the specified view visible
     */
    @Override
    public void setActive(boolean isActive) {
        super.setActive(isActive);
    }
    
    /**
     * Set the detail view to editable state
     * @param editable
     */
    @Override
	public void setEditable(boolean editable) {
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
		rescaler.rescaleComponents(this.getSize());
        this.repaint();
	}	
}
