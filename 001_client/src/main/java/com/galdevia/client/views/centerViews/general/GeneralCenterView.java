/*
 * Center view that holds one child at a time in the center of a BorderLayout: a first page, a wait
 * page, a general page for the active data object, or a view supplied by the object's node item.
 * Each switch calls removeAll, adds the chosen component, then revalidates and repaints. The
 * general page is rebuilt for each new object: a header with icon, name, type, change time and
 * modifier, then one button per visible action of the object's node item. Button clicks come back
 * to actionPerformed, which passes them on to that node item.
 */
package com.galdevia.client.views.centerViews.general;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.clientRights.ClientRights;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.guiComponents.MWFlatButton;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.ActionItem;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.systemTree.nodeItems.NodeItem;
import com.galdevia.client.views.View;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

/**
 *
 *
 * General center view. Shows the general information and the actions of the
 * selected data object, or the view of the selected node.
 *
 *
 */
public class GeneralCenterView extends CenterView implements ActionListener
{
	private static final long serialVersionUID = 1L;

	public final static String VIEW_NAME = "GeneralCenterView";

	public final static int VIEW_WIDHT = 650;

	private static final String ACTION_WELCOME = "welcome";

	private static final String ACTION_GS = "gs";

	private static final String ACTION_INSTRUCTIONS = "inst";

	private static final int ROW = 20;

	private JScrollPane spnFirstPage; // PANEL DISPLAYING GETTING STARTED

	private BGPanel pnlFirstPage;

	private JScrollPane spnGeneral = null;

	private BGPanel pnlGeneral; // PANEL DISPLAYING GENERAL DATA

	private BGPanel pnlWaitPage;

	private JLabel lblWaitText;

	private JLabel lblIcon;

	private JLabel lblDataObjectName;

	private JLabel lblDataType;

	private JLabel lblLastModified;

	private JLabel lblBy;

	/**
	 * Set in the constructor to a file URL for the help folder under the working directory; stays
	 * empty when the canonical path cannot be read.
	 */
	private String helpFilePath = "";

