/*
 * Shows read-only details of one translation export: two titled panels of caption and value label
 * pairs in an absolute layout, placed inside a scroll pane. setActiveDataObject is the only method
 * that fills the value labels, and it ignores any object that is not a translation export. Both
 * panels and the file name label are registered with the Rescaler, and each resize of the view
 * asks it to fit them to the new size.
 */
package com.galdevia.client.views;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

/**
 * Details preview view for importing data. 
 */
public class ImportDetailsView extends View implements ComponentListener {
	
	/**
	 * Declared so the serializable Swing component has a fixed version id.
	 */
	private static final long serialVersionUID = 1L;
	
	public static final String VIEW_NAME = "ImportDetailsView";
	
	public static final int ROW = 20;

		
	private JPanel pnlMain;
	
	/**
	 * Value labels, filled by setActiveDataObject; the caption labels beside them are never
	 * referenced again after initialize.
	 */
	private JLabel lblTemplateName;
	private JLabel lblExportInterval;
	private JLabel lblExportTime;
	private JLabel lblExportedBy;
	private JLabel lblFileName;
	private JLabel lblFileType;
	private JLabel lblStatus;
	
	protected Rescaler rescaler = new Rescaler();

	/**
	 * Constructor.
	 * @param name the name
	 */
	public ImportDetailsView(String name) {
		// setEnabled is overridden below with an empty body, so the call that follows the layout
		// leaves the component's enabled state as Swing set it.
		super(name, VIEW_NAME);		
		setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DETAIL));
		initialize();
		setEnabled(false);
		addComponentListener(this);
	}

	/**
	 * Initializes the UI.
	 */
	private void initialize() {
		// y is the top of the panel row; width is the preferred width of the main panel, matching
		// the right panel's edge at 355 + 345 = 700.
		int y = 5;
		int width = 700;
		
		// Value labels start at x = margin, so every caption gets the 90 pixels between x = 10 and
		// the value column.
		int margin = 100;
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		// Template Details
		JPanel pnlTemplateDetails = new JPanel(null);
		pnlTemplateDetails.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Export Details"), BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		pnlTemplateDetails.setBounds(5, y, 350, 120);
		// The left panel is registered with a different flag set than the right panel and the file
		// name label.
		rescaler.addComponent(pnlTemplateDetails, false, true, false, false);
		pnlMain.add(pnlTemplateDetails);
		int y2 = 20;
		GuiUtil.newLabel(10, y2, margin, "Template used:", pnlTemplateDetails);
		lblTemplateName = GuiUtil.newLabel(margin, y2, 300, "", pnlTemplateDetails);
		y2 += ROW;
		GuiUtil.newLabel(10, y2, margin, "Time of export:", pnlTemplateDetails);
		lblExportTime = GuiUtil.newLabel(margin, y2, 300, "", pnlTemplateDetails);
		y2 += ROW;
		GuiUtil.newLabel(10, y2, margin, "Exported by:", pnlTemplateDetails);
		lblExportedBy = GuiUtil.newLabel(margin, y2, 300, "", pnlTemplateDetails);
		y2 += ROW;
		GuiUtil.newLabel(10, y2, margin, "Export Interval:", pnlTemplateDetails);
		lblExportInterval = GuiUtil.newLabel(margin, y2, 300, "", pnlTemplateDetails);
		y2 += ROW;
		
		// File Details
		JPanel pnlFileDetails = new JPanel(null);
		pnlFileDetails.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Export File Details"), BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		pnlFileDetails.setBounds(355, y, 345, 120);
		rescaler.addComponent(pnlFileDetails, true, true, false, false);
		pnlMain.add(pnlFileDetails);
		y2 = 20;
		GuiUtil.newLabel(10, y2, margin, "File Name:", pnlFileDetails);
		lblFileName = GuiUtil.newLabel(margin, y2, 220, "", pnlFileDetails);
		rescaler.addComponent(lblFileName, true, false, false, false);
		y2 += ROW;
		GuiUtil.newLabel(10, y2, margin, "File Type:", pnlFileDetails);
		lblFileType = GuiUtil.newLabel(margin, y2, 220, "", pnlFileDetails);
		y2 += ROW;
		GuiUtil.newLabel(10, y2, margin, "Status:", pnlFileDetails);
		lblStatus = GuiUtil.newLabel(margin, y2, 220, "", pnlFileDetails);
		y2 += ROW;

		
		// Adds the panel height and a bottom gap: 5 + 120 + 5 = 130, so the main panel asks for
		// 700 x 130 and the scroll pane shows scrollbars only below that size.
		y += 120 + 5;
		Dimension preferredSize = new Dimension(width, y);
		pnlMain.setPreferredSize(preferredSize);
			
		JScrollPane scrollPane = new JScrollPane(pnlMain);
		setLayout(new BorderLayout());
		add(scrollPane);
	}
	
	
	@Override
	public void setActiveDataObject(DataObject imported) {
		if(imported == null) return;
		if(imported.getDataTypeId() != Repository.DATA_TYPE_ID_TRANSLATION_EXPORT) return;
		
		String startDate = imported.getDataValue(Repository.TRANSLATION_EXPORT_START_DATE);
		String endDate = imported.getDataValue(Repository.TRANSLATION_EXPORT_END_DATE);
		// Keeps the first 19 characters of the stored export time before it is converted between
		// time zones.
		String exportTime = imported.getDataValue(Repository.TRANSLATION_EXPORT_EXPORT_DATE_TIME).substring(0, 19);
		String exportedBy = imported.getDataValue(Repository.TRANSLATION_EXPORT_EXPORTED_BY);
		String fileName = imported.getDataValue(Repository.TRANSLATION_EXPORT_FILE_NAME);
		int fileType = imported.getDataField(Repository.TRANSLATION_EXPORT_FILE_TYPE).getValueInt();
		int status = imported.getDataField(Repository.TRANSLATION_EXPORT_STATUS).getValueInt();
		
		// Non-empty dates are cut to their first 10 characters; empty ones stay empty, which the
		// interval check at the end relies on.
		startDate = startDate.length() > 0 ? startDate.substring(0, 10) : startDate;
		endDate = endDate.length() > 0 ? endDate.substring(0, 10) : endDate;
		
		String exportedByUserName;
		// One fixed id maps straight to an administrator label without a lookup; any other id is
		// resolved through DataController, and an id with no object shows a placeholder.
		if(exportedBy.equals("ADADADAD-ADAD-ADAD-ADAD-ADADADADADAD")) {
			exportedByUserName = "System Administrator";
		} else {
			DataObject exportedByUser = DataController.getDataObject(exportedBy);
			if(exportedByUser != null) {
				exportedByUserName = exportedByUser.getDataName();
			} else {
				exportedByUserName = "<deleted user>";
			}
		}
		
		// the export template is the parent or the grandparent of the export
		DataObject exportTemplate = imported.getParentDataObject();
		// If neither the parent nor the grandparent has the template type, only a message is
		// printed and the grandparent is still used for the name and the server time zone.
		if(exportTemplate.getDataTypeId() != Repository.DATA_TYPE_ID_EXPORT_TEMPLATE) {
			exportTemplate = exportTemplate.getParentDataObject();
			if(exportTemplate.getDataTypeId() != Repository.DATA_TYPE_ID_EXPORT_TEMPLATE) {
				System.err.print("ImportDetailsView: The parent of the export isn't an ExportTemplate object");
			}
		}
		
		TimeZone t0 = ApplicationEngine.getClientTimeZone();
		// The server time zone comes from the template's connection, so the stored export time is
		// read as server time and shown in the client's zone.
		TimeZone t1 = exportTemplate.getConnectionManager().getServerTimeZone();
		exportTime = StringUtility.getLocalTime(exportTime, t1, t0);
		
		lblTemplateName.setText(exportTemplate.getDataName());
		lblExportTime.setText(exportTime);
		lblExportedBy.setText(exportedByUserName);
		lblFileName.setText(fileName);
		// The stored file type and status integers are used directly as indexes into the
		// Repository name arrays.
		lblFileType.setText(Repository.EXPORT_FILE_TYPES[fileType]);
		lblStatus.setText(Repository.EXPORT_STATES[status]);
		
		// The interval line stays blank only when both dates are empty; with one date present the
		// other slot is left empty in the text.
		if(startDate.equals("") && endDate.equals("")) {
			lblExportInterval.setText("");
		} else {
			lblExportInterval.setText("Between " + startDate + " and " + endDate);
		}		
	}

	@Override
	public void setEnabled(boolean enabled) {
	}
	
	@Override
	public void refresh() {
	}
	
	@Override
	public void setActive(boolean active) {
		super.setActive(active);
	}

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
		// Rescales the registered components to the view's new size, then repaints so the moved
		// labels are drawn.
		rescaler.rescaleComponents(this.getSize());
		repaint();
	}

}
