/*
 * Shows read-only file details for the selected content object: disk path, project path, type,
 * revision, checked-in time and size. The constructor builds a fixed-height header and a panel of
 * label and text field pairs placed by absolute coordinates. After that, setActiveDataObject and
 * setActive both go through updateFileInfo, which fills the fields for content objects and blanks
 * them for other types. activeObject keeps the last object so that a change of activity can redraw
 * it. Resize events hand the new view size to the Rescaler.
 */
package com.galdevia.client.views.centerViews.content;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.View;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class displays content details.
 */
public class ContentDetailsView extends View implements ComponentListener {
	private static final long serialVersionUID = 1L;

	/*
	 * various
	 */
	public final static String VIEW_NAME = "ContentDetailsView";
	/**
	 * Width of the header and the base for the text field width: with fldWidth 110 each field is
	 * 700 - 110 - 15 = 575 pixels wide.
	 */
	public final static int VIEW_WIDTH = 700;
	public final static int ROW = 20;
	
	/*
	 * views' components
	 */
	private JPanel pnlHeader;
	private JPanel pnlMain;
	
	/**
	 * These fields are written only by updateFileInfo, after initialize has created them in the
	 * constructor.
	 */
	private JTextField txtWorkspaceLocation;
	private JTextField txtProjectLocation;
	private JTextField txtRevisionNumber;
	private JTextField txtFileType;
	private JTextField txtDataModified;
	private JTextField txtFileSize;
	
	/*
	 * internal
	 */
	private DataObject activeObject;
	/**
	 * Receives the view's size on every resize event.
	 */
	protected Rescaler rescaler = new Rescaler();


