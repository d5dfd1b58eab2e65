/*
 * Builds a Swing admin view for the server's backup settings: a headline panel with Save and
 * Backup-now buttons above a two-tab pane, one tab for the schedule form and one for e-mail
 * notification. When a data object is activated, the view keeps that object's server connection,
 * runs the GetBackupSchedule task and copies the eight returned strings into the form controls.
 * Save reads the controls back, packs the chosen weekdays into a bitmask and sends everything to
 * the ScheduleBackupServer task. Backup now asks for confirmation and then runs the BackupServer
 * task. Both server replies are shown to the user in a message box.
 */
package com.galdevia.client.views;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientDesktop;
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
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;

/**
 * Acts as its own action listener for the two buttons and as its own component listener, so that
 * resizing the view drives the rescaler.
 */
public class ServerAdminBackupView extends View implements ComponentListener, ActionListener
{
    private static final long serialVersionUID = 1L;

    ////////////////////
    // STATIC MEMBERS //
    ////////////////////
    public static final String VIEW_NAME = "ServerAdminBackupView";
    public static final int VIEW_WIDTH = 700;
    /**
     * Height in pixels of one form row; every layout method steps its y position by multiples of
     * this value.
     */
    public static final int ROW = 20;

    /**
     * Action commands set on the two buttons; actionPerformed matches them to choose which server
     * task to run.
     */
    private final static String ACTION_SET_BACKUP_SCHEDULE = "set_schedule";
    private final static String ACTION_BACKUP_NOW = "backup_now";

    /**
     * Index i names the day whose checkbox sets bit i of the schedule mask, so Sunday is bit 0 and
     * Saturday is bit 6.
     */
    private static final String[] weekdays = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
	/**
	 * The selected index in this list, not its text, is what is sent to the server and read back
	 * from it as the frequency.
	 */
	private static final String[] FREQUENCY = { "Once a Day", "Every Hour", "Every Second Hour", "Every Forth Hour", "Every Eight Hour", "Every Twelfth Hour" };
	
    //////////////
    // GUI DATA //
    //////////////
    
    // Backup Tab
    private JPanel pnlMain;
    private JPanel pnlBackupSchedule;
    protected JTabbedPane tabbedPane;
    /**
     * One checkbox per entry of weekdays, in the same order; getScheduleDays and setSchedule both
     * rely on this index-to-bit pairing.
     */
    private JCheckBox[] scheduledDays = new JCheckBox[7];
    /**
     * Created in createBackupSchedulePanel and null before that, so setSchedule and scheduleBackup
     * can only run after the constructor has finished.
     */
    private JSpinner hours = null;
    private JSpinner minutes = null;
	private JComboBox cboFrequency;
    
	private JTextField txtBackupName;
	private JTextField txtBackupDir;
	
	// E-Mail Notification Tab
	private JPanel pnlEMailNotifiction;
	private JTextField txtNotifyEmail;
	private JCheckBox cbxNotifyOnlyOnFailure;
	
    // GUI support
    protected Rescaler rescaler = new Rescaler();

    ///////////////////////
    // COMMUNICATION
    ///////////////////////
    private ServerConnection connection;

