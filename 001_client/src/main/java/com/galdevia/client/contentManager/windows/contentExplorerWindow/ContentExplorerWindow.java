/*
 * Modal dialog for choosing content. A folder tree on the left drives a content table, which is
 * handed the revision history view shown below it. Side buttons add files to the current folder or
 * create a subfolder in it. selectedFolder is the shared state: it is derived from the default
 * selection at construction, recomputed on each tree selection, and used by both side buttons. OK
 * copies the content view's selection and clears the canceled flag before disposing. Callers read
 * isCanceled and getSelectedDataObjects once the modal dialog returns.
 */
package com.galdevia.client.contentManager.windows.contentExplorerWindow;

import com.galdevia.client.audioManager.AudioManager;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.server.common.Repository;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * This class is the window dialog for selecting contents
 *
 */
public class ContentExplorerWindow extends JDialog
        implements ActionListener, ComponentListener, TreeSelectionListener {

	private static final long serialVersionUID = 1L;
	private static final int WINDOW_WIDTH = 850;
	private static final int WINDOW_HEIGHT = 600;
	
	private static final String ACTION_OK = "ok";
	private static final String ACTION_CANCEL = "cancel";
	private static final String ACTION_ADD_CONTENT = "add_content";
	private static final String ACTION_NEW_FOLDER = "new_folder";

    private JPanel pnlMain;
    private JPanel pnlRight;
    private JPanel pnlBottom;
    private JButton btnOk = null;
    private JButton btnCancel = null;

    /**
     * Null until OK is pressed; Cancel or closing the window leaves it null.
     */
    private List<DataObject> selectedContentDataObjects = null;
    private ContentDataTreeView contentDataTreeView;
    private ContentExplorerContentView contentView;
    private ContentExplorerRevisionHistoryView revisionHistoryView;
    /**
     * Folder whose contents are listed. It is null when the current selection is neither content
     * nor a folder of content, and then both side buttons do nothing.
     */
    private DataObject selectedFolder = null;
    private boolean allowMultipleSelection;
    /**
     * Starts true, so closing the window through its frame also counts as canceled; only OK sets
     * it to false.
     */
    private boolean canceled = true;

    protected Rescaler rescaler = new Rescaler();

	public ContentExplorerWindow(Window owner, String title, DataObject rootObject, DataObject defaultSelectedContent, boolean allowMultipleSelection) {
		super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);

        //check the content default selection
        selectedFolder = getSelectedContentFolder(defaultSelectedContent);

        // Built before Initialize because createMainPanel places it. It takes the folder computed
        // above, so that computation must come first.
        contentDataTreeView = new ContentDataTreeView(rootObject, selectedFolder, 200, 560, this);
		// Must be set before Initialize, because createMainPanel passes it to the content view.
		this.allowMultipleSelection = allowMultipleSelection;

        this.addComponentListener(this);

		//Init the frame
		Initialize();

        //set the default selection
        contentView.setActiveContent(defaultSelectedContent);

        this.setLocationRelativeTo(owner);
	}

	/**
	 * Creates contentView, so the constructor can call setActiveContent only after this returns.
	 * The panels use null layouts with fixed bounds chosen for the 850 by 600 window.
	 */
	private void Initialize() {
		//Set window size
		this.setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		this.setResizable(true);

		//Create panels
		createMainPanel();
		createBottomPanel();
		createRightPanel();

		//Add panels to window
		this.getContentPane().add(pnlMain, BorderLayout.CENTER);
		this.getContentPane().add(pnlRight, BorderLayout.EAST);
		this.getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}

	private void createRightPanel() {
        pnlRight = new JPanel(null);
        pnlRight.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        pnlRight.setPreferredSize(new Dimension(120, 560));

        //Add Content button
        JButton btnAddContent = new JButton();
		// Absolute bounds stack the two side buttons 30 pixels apart inside the 120-pixel-wide
		// panel.
		btnAddContent.setBounds(5, 15, 110, 20);
		btnAddContent.setText("Add content...");
		btnAddContent.setActionCommand(ACTION_ADD_CONTENT);
		btnAddContent.addActionListener(this);
		btnAddContent.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_NEW));
		pnlRight.add(btnAddContent);

		//New Folder button
        JButton btnNewFolder = new JButton();
		btnNewFolder.setBounds(5, 45, 110, 20);
		btnNewFolder.setText("New Folder...");
		btnNewFolder.setActionCommand(ACTION_NEW_FOLDER);
		btnNewFolder.addActionListener(this);
		btnNewFolder.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_NEW));
		pnlRight.add(btnNewFolder);
	}

	private void createBottomPanel() {
        pnlBottom = new JPanel(null);
        pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        pnlBottom.setPreferredSize(new Dimension(100, 30));

        //Create the Ok button
        btnOk = new JButton();
        // Fixed x positions put OK and Cancel near the right edge of the 850-pixel window; these
        // bounds are not changed when the window is resized.
        btnOk.setBounds(645, 5, 90, 20);
        btnOk.setText("Ok");
        btnOk.setActionCommand(ACTION_OK);
        btnOk.addActionListener(this);
        btnOk.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
        pnlBottom.add(btnOk);
        // Default button, so pressing Enter in the dialog triggers OK.
        this.getRootPane().setDefaultButton(btnOk);

        //Create the Cancel button
        btnCancel = new JButton();
        btnCancel.setBounds(740, 5, 90, 20);
        btnCancel.setText("Cancel");
        btnCancel.setActionCommand(ACTION_CANCEL);
        btnCancel.addActionListener(this);
        btnCancel.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
        pnlBottom.add(btnCancel);
	}

	/**
	 * Only the tree is registered with the rescaler, so window resizes reach it alone; the other
	 * two views keep their fixed bounds.
	 */
	private void createMainPanel() {
        pnlMain = new JPanel(null);
        pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        //Add the contentDataTreeView
        contentDataTreeView.setBounds(0, 0, 200, 560);
        pnlMain.add(contentDataTreeView);
        contentDataTreeView.setVisible(true);

		//Create the history table
        revisionHistoryView = new ContentExplorerRevisionHistoryView("Revision History");
        revisionHistoryView.setBounds(220, 310, 500, 200);
        pnlMain.add(revisionHistoryView);
        revisionHistoryView.setVisible(true);

        //Create the FolderViewPanel
        contentView = new ContentExplorerContentView("Content Data", revisionHistoryView, this, allowMultipleSelection);
        contentView.setBounds(220, 10, 500, 300);
        pnlMain.add(contentView);
        contentView.setVisible(true);

		//add to the rescaler
		rescaler.addComponent(contentDataTreeView, false, true, false, false, false);
	}

    /**
     * A content object maps to its parent. A folder whose children are of content type maps to
     * itself. Anything else, including null, maps to null. For example, a folder that holds other
     * folders gives null, so the side buttons do nothing.
     */
    private DataObject getSelectedContentFolder(DataObject dataObject) {
        if (dataObject == null) {
            return null;
        }

        DataObject folderObject = null;
        int objType = dataObject.getDataTypeId();

        if (objType == Repository.DATA_TYPE_ID_CONTENT) {
            folderObject = dataObject.getParentDataObject();
        }
        else {
            if (objType == Repository.DATA_TYPE_ID_FOLDER) {
                if (dataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_CONTENT) {
                    folderObject = dataObject;
                }
            }
        }
        return folderObject;
    }

    public boolean isCanceled() {
		return canceled;
	}

	public List<DataObject> getSelectedDataObjects() {
		return selectedContentDataObjects;
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void componentResized(ComponentEvent e) {
        rescaler.rescaleComponents(this.getSize());
        this.repaint();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Branches on the four action commands; an unknown command falls through every branch and
		// does nothing.
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals(ACTION_OK)) {
			selectedContentDataObjects = contentView.getSelectedContentDataObjects();
			canceled = false;
			this.dispose();
		} else {
			if (actionCommand.equals(ACTION_CANCEL)) {
				canceled = true;
				this.dispose();
			}
			else {
                if (actionCommand.equals(ACTION_ADD_CONTENT)) {
                    if (selectedFolder != null) {
                        // A null result means no files were chosen, and then nothing is added.
                        File[] filesToAdd = ContentManager.loadFileToBeAddedInFolder(selectedFolder.getDataId());
                        // Revision history is kept unless the folder is a processed audio content
                        // folder.
                        boolean keepRevHist = !AudioManager.isProcessedAudioContentFolder(selectedFolder);
                        if (filesToAdd != null) {
                            ContentManager.addContent(selectedFolder, filesToAdd, keepRevHist, null, null);
                            // Reloads the table so the added files appear at once.
                            contentView.updateTable(selectedFolder, true);
                        }
                    }
                } else {
                    if (actionCommand.equals(ACTION_NEW_FOLDER)) {
                        if (selectedFolder == null) {
                            return;
                        }

                        // isCanceled and getFolderName are read as soon as setVisible returns.
                        ContentFolderCreationWindow window = new ContentFolderCreationWindow();
                        window.setVisible(true);

                        if (window.isCanceled()) {
                            return;
                        }

                        String folderName = window.getFolderName();
                        // Creates the new folder under selectedFolder in the same project, with
                        // content as its child type. getSelectedContentFolder will therefore treat
                        // the new folder as a content folder when it is selected.
                        DataObject dataObject = DataController.createNewDataObject(selectedFolder.getDataId(),
                                Repository.DATA_TYPE_ID_FOLDER, Repository.DATA_TYPE_ID_CONTENT, selectedFolder.getProjectId());
                        if (dataObject == null) {
                            return;
                        }

                        dataObject.setDataName(folderName);
                        dataObject.setDataValue(Repository.FOLDER_NAME, folderName);
                        // If creation or insertion fails, the action ends without changing the
                        // tree.
                        if (!DataController.insertDataObject(dataObject)) {
                            return;
                        }
                        // Adds the node under the tree's selected node, so the tree shows the new
                        // folder without a reload.
                        contentDataTreeView.addNode(contentDataTreeView.getSelectedNode(), dataObject);
                    }
                }
            }
        }
	}

    /**
     * Takes the last node of the changed path and casts its user object to DataObject, so every
     * tree node must carry one. The content table is then reloaded for the resolved folder, which
     * may be null.
     */
    public void valueChanged(TreeSelectionEvent e) {
        TreePath path = e.getPath();
        DataObject selectedObject = (DataObject) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        selectedFolder = getSelectedContentFolder(selectedObject);

        contentView.updateTable(selectedFolder, false);
    }
}