	/**
	 * Constructor.
	 *
	 * @param title
	 *            The title of the view
	 */
	public GeneralCenterView(String title)
	{
		super(title, VIEW_NAME);

		setSuportedDataTypes(Repository.DATA_TYPE_ID_GROUP, Repository.DATA_TYPE_ID_PROJECT, Repository.DATA_TYPE_ID_DOMAIN, Repository.DATA_TYPE_ID_LANGUAGE, Repository.DATA_TYPE_ID_SERVER, Repository.DATA_TYPE_ID_FONT, Repository.DATA_TYPE_ID_CUSTOM, Repository.DATA_TYPE_ID_TRANSLATION_EXPORT);
		setParentSupportEnabled(true);

		setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_FUNCTION));
		// All three panels are built before anything is shown; the first page is the initial
		// content.
		createGeneralPanel();
		createFirstPagePanel();
		createWaitPage();

		setLayout(new BorderLayout());
		add(spnFirstPage, BorderLayout.CENTER);

		File curDir = new File(".");
		try
		{
			helpFilePath = "file:///" + curDir.getCanonicalPath() + "/" + "help/";
			helpFilePath = helpFilePath.replace('\\', '/');

		}
		catch (IOException e)
		{
			ApplicationEngine.printException(VIEW_NAME, e);
		}
	}

	/**
	 * Shows the wait page with the given text in place of the current content.
	 */
	public void activateWaitPage(String text)
	{
		removeAll();
		add(pnlWaitPage, BorderLayout.CENTER);
		lblWaitText.setText(text);
		revalidate();
		repaint();
	}

	/**
	 * Returns to the first page, dropping whatever was shown.
	 */
	public void activateFirstPage()
	{
		removeAll();
		add(spnFirstPage, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	/**
	 * Create the general panel.
	 */
	private void createGeneralPanel()
	{
		// Uses absolute positions on a null layout; y runs down the page: header at 10, the three
		// detail rows at 50, 68 and 86, the Actions bar at 124 and action buttons from 170, 32
		// pixels apart.
		int y = 10;
		pnlGeneral = new BGPanel(null);
		pnlGeneral.setOpaque(false);
		pnlGeneral.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// ADD BIG ICON BAR
		JLabel lblBigBar = new JLabel();
		lblBigBar.setBounds(10, y, 600, 40);
		lblBigBar.setIcon(ResourceManager.getResource(ResourceManager.RES_BG_BAR_IMAGE));
		pnlGeneral.add(lblBigBar);

		lblIcon = new JLabel();
		lblIcon.setBounds(15, y + 4, 32, 32);
		pnlGeneral.add(lblIcon);
		// Z-order 0 moves the icon, and below the name, in front of the bar image added before
		// them so they paint on top of it.
		pnlGeneral.setComponentZOrder(lblIcon, 0);

		lblDataObjectName = new JLabel("");
		lblDataObjectName.setBounds(40, y, 300, 40);
		lblDataObjectName.setOpaque(false);
		lblDataObjectName.setFont(ApplLook.BIG_FONT);
		pnlGeneral.add(lblDataObjectName);
		pnlGeneral.setComponentZOrder(lblDataObjectName, 0);

		y += 40;

		lblDataType = createSmallTextLabel(10, y, 80, 22, "Object Type:", pnlGeneral);

		y += 18;
		lblLastModified = createSmallTextLabel(10, y, 80, 22, "Last changed:", pnlGeneral);

		y += 18;
		lblBy = createSmallTextLabel(10, y, 80, 22, "Changed by:", pnlGeneral);

		y += 18;

		y += 20;
		createBigLabel(10, y, 600, 22, "Actions", pnlGeneral);

		// A new scroll pane is made on each call, so callers must read spnGeneral only after this
		// method returns.
		spnGeneral = new JScrollPane(pnlGeneral);

		y = 170;
		// With no active object, or no node item for its type, the panel keeps only the header and
		// no preferred size is set.
		DataObject dataObject = getActiveDataObject();
		if (dataObject == null)
		{
			return;
		}

		NodeItem nodeItem = NodeManager.getNodeItem(dataObject.getDataTypeId());
		if (nodeItem == null)
			return;
		java.util.List<ActionItem> actionItems = nodeItem.getActionItemsList(dataObject);

		// CREATE NODE ACTIONS BUTTONS
		for (int i = 0; i < actionItems.size(); i++)
		{
			ActionItem actionItem = actionItems.get(i);

			// Access rights are applied before visibility and enabled state are read, so both
			// checks reflect the object's rights.
			actionItem.setAccessRights(dataObject.getAccessRights());

			// Hidden actions are skipped without advancing y, so they leave no gap.
			if (!actionItem.isVisible())
			{
				continue;
			}

			// CREATE FLAT BUTTON
			MWFlatButton flatButton = new MWFlatButton(actionItem.getImageIcon());
			flatButton.setBounds(10, y, 300, 32);
			flatButton.addActionListener(this);
			flatButton.setActionCommand(actionItem.getActionCommand());
			pnlGeneral.add(flatButton);

			JLabel lblLabel = new JLabel(actionItem.getActionName());
			lblLabel.setBounds(50, y, 300, 32);
			lblLabel.setOpaque(false);
			lblLabel.setFont(ApplLook.MEDIUM_FONT);

			flatButton.setAssociatedLabel(lblLabel);
			pnlGeneral.add(lblLabel);

			// Disabled actions stay listed, with the button disabled and the label greyed.
			if (!actionItem.isEnabled())
			{
				flatButton.setEnabled(false);
				lblLabel.setForeground(ApplLook.COLOR_GRAY);
			}

			y += 32;
		}

		// CALCULATE THE PREFERED SIZE
		Dimension preferredSize = new Dimension(VIEW_WIDHT, y);
		pnlGeneral.setPreferredSize(preferredSize);

	}

	/**
	 * Adds a caption label at (x, y) and an empty value label 5 pixels right of it, returning the
	 * value label for the caller to fill later; with x 10 and width 80 the value starts at 95.
	 */
	private JLabel createSmallTextLabel(int x, int y, int width, int height, String text, JPanel parentPanel)
	{
		JLabel lblLabel = new JLabel(text);
		lblLabel.setBounds(x, y, width, height);
		lblLabel.setOpaque(false);
		parentPanel.add(lblLabel);

		JLabel lblText = new JLabel("");
		lblText.setBounds(x + width + 5, y, 1000, height);
		lblText.setOpaque(false);
		parentPanel.add(lblText);

		return lblText;
	}

	/**
	 * Places a small bar image with a title 5 pixels in from its left edge, moved to the front so
	 * it paints over the bar.
	 */
	private void createBigLabel(int x, int y, int width, int height, String text, JPanel parentPanel)
	{
		JLabel lblBar = new JLabel();
		lblBar.setBounds(x, y, width, height);
		lblBar.setIcon(ResourceManager.getResource(ResourceManager.RES_BG_BAR_IMAGE_SMALL));
		parentPanel.add(lblBar);

		JLabel lblText = new JLabel(text);
		lblText.setBounds(x + 5, y, width, height);
		lblText.setOpaque(false);
		lblText.setFont(ApplLook.BIG_LABEL_FONT);
		parentPanel.add(lblText);
		parentPanel.setComponentZOrder(lblText, 0);
	}

	/**
	 * Create the wait panel.
	 */
	private void createWaitPage()
	{
		pnlWaitPage = new BGPanel(null);
		pnlWaitPage.setOpaque(false);
		pnlWaitPage.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		lblWaitText = new JLabel();
		lblWaitText.setText("Please wait...");
		lblWaitText.setBounds(15, 15, 500, 40);
		lblWaitText.setFont(ApplLook.BIG_FONT);
		lblWaitText.setOpaque(false);
		pnlWaitPage.add(lblWaitText);

	}

	/**
	 * Create the first page panel.
	 */
	private void createFirstPagePanel()
	{
		// Fixed layout: logo at the top, welcome button at y 140, and a final y of 260 used as the
		// preferred height, giving a page of 650 by 260.
		int y = 10;
		int x = 20;
		pnlFirstPage = new BGPanel(null);
		pnlFirstPage.setOpaque(false);
		pnlFirstPage.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		JLabel lblLogo = new JLabel();
		lblLogo.setBounds(10, y, 520, 100);
		lblLogo.setIcon(ResourceManager.getResource(ResourceManager.RES_LOGO_BIG_IMAGE));
		pnlFirstPage.add(lblLogo);

		y += 130;

		MWFlatButton btnWelcome = new MWFlatButton(ResourceManager.getResource(ResourceManager.RES_ICON_EARTH_BIG));
		btnWelcome.setBounds(x, y, 300, 64);
		btnWelcome.addActionListener(this);
		btnWelcome.setActionCommand(ACTION_WELCOME);
		pnlFirstPage.add(btnWelcome);
		JLabel lblWelcome = new JLabel("Welcome to GaldeVia");
		lblWelcome.setBounds(x + 70, y, 400, 60);
		lblWelcome.setBackground(Color.WHITE);
		lblWelcome.setFont(ApplLook.HUGE_FONT);
		btnWelcome.setAssociatedLabel(lblWelcome);
		pnlFirstPage.add(lblWelcome);
		y += 60;

		y += 60;

		pnlFirstPage.setBounds(0, 0, 400, 400);

		// CALCULATE THE PREFERED SIZE
		Dimension preferredSize = new Dimension(VIEW_WIDHT, y);
		pnlFirstPage.setPreferredSize(preferredSize);

		spnFirstPage = new JScrollPane(pnlFirstPage);
	}

	public void refresh()
	{
		if (!isActive())
		{
			return;
		}
	}

	/**
	 * The superclass is updated first because updateGeneralInformation reads getActiveDataObject.
	 * Null shows the first page. Types outside the listed node types, except the fixed data id,
	 * show the general page if the General Page right is enabled, otherwise the first page. Listed
	 * types and that id show the node item's own view, or the first page when none is made.
	 */
	@Override
	public void setActiveDataObject(DataObject dataObject)
	{
		super.setActiveDataObject(dataObject);

		removeAll();

		if (dataObject == null)
		{
			add(spnFirstPage, BorderLayout.CENTER);
		}
		else
		{

			byte dataTypeId = dataObject.getDataTypeId();
			if ((dataTypeId != NodeManager.NODE_TYPE_ADMINISTRATION) && (dataTypeId != NodeManager.NODE_TYPE_SYSTEM_LANGUAGES) && (dataTypeId != NodeManager.NODE_TYPE_STATISTICS) && (dataTypeId != NodeManager.NODE_TYPE_LICENCES) && (dataTypeId != NodeManager.NODE_TYPE_SERVERS) && (dataTypeId != NodeManager.NODE_TYPE_SERVER_HOST) && (dataTypeId != NodeManager.NODE_TYPE_SERVER_BACKUP) && (dataTypeId != NodeManager.NODE_TYPE_SERVER_USER_SESSIONS) && (dataTypeId != NodeManager.NODE_TYPE_SERVER_LOG) && (dataTypeId != NodeManager.NODE_TYPE_CLIENT_RIGHTS) && !"00000000-0000-0000-0000-000000000001".equals(dataObject.getDataId()))
			{
				// UPDATE THE GENERAL PROPERTIES PANEL
				if (ClientRights.isRightEnabled("General Page"))
				{
					// Must run before the add because it replaces spnGeneral with a new scroll
					// pane.
					updateGeneralInformation();
					add(spnGeneral, BorderLayout.CENTER);
				}
				else
				{
					add(spnFirstPage, BorderLayout.CENTER);
				}
			}
			else
			{
				View view = null;
				NodeItem nodeItem = NodeManager.getNodeItem(dataObject.getDataTypeId());
				if (nodeItem != null)
				{
					view = nodeItem.createView();

					if (view != null)
					{
						// The view is added to this panel before it receives the data object.
						add(view, BorderLayout.CENTER);
						view.setActiveDataObject(dataObject);
					}
				}

				if (view == null)
				{
					add(spnFirstPage, BorderLayout.CENTER);
				}
			}
		}

		// RE VALIDATE
		revalidate();
		repaint();
	}

	private void updateGeneralInformation()
	{
		// Only reached with a non-null active object; an object without an id leaves the previous
		// general panel unchanged.
		if (getActiveDataObject().getDataId() == null)
		{
			return;
		}

		// Rebuilding gives fresh labels and action buttons for the current object; the label
		// fields set below are the ones just created.
		createGeneralPanel();

		// ICON AND NAME
		lblDataObjectName.setText(getActiveDataObject().getDataName());
		lblIcon.setIcon(NodeManager.getNodeItem(getActiveDataObject().getDataTypeId()).getImageIcon(null));

		byte dataTypeId = getActiveDataObject().getDataTypeId();
		// The type id indexes the name table only when it is below the table's length; otherwise a
		// fixed placeholder is shown.
		if (Repository.DATA_TYPE_NAMES.length > dataTypeId)
		{
			lblDataType.setText("<html><i>" + Repository.DATA_TYPE_NAMES[dataTypeId] + "</i></html>");
		}
		else
		{
			lblDataType.setText("<UNSPECIFIED NAME>");
		}

		// LAST MODIFIED TIME
		TimeZone clientTimeZone = ApplicationEngine.getClientTimeZone();
		TimeZone serverTimeZone = getActiveDataObject().getConnectionManager().getServerTimeZone();
		String localDateTime = StringUtility.getLocalTime(getActiveDataObject().getLastModified(), serverTimeZone, clientTimeZone);
		lblLastModified.setText("<html><i>" + localDateTime + "</i></html>");

		// LAST MODIFIED BY
		String userId = getActiveDataObject().getModifiedBy();
		// One fixed id shows as System Administrator, ids of objects the DataController manages
		// show that object's name, and any other id shows as a deleted user.
		if (userId.equals("ADADADAD-ADAD-ADAD-ADAD-ADADADADADAD"))
		{
			lblBy.setText("<html><i>System Administrator</i></html>");
		}
		else if (DataController.isDataObjectManaged(userId))
		{
			DataObject userDataObject = DataController.getDataObject(userId);
			lblBy.setText("<html><i>" + userDataObject.getDataName() + "</i></html>");
		}
		else
		{
			lblBy.setText("<html><i>[Deleted User]</i></html>");
		}
	}

	public void setEditable(boolean editable)
	{
	}

	public void actionPerformed(ActionEvent e)
	{
		// The three first-page commands are ignored here; others go to the node item for the
		// active object's type, and nothing happens without an active object or node item.
		String command = e.getActionCommand();

		if (command.equals(ACTION_WELCOME) || command.equals(ACTION_GS) || command.equals(ACTION_INSTRUCTIONS))
		{
			// FIRST PAGE ACTIONS ARE NOT HANDLED HERE
		}
		else
		{
			// PERFORM ACTION BASED ON THE TYPE OF DATA
			if (getActiveDataObject() == null)
			{
				return;
			}
			NodeItem nodeItem = NodeManager.getNodeItem(getActiveDataObject().getDataTypeId());
			if (nodeItem == null)
				return;
			nodeItem.actionPerformed(e);
		}
	}

}
