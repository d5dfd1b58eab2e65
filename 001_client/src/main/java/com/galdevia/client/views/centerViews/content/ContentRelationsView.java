/*
 * Lists, in a table, the data objects related to the selected content object, fetched from the
 * server with the ListContentDataRelations task. The table is reloaded only while the view is
 * active. setActiveDataObject reloads it when a different object arrives during activity;
 * otherwise it only stores the object in selectedContent, which setActive(true) loads later.
 * updateRelationsTable clears the table, sends one task statement filtered by content id, and
 * turns each returned dataset into a four-field row. Resize events pass the view size to the
 * Rescaler.
 */
package com.galdevia.client.views.centerViews.content;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.DataTypeIconRenderer;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.View;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Relations of content.
 */
public class ContentRelationsView extends View implements ComponentListener {
	private static final long serialVersionUID = 1L;

	/*
	 * various
	 */
	public final static String VIEW_NAME = "ContentRelationsView";
	/**
	 * Width of the header panel and its title label.
	 */
	public final static int VIEW_WIDHT = 700;
	public final static int ROW = 20;
	
	
	/*
	 * views' components
	 */
	private JPanel pnlHeader;
	/**
	 * Columns are declared in the order id, type, name, path, and each row added in
	 * updateRelationsTable supplies the same four fields.
	 */
	private DataFieldTable tblRelations;

	/*
	 * internal
	 */
	private DataObject selectedContent;
	protected Rescaler rescaler = new Rescaler();


	/**
	 * Constructor
	 */
	public ContentRelationsView(String title) {
		super(title,ContentRelationsView.VIEW_NAME);
    setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DETAIL));
		initialize();
		// setEnabled is overridden below with an empty body, so this call does not change the
		// enabled state.
		setEnabled(false);
		addComponentListener(this);
	}

	private void initialize() {
		createRelationsTable();
		this.setLayout(new BorderLayout());
		this.add(tblRelations, BorderLayout.CENTER);
		this.add(pnlHeader, BorderLayout.NORTH);
	}


	private void createRelationsTable() {
		pnlHeader = new JPanel(null);
		Dimension size = new Dimension(VIEW_WIDHT, 22);
		pnlHeader.setMinimumSize(size);
		pnlHeader.setMaximumSize(size);
		pnlHeader.setPreferredSize(size);
		GuiUtil.newBigLabel(0, 0, VIEW_WIDHT, "Content Relations",pnlHeader);
		
		tblRelations = new DataFieldTable();
		// The id column is declared with an empty title and width 0.
		tblRelations.addColumn(Repository.DATA_ID,"",0,false);
		tblRelations.addColumn(Repository.DATA_TYPE_ID, "Type",40,false);
		tblRelations.addColumn(Repository.DATA_NAME, "Name",100,false);
		tblRelations.addColumn(Repository.DATA_OBJECT_PATH, "Path",350,false);

		tblRelations.setupDefaultCellRenderers();
		tblRelations.setDropEnabled(true);
		tblRelations.setPopupMenu(null);
		tblRelations.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tblRelations.setGridVisible(true);
		tblRelations.setupDefaultCellRenderers();		 
		// Equal minimum and maximum widths pin the first column to 40 pixels, and
		// DataTypeIconRenderer draws its cells.
		tblRelations.getColumn(0).setMinWidth(40);
		tblRelations.getColumn(0).setMaxWidth(40);
		tblRelations.setCellRenderer(0, new DataTypeIconRenderer());
		tblRelations.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}


	/* ===============================================
	 * View class overrides
	 * =============================================== */

	/**
	 * Updates relations table when the data object changes while this view is active.
	 */
	@Override
	public void setActiveDataObject(DataObject dataObject) {
		// The comparison is by reference, so passing the same object again does not reload. While
		// the view is inactive, the object is only stored for the next setActive(true).
		if (selectedContent!=dataObject && isActive()) {
			updateRelationsTable(dataObject);
		}
		selectedContent = dataObject;
		super.setActiveDataObject(dataObject);
	}

	@Override
	public void setEnabled(boolean enabled) {
	}

	@Override
	public void refresh() {
	}

	/**
	 * Updates relations table when this view is set as active.
	 */
	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		// Only activation reloads; deactivation leaves the table as it is.
		if (active) {
			updateRelationsTable(selectedContent);
		}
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
		// The rescaler gets the whole view size.
		rescaler.rescaleComponents(getSize());
		repaint();
	}
	
	
	/* ===============================================
	 * Internal
	 * =============================================== */

	/**
	 * Updates relations table for given dataobject.
	 */
	public boolean updateRelationsTable(DataObject dataObject) {
		// Clearing first means every false return below leaves an empty table.
		tblRelations.clearTable();
		if (dataObject==null) {
			return false;
		}
		// The connection is obtained from the object's connection manager before the type check.
		ServerConnection connection = dataObject.getConnectionManager().getConection();
		int objType = dataObject.getDataTypeId();
		
		if (objType != Repository.DATA_TYPE_ID_CONTENT) {
			return false;
		}
		
		/*
		 * contact server
		 */
		
		MapleExecution execution = connection.createExecution();
		// The task is addressed to the Content object, with one where field binding CONTENT_ID to
		// this object's data id.
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("ListContentDataRelations");
		statement.setObjectName("Content");
		statement.createWhereField(Repository.CONTENT_ID, dataObject.getDataId());
		
		// On failure the execution's result messages go to the application outputter, and the
		// table stays empty.
		boolean result = connection.executeStatement(execution);
		if (!result) {
			ApplicationEngine.getOutputter().outputResultMessages(execution);
			return false;
		}
		MapleResultset resultset = execution.firstResultset();
		// A missing result set is not treated as an error: the table stays empty and true is
		// returned.
		if (resultset!=null) {
			for (int i=0; i<resultset.getDatasets().size(); i++) {
				MapleDataset dataset = resultset.getDatasets().get(i);
				String dataId = dataset.getDataField(Repository.DATA_ID.getName()).getValue();
				// The type is read as a byte and stored as decimal text through string
				// concatenation, matching the text values of the other row fields.
				byte dataType = dataset.getDataField(Repository.DATA_TYPE_ID.getName()).getValueByte();
				String dataName = dataset.getDataField(Repository.DATA_NAME.getName()).getValue();
				String dataPath = dataset.getDataField(Repository.DATA_OBJECT_PATH.getName()).getValue();
										
				// Each dataset becomes a declaration built with a null constructor argument, whose
				// four fields, in column order, form one table row.
				DataObjectDeclaration row = new DataObjectDeclaration(null);
				row.declareDataField(Repository.DATA_ID, dataId);
				row.declareDataField(Repository.DATA_TYPE_ID, ""+dataType);
				row.declareDataField(Repository.DATA_NAME, dataName);
				row.declareDataField(Repository.DATA_OBJECT_PATH, dataPath);
				tblRelations.addRow(true,false,row.getDataFields());
			}
		}
		
		return true;
	}
	
	
	
	
}
