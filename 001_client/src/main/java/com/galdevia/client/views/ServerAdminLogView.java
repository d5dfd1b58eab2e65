/*
 * Shows the server log in a read-only text area inside a panel whose children are placed by
 * absolute position. When a data object is activated, the view keeps its server connection and
 * runs the GetLog task. The Refresh log button runs the same task again through actionPerformed.
 * The TEXT field of the reply replaces the area's content, and the caret then returns to the
 * start.
 */
package com.galdevia.client.views;

import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

/**
 * Listens to its own resize events and to the refresh button.
 */
public class ServerAdminLogView extends View implements ComponentListener, ActionListener
{
    private static final long serialVersionUID = 1L;

    ////////////////////
    // STATIC MEMBERS //
    ////////////////////
    public static final String VIEW_NAME = "ServerAdminLogView";
    public static final int VIEW_WIDTH = 700;
    public static final int ROW = 20;

    private final static String ACTION_REFRESH = "refresh";
    
    //////////////
    // GUI DATA //
    //////////////
    private JPanel pnlMain;
    /**
     * Read-only area holding the last log text that was fetched successfully.
     */
    private JTextArea logLabel;

    // GUI support
    protected Rescaler rescaler = new Rescaler();

    ///////////////////////
    // COMMUNICATION
    ///////////////////////
    private ServerConnection connection;

    public ServerAdminLogView(String title)
    {
        super(title, VIEW_NAME);
        
        // Set view icon
        setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_LOG));
        
        initialize();
        
        setEnabled(false);
        
        // Registers the view with itself so componentResized rescales the log area and the button.
        addComponentListener((ComponentListener) this);
    }

    private void initialize()
    {
        int y = 5;

        // A null layout means children appear only where their setBounds calls place them.
        pnlMain = new JPanel(null);
        pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        // Headline text
        JLabel[] lblLabel = GuiUtil.newBigLabel(5, y, ServerAdminLogView.VIEW_WIDTH, "Server Log", pnlMain);
        rescaler.addComponent(lblLabel[0], true, false, false, false);
        y += 30;
        
        // Log Text
        logLabel = new JTextArea();
        logLabel.setEditable(false);
        // The scroll pane, not the text area, is given bounds and registered with the rescaler, so
        // a long log scrolls inside it.
        JScrollPane logBar = new JScrollPane(logLabel);
		logBar.setBounds(5, y, ServerAdminLogView.VIEW_WIDTH, 250);
		rescaler.addComponent(logBar, true, true, false, false);
		pnlMain.add(logBar);
		y += 30;
		
		// Refresh
		JButton refreshButton = new JButton("Refresh log");
		// Placed at a fixed y of 300, below the 250-pixel log area that starts at y 35 and ends at
		// y 285.
		refreshButton.setBounds(5, 300, 100, 20);
		refreshButton.setActionCommand(ACTION_REFRESH);
		refreshButton.addActionListener(this);
		refreshButton.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_REFRESH));
		rescaler.addComponent(refreshButton, false, false, false, true);
		pnlMain.add(refreshButton);
		
		Dimension preferredSize = new Dimension(ServerAdminLogView.VIEW_WIDTH, y);
        pnlMain.setPreferredSize(preferredSize);
        
        JScrollPane scrollPane = new JScrollPane(pnlMain);        
        this.setLayout(new BorderLayout());
		this.add(scrollPane);  
    }

    /**
     * @see com.galdevia.client.views.View#refresh()
     */
    public void refresh()
    {
    }

    /** 
     * @see com.galdevia.client.views.View#setActive(boolean)
     */
    public void setActive(boolean active)
    {
        super.setActive(active);
    } 

	/* (non-Javadoc)
	 * @see com.galdevia.client.views.View#setEditable(boolean)
	 */
	public void setEditable(boolean editable)
	{
	}
	
    //////////////
    // COMPONENT LISTENER
    //////////////
    /** @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)*/    
    public void componentHidden(ComponentEvent event)
    {
    }

    /** @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent) */
    public void componentMoved(ComponentEvent event)
    {
    }

    /** @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)*/
    public void componentShown(ComponentEvent event)
    {
    }

    /** @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent) */
    public void componentResized(ComponentEvent event)
    {
        rescaler.rescaleComponents(getSize());
        repaint();
    }
	
	/** 
     * @see com.galdevia.client.views.View#setActiveDataObject(com.galdevia.client.dataController.DataObject) 
     */
    public void setActiveDataObject(DataObject dataObject)
    {
    	// Stores the connection that getLog and later refreshes use, then loads the log at once.
    	this.connection = dataObject.getConnectionManager().getConection();
    	
    	updateLog();
    }
    
    /**
     * When getLog returns null, the area keeps its previous text; either way the caret moves to
     * position 0, so the view shows the top of the log.
     */
    private void updateLog()
    {
    	String log = getLog();
		
		if (log != null)
		{
			logLabel.setText(log);
		}
    	
    	logLabel.setCaretPosition(0);
    }
    
	private String getLog()
	{
		// Builds one TASK statement for GetLog on ServerManager, with no where fields or object
		// fields.
		MapleExecution execution = this.connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("GetLog");
		statement.setObjectName("ServerManager");
		statement.setWhereFields(null);
		statement.setObjectFields(null);

		boolean result = this.connection.executeStatement(execution);
		// Returning null here tells updateLog to leave the displayed text unchanged.
		if (!result)
		{
			return null;
		}

		String log = null;

		// Only the TEXT field of the first data set is used; a missing result set or data set also
		// yields null.
		MapleResultset resultset = execution.firstResultset();
		if (resultset != null)
		{
			MapleDataset dataset = resultset.getFirstDataset();
			if (dataset != null)
			{
				log = dataset.getDataField(Repository.TEXT).getValue();
			}
		}

		return log;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event)
	{
		String actionCommand = event.getActionCommand();

		// Check if action command was initiated by "refresh" selection
		if (ACTION_REFRESH.equals(actionCommand))
		{
			updateLog();
		}
	}
}
