/*
 * Swing panel that lists the comments stored on the selected string data object, next to View, Add
 * and Remove buttons. setActiveDataObject records the object (replacing a translation with its
 * parent string), and getCommentData rebuilds the table from that object's comment list. Table
 * selection callbacks decide which buttons are enabled, and the buttons open a CommentWindow or
 * delete a comment on the server. While the view is active it is registered with DataController,
 * so updates or deletions of the shown object reload or clear the table.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.DateTimeCellRenderer;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.views.View;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.windowsChildWindows.CommentWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataDeclarations.CommentData;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

public class CommentsView extends View implements DataListener, ActionListener, DataFieldTable.DataFieldTableListener
{
	private static final long serialVersionUID = 1L;
	
	public static final String VIEW_NAME = "CommentView";
	
	private static final String ACTION_VIEW = "view";
	private static final String ACTION_ADD = "add";
	private static final String ACTION_REMOVE = "remove";
	

	private DataFieldTable tblComments;
	private JScrollPane spnComments;
	private JPanel pnlButtons;
	private JButton btnView;
	private JButton btnAdd;
	private JButton btnRemove;
	
	/**
	 * Stored even while the view is inactive so setActive(true) can replay it; after a translation
	 * is passed in, this holds the translation's parent instead.
	 */
	private DataObject activeDataObject;
	/**
	 * Last row reported by the table; read by viewSelectedComment and removeComment, and not reset
	 * by clearTable.
	 */
	private DataFieldRow selectedRow;
	private DateTimeCellRenderer dateTimeCellRenderer;
	private StringCenterView centerView;
	private ImageIcon viewIcon;
	/**
	 * Animated bullet icon shown on the view's tab by setFlashingIcon(true); reset to viewIcon
	 * whenever the view becomes active.
	 */
	private ImageIcon flashingIcon;
	
	public CommentsView(String viewEnglishTitle, StringCenterView centerView)
	{
		super(viewEnglishTitle, VIEW_NAME);
		
		this.centerView = centerView;
		this.viewIcon = ResourceManager.getResource(ResourceManager.RES_ICON_LANGUAGE);
		this.flashingIcon = ResourceManager.getResource(ResourceManager.RES_ICON_ANIMATED_BULLET);

		setViewIcon(viewIcon);

		initialize();
	}
	
	private void initialize()
	{
		createTablePanel();
		createButtonsPanel();
		setLayout(new BorderLayout());
		add(spnComments, BorderLayout.CENTER);
		add(pnlButtons, BorderLayout.EAST);
	}

	private void createTablePanel()
	{
		tblComments = new DataFieldTable();
		// Renderers below are attached by column index in the order these columns are added, so
		// reordering these calls changes which column each renderer draws.
		tblComments.addColumn(Repository.DATA_ID, "", 0, false);
		tblComments.addColumn(Repository.USER_ID, "", 30, false);
		tblComments.addColumn(Repository.COMMENT_TEXT, "Comment", 300, false);
		tblComments.addColumn(Repository.USER_FULL_NAME, "By", 100, false);
		tblComments.addColumn(Repository.COMMENT_TIME, "Time", 100, false);
		
		tblComments.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tblComments.setDropEnabled(false);
		tblComments.setupDefaultCellRenderers();
		tblComments.setCellRenderer(0, new CommentCellRenderer());
		// Pins column 0 to 30 pixels, overriding the width of 0 passed to addColumn.
		tblComments.getColumn(0).setMinWidth(30);
		tblComments.getColumn(0).setMaxWidth(30);
		tblComments.setCellRenderer(1, new TextRenderer());
		
		// Times are shown in the client's time zone as supplied by ApplicationEngine.
		dateTimeCellRenderer = new DateTimeCellRenderer(tblComments, Repository.COMMENT_TIME.getName(), ApplicationEngine.getClientTimeZone(), null);
		tblComments.setCellRenderer(3, dateTimeCellRenderer);
		tblComments.addTableListener(this);
		
		spnComments = new JScrollPane(tblComments);
	}

	private void createButtonsPanel()
	{
		// With width 110 each button is 90 pixels wide at x = 10, stacked at y = 5, 27 and 49 so
		// the 22-pixel buttons touch without gaps.
		int width = 110;
		
		// Null layout, so each button is placed only by its setBounds call.
		pnlButtons = new JPanel(null);
		pnlButtons.setPreferredSize(new Dimension(width, 100));
		
		btnView = new JButton();
		btnView.setBounds(10, 5, width - 20, 22);
		btnView.setText("View...");
		btnView.setActionCommand(ACTION_VIEW);
		btnView.addActionListener(this);
		// All buttons start disabled; clearTable enables Add, and tableRowSelected enables View
		// and possibly Remove.
		btnView.setEnabled(false);
		pnlButtons.add(btnView);
			
		btnAdd = new JButton();
		btnAdd.setBounds(10, 27, width - 20, 22);
		btnAdd.setText("Add...");
		btnAdd.setActionCommand(ACTION_ADD);
		btnAdd.addActionListener(this);
		btnAdd.setEnabled(false);
		pnlButtons.add(btnAdd);
		
		btnRemove = new JButton();
		btnRemove.setBounds(10, 49, width - 20, 22);
		btnRemove.setText("Remove...");
		btnRemove.setActionCommand(ACTION_REMOVE);
		btnRemove.addActionListener(this);
		btnRemove.setEnabled(false);
		pnlButtons.add(btnRemove);
	}

	public void setActiveDataObject(DataObject dataObject)
	{
		this.activeDataObject = dataObject;
		
		// An inactive or disabled view only remembers the object; setActive(true) calls this again
		// to load it.
		if(!isActive() || !isEnabled())
		{
			return;
		}
		
		if(dataObject == null)	// no element selected => clear table
		{
			clearTable(false);
			return;
		}
		
		// An empty data id returns without clearing, so rows from the previous object stay
		// visible.
		if(dataObject.getDataId().equals(""))	// no data id => nothing to load
		{
			return;
		}
		
		// Runs after the assignment above, so the stored activeDataObject becomes the parent
		// string and later comparisons in dataUpdated and dataDeleted use the parent's id.
		if(this.activeDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION)	// if it is a translation object it is no longer needed, instead the string is required
		{
			this.activeDataObject = this.activeDataObject.getParentDataObject();
		}
		
		getCommentData();
	}

	public void refresh()
	{
	}
	
	// **** view functions ****
	
	public void setActive(boolean isActive)
	{
		// Called first so isActive() below reports the new state.
		super.setActive(isActive);

		if(isActive())
		{
			setFlashingIcon(false);
			setActiveDataObject(activeDataObject);
			// Listening only while active means dataUpdated and dataDeleted are not delivered for
			// a hidden view.
			DataController.addListener(this, false);
		}
		else
		{
			DataController.removeListener(this);
		}
	}
	
	public void setFlashingIcon(boolean doFlash)
	{
		ImageIcon icon = doFlash ? flashingIcon : viewIcon; 

		// The icon is set on the center view's bottom container, keyed by VIEW_NAME, so it affects
		// this view's tab rather than the panel itself.
		centerView.getBottomViewContainer().setViewIcon(CommentsView.VIEW_NAME, icon);
	}
	
	public void setEditable(boolean isEditable)
	{
	}

	/**
	 * Null object leaves the table untouched; a non-string clears it with Add disabled; a string
	 * clears it with Add enabled, then adds one row per CommentData, so a null comment list leaves
	 * an empty table with Add still enabled.
	 */
	public void getCommentData()
	{
		if(activeDataObject == null)
		{
			return;
		}

		if(activeDataObject.getDataTypeId() != Repository.DATA_TYPE_ID_STRING)	// only strings have comments
		{
			clearTable(false);
			return;
		}
		
		clearTable(true);
		
		List<CommentData> commentData = activeDataObject.getCommentData();
		
		if(commentData == null)
		{
			return;
		}
		
		for(int i = 0; i < commentData.size(); ++i)
		{
			tblComments.addRow(true, false, commentData.get(i).getDataFields());
		}
	}

	private void clearTable(boolean enableButtons)
	{
		// View and Remove are always disabled here because no row is selected after clearing; only
		// Add follows the argument.
		tblComments.clearTable();
		btnAdd.setEnabled(enableButtons);
		btnView.setEnabled(false);
		btnRemove.setEnabled(false);
	}
	
	/**
	 * Ignores the cell value and draws the language icon with empty text.
	 */
	private class CommentCellRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
			
			setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_LANGUAGE));
			
			return this;
		}
	}
	
	public void dataChildAdded(DataObject parentDataObject, DataObject childDataObject)
	{
	}

	public void dataMoved(DataObject dataObjectNode)
	{
	}

	/**
	 * Matches by data id; clears with Add disabled but keeps activeDataObject, so a later
	 * setActive(true) calls getCommentData on that same object again.
	 */
	public void dataDeleted(DataObject dataObjectNode)
	{
		if(activeDataObject == null)
		{
			return;
		}
		
		if(dataObjectNode.getDataId().equals(activeDataObject.getDataId()))
		{
			clearTable(false);
		}
	}

	public void dataUpdated(DataObject dataObjectNode)
	{
		if(activeDataObject == null)
		{
			return;
		}

		// Updates arriving while inactive are skipped; reactivation reloads through setActive
		// anyway.
		if(isActive() && dataObjectNode.getDataId().equals(activeDataObject.getDataId()))
		{
			getCommentData();
		}
	}
	
	// ***** table listener functions *****

	@Override
	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn dataFieldColumn, MouseEvent mouseEvent)
	{
	}

	@Override
	public void tableChanged(DataFieldTable dataFieldTable)
	{
	}

	@Override
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent mouseEvent)
	{
		// not used here
	}
	
	@Override
	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes)  // callback from drop target when nodes are dropped in this table
	{
		// not used here
	}
	
	@Override
	public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> dataFieldRows)  // callback from table when a row is requested to be opened
	{
		// Only the first requested row is used, which matches the single-selection mode set on the
		// table.
		selectedRow = dataFieldRows.get(0);
		viewSelectedComment();
	}

	@Override
	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow selectedRow)
	{
		// A null selection only resets selectedRow and leaves the button states as they were.
		this.selectedRow = selectedRow;
		if(selectedRow != null)
		{
			// Remove is enabled only when the row's USER_ID equals the sec id of the object's
			// connection manager; View is enabled for any row.
			String userId = selectedRow.getDataField(Repository.USER_ID.getName()).getValue();
			String secId = activeDataObject.getConnectionManager().getSecId();

			// only allow deleting comments of ones own
			if(userId.equals(secId))
			{
				btnRemove.setEnabled(true);
			}
			else
			{
				btnRemove.setEnabled(false);
			}
			
			btnView.setEnabled(true);
		}
	}

	@Override
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow deletedRow) // callback from data table after a row was deleted
	{
		// Deletes using selectedRow, not the deletedRow argument.
		removeComment();
	}
	
	/**
	 * This function removes the selected comment from the active data object.
	 * After the comment deletion a set data updated task is sent.
	 * @return True
	 */
	private boolean removeComment()
	{
		// With no object or no selected row nothing is sent to the server.
		if(activeDataObject == null)
		{
			return true;
		}
		
		if(selectedRow == null)
		{
			return true;
		}

		// A comment is identified on the server by the three where-fields: data id, user id and
		// comment time.
		String userId = selectedRow.getDataField(Repository.USER_ID.getName()).getValue();
		String commmentTime = selectedRow.getDataField(Repository.COMMENT_TIME.getName()).getValue();
		
		ServerConnection connection = activeDataObject.getConnectionManager().getConection();
		// Both statements are added to this one execution and sent together by executeStatement
		// below.
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.DELETE);
		statement.setObjectName("Comment");
		statement.setObjectFields(null);
		statement.createWhereField(Repository.DATA_ID, activeDataObject.getDataId());
		statement.createWhereField(Repository.USER_ID, userId);
		statement.createWhereField(Repository.COMMENT_TIME, commmentTime);

		// Second statement runs the SetDataUpdated task on the same data id after the delete.
		statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setObjectName("DataObject");
		statement.setTaskName("SetDataUpdated");
		statement.setObjectFields(null);
		statement.createWhereField(Repository.DATA_ID, activeDataObject.getDataId());
		
		if(connection.executeStatement(execution))
		{
			// The cached comment list is dropped only when execution succeeds; on failure the old
			// comments remain cached.
			activeDataObject.clearCommentData();
		}
		
		// Server messages are reported whether or not the execution succeeded.
		ApplicationEngine.getOutputter().outputResultMessages(execution);	// output any server messages
		
		// Blocks until DataController has refreshed, so the following getCommentData in
		// actionPerformed reads current data.
		DataController.refreshAndWait(); // refresh and wait for the data controller
		
		return true;
	}

	// ***** cell renderers *****
	
	public class TextRenderer extends DefaultTableCellRenderer {  
		private static final long serialVersionUID = 1L;
		
		public TextRenderer()
		{
			// Uses the small multi-language font for every cell this renderer draws.
			setFont(ApplLook.SMALL_MULTI_LANG_FONT);
		}
		
	    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	    {  
	    	// The super call is given an empty string so a null value leaves the cell blank;
	    	// otherwise the value is cast to String and set as the text.
	    	super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);  
	    	
	    	if(value == null)
	    	{
	    		return this;
	    	}
	    	
	    	String textValue = (String)value;
	    	
			setText(textValue); 
			// Top alignment keeps the text at the top of the cell.
			setVerticalAlignment(TOP);

			return this;
	    }  
	  }


	// ***** view only functions *****
	
	private void viewSelectedComment()
	{
		String commentText = selectedRow.getDataField(Repository.COMMENT_TEXT.getName()).getValue();
		String fullName = selectedRow.getDataField(Repository.USER_FULL_NAME.getName()).getValue();
		String userId = selectedRow.getDataField(Repository.USER_ID.getName()).getValue();
		String commentTime = selectedRow.getDataField(Repository.COMMENT_TIME.getName()).getValue();
		
		// The window opens only when the center view has at least one selected string, and
		// receives that whole list along with the row's fields.
		List<DataObject> listSelectedDataObjects = centerView.getSelectedStringDataObjects();		
		if(listSelectedDataObjects.size() > 0)
		{
			CommentWindow commentWindow = new CommentWindow(this);
			commentWindow.openWindow(CommentWindow.WINDOW_VIEW, listSelectedDataObjects, commentText, fullName, userId, commentTime);
		}
	}
	
	// ****** button callbacks ******

	public void actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
		
		if(actionCommand.equals(ACTION_ADD))
		{
			// Add requires an active object and a non-empty string selection; the window opens in
			// add mode with empty text, name, user id and time.
			if(activeDataObject != null)
			{
				List<DataObject> listSelectedDataObjects = centerView.getSelectedStringDataObjects();
				
				if(listSelectedDataObjects.size() > 0)
				{
					CommentWindow commentWindow = new CommentWindow(this);
					commentWindow.openWindow(CommentWindow.WINDOW_ADD, listSelectedDataObjects, "", "", "", "");
				}
			}
			
		}
		else if(actionCommand.equals(ACTION_VIEW))
		{
			viewSelectedComment();
		}
		else if(actionCommand.equals(ACTION_REMOVE))
		{
			removeComment();
			// Rebuilds the table after removal; clearTable inside disables View and Remove until a
			// row is selected again.
			getCommentData();
		}
	}
}