	/**
	 * Constructor
	 */
	public ContentDetailsView(String title) {
		super(title,ContentDetailsView.VIEW_NAME);
    setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DETAIL));
		initialize();
		// setEnabled is overridden below with an empty body, so this call does not change the
		// component's enabled state.
		setEnabled(false);
		addComponentListener(this);
	}

	private void initialize() {
		createHeaderPanel();
		createMainPanel();
		this.setLayout(new BorderLayout());
		this.add(pnlMain, BorderLayout.CENTER);
		this.add(pnlHeader, BorderLayout.NORTH);
	}


	private void createHeaderPanel() {
		// The null layout places the header label by coordinates, and the 22-pixel preferred
		// height is the height BorderLayout gives the header in its NORTH slot.
		pnlHeader = new JPanel(null);
		Dimension size = new Dimension(VIEW_WIDTH, 22);
		pnlHeader.setMinimumSize(size);
		pnlHeader.setMaximumSize(size);
		pnlHeader.setPreferredSize(size);
		GuiUtil.newBigLabel(0, 0, VIEW_WIDTH, "Content Details",pnlHeader);
	}


	private void createMainPanel() {
		// Rows go top-down with each label at x 5 and width 110 and its field at x 125. y grows by
		// fldHeight + space = 25, which puts the rows at y 5, 30, 55, 80, 105 and 130.
		int y = 5;
		int fldWidth = 110;
		int infoWidth = VIEW_WIDTH-fldWidth-15;
		int fldHeight = 20;
		int space=5;
		
		// With a null layout the children keep the bounds set here and do not follow changes in
		// the panel's size.
		pnlMain = new JPanel(null);

		JLabel wsLoc = new JLabel("Workspace location:");
		wsLoc.setBounds(5, y, fldWidth, fldHeight);
		pnlMain.add(wsLoc);
		txtWorkspaceLocation = new JTextField("");
		txtWorkspaceLocation.setEditable(false);
		txtWorkspaceLocation.setBounds(fldWidth+15, y, infoWidth, fldHeight);
		pnlMain.add(txtWorkspaceLocation);
		y+=fldHeight+space;
		
		JLabel prLoc = new JLabel("Project location:");
		prLoc.setBounds(5, y, fldWidth, fldHeight);
		pnlMain.add(prLoc);
		txtProjectLocation = new JTextField("");
		txtProjectLocation.setEditable(false);
		txtProjectLocation.setBounds(fldWidth+15, y, infoWidth, fldHeight);
		pnlMain.add(txtProjectLocation);
		y+=fldHeight+space;

		JLabel filTp = new JLabel("File type:");
		filTp.setBounds(5, y, fldWidth, fldHeight);
		pnlMain.add(filTp);
		txtFileType = new JTextField("");
		txtFileType.setEditable(false);
		txtFileType.setBounds(fldWidth+15, y, infoWidth, fldHeight);
		pnlMain.add(txtFileType);
		y+=fldHeight+space;
		
		JLabel revNr = new JLabel("Revision number:");
		revNr.setBounds(5, y, fldWidth, fldHeight);
		pnlMain.add(revNr);
		txtRevisionNumber = new JTextField("");
		txtRevisionNumber.setEditable(false);
		txtRevisionNumber.setBounds(fldWidth+15, y, infoWidth, fldHeight);
		pnlMain.add(txtRevisionNumber);
		y+=fldHeight+space;

		JLabel modDt = new JLabel("Date Modified:");
		modDt.setBounds(5, y, fldWidth, fldHeight);
		pnlMain.add(modDt);
		txtDataModified = new JTextField("");
		txtDataModified.setEditable(false);
		txtDataModified.setBounds(fldWidth+15, y, infoWidth, fldHeight);
		pnlMain.add(txtDataModified);
		y+=fldHeight+space;
		
		JLabel filSz = new JLabel("File size (bytes):");
		filSz.setBounds(5, y, fldWidth, fldHeight);
		pnlMain.add(filSz);
		txtFileSize = new JTextField("");
		txtFileSize.setEditable(false);
		txtFileSize.setBounds(fldWidth+15, y, infoWidth, fldHeight);
		pnlMain.add(txtFileSize);
		y+=fldHeight+space;
		
	}


	/* ===============================================
	 * View class overrides
	 * =============================================== */

	/**
	 * Shows file info of given data object.
	 */
	@Override
	public void setActiveDataObject(DataObject dataObject) {
		// The fields are refreshed before activeObject is replaced. For a null argument
		// updateFileInfo returns early, so the previous text stays on screen while activeObject
		// becomes null.
		updateFileInfo(dataObject);
		activeObject = dataObject;
		super.setActiveDataObject(dataObject);
	}

	@Override
	public void setEnabled(boolean enabled) {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void setActive(boolean active) {
		// Redraws from the stored object on both activation and deactivation.
		super.setActive(active);
		updateFileInfo(activeObject);
	}

	@Override
	public void setEditable(boolean editable) {
	}

	
	/* ===============================================
	 * ComponentListener overrides
	 * =============================================== */
	
	@Override
	public void componentHidden(ComponentEvent arg0) {
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {
	}

	@Override
	public void componentShown(ComponentEvent arg0) {
	}

	/**
	 * Main panel is resized when this view is resized.
	 */
	@Override
	public void componentResized(ComponentEvent arg0) {
		// The rescaler gets the whole view size, not the main panel's size.
		rescaler.rescaleComponents(getSize());
		repaint();
	}
	
	
	/* ===============================================
	 * Internal
	 * =============================================== */

	/**
	 * Fills the fields for a content object (type 24), clears them otherwise.
	 */
	public boolean updateFileInfo(DataObject dataObject) {
		// A null object leaves the current field contents as they are and reports false.
		if (dataObject==null) {
			return false;
		}
		// Any non-content type blanks all six fields, so text left from an earlier content object
		// is cleared.
		if (dataObject.getDataTypeId() != Repository.DATA_TYPE_ID_CONTENT) {
			txtWorkspaceLocation.setText("");
			txtProjectLocation.setText("");
			txtFileType.setText("");
			txtRevisionNumber.setText("");
			txtDataModified.setText("");
			txtFileSize.setText("");
			return false;
		}
		
		String projPath = DataController.getFullPath(dataObject);
		String diskPath = ContentManager.getContentFilePath(dataObject);
		// The stored content type must parse as a decimal index into CONTENT_TYPE_NAMES. A
		// non-numeric value throws NumberFormatException, and an index outside the array throws
		// ArrayIndexOutOfBoundsException. For a stored "2" the field shows CONTENT_TYPE_NAMES[2]
		// followed by " file".
		String contentType = Repository.CONTENT_TYPE_NAMES[Integer.parseInt(dataObject.getDataValue(Repository.CONTENT_TYPE))];
		
		txtWorkspaceLocation.setText(diskPath);
		txtProjectLocation.setText(projPath);
		txtFileType.setText(contentType + " file");
		txtRevisionNumber.setText(dataObject.getDataValue(Repository.CONTENT_REVISION_NUMBER));
		// The field labelled "Date Modified" is filled from the checked-in date.
		txtDataModified.setText(getLocalTime(dataObject));
		txtFileSize.setText(dataObject.getDataValue(Repository.CONTENT_FILE_SIZE));
		
		return true;
	}

	/**
	 * Returns local time for date field.
	 */
	private String getLocalTime(DataObject dataObject) {
		// Converts the stored checked-in date from the server's time zone to the client's time
		// zone. The server zone comes from the object's connection manager.
		return StringUtility.getLocalTime(
				dataObject.getDataValue(Repository.CONTENT_CHECKED_IN_DATE), 
				dataObject.getConnectionManager().getServerTimeZone(),
				ApplicationEngine.getClientTimeZone());
	}


}