    public ServerAdminBackupView(String title)
    {
        super(title, VIEW_NAME);
        
        // Set view icon
        setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_BACKUP));
        
        // Order matters: initialize creates pnlMain, createTabbedPane adds the tab pane to it, and
        // the two panel builders then add their tabs to that pane.
        initialize();
        
        setEnabled(false);
        
        // Initialize backup tab
        createTabbedPane();
        
        // Init backup job panel
        createBackupSchedulePanel();
        
        // Init e-mail notification panel
        createEmailNotificationPanel();
        
        // Registers the view with itself, so every resize reaches componentResized and the
        // rescaler.
        addComponentListener((ComponentListener) this);
    }

    private void initialize()
    {
        // y tracks the next free vertical position inside the null-layout panel.
        int y = 5;

        // A null layout means each child is placed only by its setBounds call, in absolute pixels.
        pnlMain = new JPanel(null);
        pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        // Headline text
        JLabel[] lblLabel = GuiUtil.newBigLabel(5, y, ServerAdminBackupView.VIEW_WIDTH, "Server Backup", pnlMain);
        rescaler.addComponent(lblLabel[0], true, false, false, false);
        y += 30;
        
        JButton btnSchedule = new JButton();
        // Both buttons sit to the right of the 550-pixel-wide tab pane, which runs from x 5 to x
        // 555, and they share its top edge at y 30.
        btnSchedule.setBounds(565, 30, 140, ServerAdminBackupView.ROW);
        btnSchedule.setText("Save");
        btnSchedule.setActionCommand(ACTION_SET_BACKUP_SCHEDULE);
        btnSchedule.addActionListener(this);
        btnSchedule.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
        pnlMain.add(btnSchedule);
        y += ServerAdminBackupView.ROW;
        
        JButton btnBackup = new JButton();
        btnBackup.setBounds(565, 52, 140, ServerAdminBackupView.ROW);
        btnBackup.setText("Backup now...");
        btnBackup.setActionCommand(ACTION_BACKUP_NOW);
        btnBackup.addActionListener(this);
        pnlMain.add(btnBackup);

        // Preferred height is 5 + 30 + 20 = 55 here; createTabbedPane raises it to fit the tabs.
        Dimension preferredSize = new Dimension(ServerAdminBackupView.VIEW_WIDTH, y);
        pnlMain.setPreferredSize(preferredSize);
        
        // The scroll pane shows scroll bars once the view becomes smaller than pnlMain's preferred
        // size.
        JScrollPane scrollPane = new JScrollPane(pnlMain);        
        this.setLayout(new BorderLayout());
		this.add(scrollPane);       
    }
    
    private void createTabbedPane()
	{		
		tabbedPane = new JTabbedPane();
		tabbedPane.setPreferredSize(new Dimension(250, 250));
		// pnlMain has no layout manager, so the preferred size above is ignored and these bounds
		// alone decide where the tabs appear.
		tabbedPane.setBounds(5, 30, 550, 330);
		pnlMain.add(tabbedPane);
		// Raises the main panel's preferred height to the bottom edge of the tabs, 30 + 330 = 360,
		// so the scroll pane can scroll far enough to show them.
		pnlMain.setPreferredSize(new Dimension(ServerAdminBackupView.VIEW_WIDTH, tabbedPane.getY() + tabbedPane.getHeight()));
	}
    
	private void createBackupSchedulePanel()
    {
		int y = 5;
		
    	pnlBackupSchedule = new JPanel(null);
    	
    	// Border
		pnlBackupSchedule.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		// Backup Hours
		JLabel hourLabel = new JLabel("Start Hour");
		hourLabel.setBounds(5, y, 80, ServerAdminBackupView.ROW);
		pnlBackupSchedule.add(hourLabel);
		// The spinner models bound what a user can send: hours 0 to 23 and minutes 0 to 59, both
		// starting at 0.
		hours = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
		hours.setBounds(5, y+ServerAdminBackupView.ROW, 50, ServerAdminBackupView.ROW);
		pnlBackupSchedule.add(hours);
		
		JLabel minuteLabel = new JLabel("Start Minute");
		minuteLabel.setBounds(65, y, 80, ServerAdminBackupView.ROW);
		pnlBackupSchedule.add(minuteLabel);
		minutes = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
		minutes.setBounds(65, y+ServerAdminBackupView.ROW, 50, ServerAdminBackupView.ROW);
		pnlBackupSchedule.add(minutes);
		
		// Frequency label
		JLabel lblFrequency = new JLabel("Frequency");
		lblFrequency.setBounds(135, y, 80, ServerAdminBackupView.ROW);
		pnlBackupSchedule.add(lblFrequency);
		
		// Frequency combo box
		cboFrequency = new JComboBox(FREQUENCY);
		cboFrequency.setBounds(135, y + ServerAdminBackupView.ROW, 140, ServerAdminBackupView.ROW);
		pnlBackupSchedule.add(cboFrequency);
		
		// Skips the label row, the control row and one spare row, so y goes from 5 to 65 before
		// the day checkboxes start.
		y += (3 * ServerAdminBackupView.ROW);			
				
		// Schedule days
		for (int i = 0; i < 7; i++)
		{
			scheduledDays[i] = new JCheckBox(weekdays[i]);
			// Days stack one row apart, so Sunday sits at y 65 and Saturday at 65 + 6 * 20 = 185.
			scheduledDays[i].setBounds(5, y, 100, ServerAdminBackupView.ROW);
			pnlBackupSchedule.add(scheduledDays[i]);
			y += ServerAdminBackupView.ROW;
		}
		
		// After the loop y is 205; the extra 10 pixels separate the day list from the text fields
		// below.
		y += 10;
		
		// Backup directory
		txtBackupDir = GuiUtil.newLabeledTextField(5, y, 400, 400, "Backup Directory (on server):", "", pnlBackupSchedule, true, GuiUtil.txVERTICAL);
		// Each labelled text field is given two rows of vertical space before the next one.
		y += 2 * ServerAdminBackupView.ROW;
		
		// Backup name
		txtBackupName = GuiUtil.newLabeledTextField(5, y, 400, 400, "<html><b>Backup Name:</b> (Valid variables = [YY][YYYY][MM][DD][hh][mm][ss])", "", pnlBackupSchedule, true, GuiUtil.txVERTICAL, "", false);
		y += 2 * ServerAdminBackupView.ROW;
		
		// E-mail address
		txtNotifyEmail = GuiUtil.newLabeledTextField(5, y, 400, 400, "E-mail address:", "", pnlBackupSchedule, true, GuiUtil.txVERTICAL);
		y += 2 * ServerAdminBackupView.ROW;
		
		// The settings panel becomes the first tab, so it is the one shown when the view opens.
		tabbedPane.addTab("Settings", pnlBackupSchedule);
    }
    
    private void createEmailNotificationPanel() 
    {
    	int y = 5;
    	
    	pnlEMailNotifiction = new JPanel(null);
    	
    	// Border
		pnlEMailNotifiction.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				
		// The tab pane has no layout manager of its own to respect this size; the children below
		// are placed by absolute bounds.
		pnlEMailNotifiction.setPreferredSize(new Dimension(250, 230));
		
		// E-mail address
		txtNotifyEmail = GuiUtil.newLabeledTextField(5, y, 400, 400, "E-mail address:", "", pnlEMailNotifiction, true, GuiUtil.txVERTICAL);
		y += 2 * ServerAdminBackupView.ROW;
		
		// Notification settings
		cbxNotifyOnlyOnFailure = new JCheckBox("Notify only if backup fails", true);
		cbxNotifyOnlyOnFailure.setBounds(5, y, 300, ServerAdminBackupView.ROW);
		pnlEMailNotifiction.add(cbxNotifyOnlyOnFailure);
		y += 2 * ServerAdminBackupView.ROW;
		
		JLabel lblInformation = new JLabel("<html>By default, e-mail notifications will only be sent out if a backup fail.<br>Check the check-box above to also get notification e-mails whenever a backup finish successfully.</html>");
		lblInformation.setBounds(5, y, 400, 3 * ServerAdminBackupView.ROW);
		pnlEMailNotifiction.add(lblInformation);
				
		tabbedPane.addTab("E-mail Notification", pnlEMailNotifiction);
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

    /** 
     * @see com.galdevia.client.views.View#setActiveDataObject(com.galdevia.client.dataController.DataObject) 
     */
    public void setActiveDataObject(DataObject dataObject)
    {
    	// Keeps the connection for the later button actions, then fetches the schedule right away
    	// so the form shows the server's current settings; if the fetch fails, the defaults from
    	// getBackupSchedule reset the form.
    	this.connection = dataObject.getConnectionManager().getConection();
    	
    	String[] schedule = getBackupSchedule();
    	setSchedule(schedule);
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
        // Lets the rescaler adjust its registered components to the new view size, then repaints.
        rescaler.rescaleComponents(getSize());
        repaint();
    }
	
	/**
	 * Packs the seven day checkboxes into an int with bit i set when day i is checked; for
	 * example, Monday and Friday give (1 << 1) | (1 << 5) = 34, and no checked days give 0.
	 */
	private int getScheduleDays()
	{
		int days = 0;
		
		for (int i = 0; i < 7; i++)
		{
			if (scheduledDays[i].isSelected())
			{
				days |= (1 << i);
			}			
		}
		
		return days;
	}
	
	/**
	 * Expects the eight-element array from getBackupSchedule: days mask, hour, minute, backup
	 * name, directory, frequency index, e-mail, notify-only-on-failure flag. Each day checkbox is
	 * selected exactly when its bit is set.
	 */
	private void setSchedule(String[] schedule)
	{
		for (int i = 0; i < 7; i++)
		{
			int days = StringUtility.stringToInteger(schedule[0]);
			
			// Tests bit i of the mask: with 34, only Monday (bit 1) and Friday (bit 5) end up
			// checked, and every other box is cleared.
			scheduledDays[i].setSelected((days & (1 << i)) > 0);
		}
		
		// Hour and minute arrive as strings and are parsed to ints before they are given to the
		// spinners.
		int h = StringUtility.stringToInteger(schedule[1]);
		int m = StringUtility.stringToInteger(schedule[2]);
		
		hours.setValue(h);
		minutes.setValue(m);
		
		txtBackupName.setText(schedule[3]);
		txtBackupDir.setText(schedule[4]);
		
		int frequency = StringUtility.stringToInteger(schedule[5]);
		// The stored frequency is a list index; for example, 0 selects Once a Day.
		cboFrequency.setSelectedIndex(frequency);
		
		txtNotifyEmail.setText(schedule[6]);
		cbxNotifyOnlyOnFailure.setSelected(StringUtility.stringToBoolean(schedule[7]));
	}
	
	/**
	 * Asks the user to confirm, then runs the BackupServer task on ServerManager with no fields
	 * and returns the server's TEXT reply; a fixed message is returned instead when the user
	 * declines or the call fails.
	 */
	private String doBackup()
	{
		int retVal = ApplicationEngine.getDesktop().showYesNoDialog("Start Backup", "Are you sure you want to start a backup now?", ApplicationEngine.getDesktop());
		// 1 = "No" answer
		if (retVal == ClientDesktop.OPTION_NO)
		{
			return "Backup has not been started!";
		}
		
		// Each server call builds a fresh execution holding one TASK statement, and the task name
		// picks the operation on ServerManager.
		MapleExecution execution = this.connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("BackupServer");
		statement.setObjectName("ServerManager");
		statement.setWhereFields(null);
		statement.setObjectFields(null);

		// A false result means the statement did not run, so no result set is read.
		boolean result = this.connection.executeStatement(execution);
		if (!result)
		{
			return "Failed to connect to server!";
		}

		String status = null;

		// The reply is taken from the first data set of the first result set; if either one is
		// missing, status stays null.
		MapleResultset resultset = execution.firstResultset();
		if (resultset != null)
		{
			MapleDataset dataset = resultset.getFirstDataset();
			if (dataset != null)
			{
				status = dataset.getDataField(Repository.TEXT).getValue();
			}
		}

		return status;
	}
	
	/**
	 * Runs GetBackupSchedule and returns eight strings in the order setSchedule expects. The
	 * defaults come back unchanged when the call fails or no data set is returned, so the form
	 * then shows zero for days, hour, minute and frequency, and blank text.
	 */
	private String[] getBackupSchedule()
	{
		String[] schedule = { "0", "0", "0", "", "", "0", "", "" };
		
		MapleExecution execution = this.connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("GetBackupSchedule");
		statement.setObjectName("ServerManager");
		statement.setWhereFields(null);
		statement.setObjectFields(null);

		boolean result = this.connection.executeStatement(execution);
		if (!result)
		{
			return schedule;
		}
		
		MapleResultset resultset = execution.firstResultset();
		if (resultset != null)
		{
			MapleDataset dataset = resultset.getFirstDataset();
			if (dataset != null)
			{
				// Each slot is read from the data field named after the repository key that
				// scheduleBackup sends in the same position.
				schedule[0] = dataset.getDataField(Repository.BACKUP_SCHEDULE_DAYS_ID.getName()).getValue();
				schedule[1] = dataset.getDataField(Repository.BACKUP_SCHEDULE_HOURS_ID.getName()).getValue();
				schedule[2] = dataset.getDataField(Repository.BACKUP_SCHEDULE_MINUTES_ID.getName()).getValue();
				schedule[3] = dataset.getDataField(Repository.BACKUP_SCHEDULE_FILENAME.getName()).getValue();
				schedule[4] = dataset.getDataField(Repository.BACKUP_SCHEDULE_DIRECTORY.getName()).getValue();
				schedule[5] = dataset.getDataField(Repository.BACKUP_SCHEDULE_FREQUENCY.getName()).getValue();
				schedule[6] = dataset.getDataField(Repository.BACKUP_SCHEDULE_NOTIFY_EMAIL.getName()).getValue();
				schedule[7] = dataset.getDataField(Repository.BACKUP_SCHEDULE_NOTIFY_ONLY_ON_FAILURE.getName()).getValue();
			}
		}

		return schedule;
	}
	
	/**
	 * Sends the whole form as where fields of a ScheduleBackupServer task and returns the server's
	 * TEXT reply, or a fixed message when the call fails.
	 */
	private String scheduleBackup()
	{
		MapleExecution execution = this.connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("ScheduleBackupServer");
		statement.setObjectName("ServerManager");
		
		// Numbers are sent as decimal strings: the day mask (for example 34), the spinner values
		// and the frequency index.
		statement.createWhereField(Repository.BACKUP_SCHEDULE_DAYS_ID, ((Integer)getScheduleDays()).toString());
		statement.createWhereField(Repository.BACKUP_SCHEDULE_HOURS_ID, ((Integer)hours.getValue()).toString());
		statement.createWhereField(Repository.BACKUP_SCHEDULE_MINUTES_ID, ((Integer)minutes.getValue()).toString());
		statement.createWhereField(Repository.BACKUP_SCHEDULE_FILENAME, txtBackupName.getText());
		statement.createWhereField(Repository.BACKUP_SCHEDULE_DIRECTORY, txtBackupDir.getText());
		statement.createWhereField(Repository.BACKUP_SCHEDULE_FREQUENCY, ((Integer)cboFrequency.getSelectedIndex()).toString());
		statement.createWhereField(Repository.BACKUP_SCHEDULE_NOTIFY_EMAIL, txtNotifyEmail.getText());
		// Boolean.toString sends the flag as the text true or false.
		statement.createWhereField(Repository.BACKUP_SCHEDULE_NOTIFY_ONLY_ON_FAILURE, ((Boolean)cbxNotifyOnlyOnFailure.isSelected()).toString());
		
		statement.setObjectFields(null);

		boolean result = this.connection.executeStatement(execution);
		if (!result)
		{
			return "Failed to connect to server!";
		}

		String status = null;

		MapleResultset resultset = execution.firstResultset();
		if (resultset != null)
		{
			MapleDataset dataset = resultset.getFirstDataset();
			if (dataset != null)
			{
				status = dataset.getDataField(Repository.TEXT).getValue();
			}
		}
		
		return status;	
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Each button blocks on its server call before showing the reply in a message box;
		// commands other than these two are ignored.
		String actionCommand = e.getActionCommand();
	
		if (actionCommand.equals(ACTION_SET_BACKUP_SCHEDULE))
	    {
			String result = scheduleBackup();
			ApplicationEngine.getDesktop().outputMessageBox("Information", result);
	    }
	    else if (actionCommand.equals(ACTION_BACKUP_NOW))
	    {
	    	String result = doBackup();
			ApplicationEngine.getDesktop().outputMessageBox("Information", result);
	    }
	}
}
