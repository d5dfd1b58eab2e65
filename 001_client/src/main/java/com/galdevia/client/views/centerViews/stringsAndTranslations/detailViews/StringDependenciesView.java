/*
 * Draws the dependency diagram of the selected string in a scrollable DependenciesComponentPanel.
 * A side panel holds a refresh button and a Show All check box, which switches the panel between
 * SHOW_ALL and SHOW_DEPS. Selection changes, activation and the refresh button all pass through
 * updateView, which ignores null and non-string objects and remembers the last string it drew.
 * Activation and the button read the current selection from ApplicationEngine. The check box
 * redraws the remembered string directly. Selections reported while the view is inactive are
 * dropped.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.views.View;
import com.galdevia.client.views.centerViews.stringsAndTranslations.stringDependenciesComponents.DependenciesComponentPanel;
import com.galdevia.server.common.Repository;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This View displays all elements that have a dependency relation to the project's string. 
 */
public class StringDependenciesView extends View implements ActionListener, ChangeListener
{

	private static final long serialVersionUID = 1L;

	/**
	 * The name of this View.
	 */
	public static final String VIEW_NAME = "StringDependenciesView";
	/**
	 * The row height used for the layout.
	 */
	public static final int ROW = 20;

	public static final int VIEW_WIDTH = 700;
	/**
	 * Passed to the base View and used as the preferred height of both the diagram panel and the
	 * settings panel.
	 */
	public static final int VIEW_HEIGHT = 400;

	/**
	 * Matched against the event's action command in actionPerformed.
	 */
	private static final String ACTION_REFRESH = "Refresh";

	// The displayed DependencyScheme of the active project and the string
	private DependenciesComponentPanel pnlMain;
	/**
	 * Its state chooses the display mode on every redraw.
	 */
	private JCheckBox cbxDisplayChoice;

	// The currently selected String in the tree table
	private DataObject selectedObject;

	/**
	 * Constructs a StringDependenciesView.
	 * 
	 * @param title
	 *            The title of the View.
	 */
	public StringDependenciesView(String title)
	{
		super(title, VIEW_NAME, VIEW_WIDTH, VIEW_HEIGHT);
		setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DEPENDENCIES));
		initialize();
	}

	/**
	 * Initializes the View.
	 */
	private void initialize()
	{
		// Main panel with Scheme
		pnlMain = new DependenciesComponentPanel();
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// The diagram panel prefers 550 pixels of width and the settings panel 130, both
		// VIEW_HEIGHT tall.
		Dimension preferredSize = new Dimension(550, VIEW_HEIGHT);
		pnlMain.setPreferredSize(preferredSize);
		JScrollPane scrollPane = new JScrollPane(pnlMain);
		this.setLayout(new BorderLayout());
		this.add(scrollPane);

		// Settings panel
		JPanel pnlSettings = new JPanel(null);
		preferredSize = new Dimension(130, VIEW_HEIGHT);
		pnlSettings.setPreferredSize(preferredSize);
		JButton btnRefresh = new JButton("Refresh");
		btnRefresh.setActionCommand(ACTION_REFRESH);
		btnRefresh.addActionListener(this);
		btnRefresh.setBounds(10, 10, 110, ROW);
		btnRefresh.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_REFRESH));

		pnlSettings.add(btnRefresh);

		cbxDisplayChoice = new JCheckBox("Show All");
		// 4 * ROW / 2 places the check box at y 40, one 10-pixel gap below the button, which spans
		// y 10 to 30.
		cbxDisplayChoice.setBounds(10, 4 * ROW / 2, 110, ROW);
		// A ChangeListener on a button fires for any model change, such as rollover and press as
		// well as selection, so stateChanged can redraw several times per click.
		cbxDisplayChoice.addChangeListener(this);
		pnlSettings.add(cbxDisplayChoice);

		this.add(pnlSettings, BorderLayout.EAST);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setActiveDataObject(DataObject dataObject)
	{
		// Inactive views skip the update; setActive reloads the current selection when the view is
		// shown.
		if (!this.isActive())
		{
			return;
		}

		updateView(dataObject);
	}

	/**
	 * Paints the DependenciesComponent.
	 * 
	 * @param dataObject
	 *            The string object to display.
	 */
	private void updateView(DataObject dataObject)
	{
		// Null and non-string objects return here, leaving the previous diagram and selectedObject
		// unchanged.
		if (dataObject == null)
		{
			return;
		}

		// Only data type 6 is displayed
		if (dataObject.getDataTypeId() != Repository.DATA_TYPE_ID_STRING)
		{
			return;
		}

		// A checked box shows everything; an unchecked box shows only dependencies.
		int viewMode = (cbxDisplayChoice.isSelected()) ? DependenciesComponentPanel.SHOW_ALL : DependenciesComponentPanel.SHOW_DEPS;
		pnlMain.updateComponent(dataObject, viewMode);
		// Remembered only after the panel has been updated, so stateChanged redraws the last
		// string that was actually shown.
		selectedObject = dataObject;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void refresh()
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setActive(boolean active)
	{
		// The base class records the active state before the view redraws.
		super.setActive(active);

		if (active)
		{
			// Reads the global selection rather than a stored one, because setActiveDataObject
			// drops selections made while inactive.
			DataObject selectedDataObject = ApplicationEngine.getSelelectedDataObject();
			updateView(selectedDataObject);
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
	public void actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
		// Refresh redraws from the current global selection, not from selectedObject.
		if (actionCommand.equals(ACTION_REFRESH))
		{
			updateView(ApplicationEngine.getSelelectedDataObject());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		int viewMode = (cbxDisplayChoice.isSelected()) ? DependenciesComponentPanel.SHOW_ALL : DependenciesComponentPanel.SHOW_DEPS;
		// Redraws the last string accepted by updateView in the newly chosen mode, without
		// updateView's checks.
		pnlMain.updateComponent(selectedObject, viewMode);
	}
}
