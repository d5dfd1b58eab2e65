/*
 * Shows one history entry read-only: a wrapped text area for the entry text and three labels for
 * type, author and time, filled through the four setters. All components sit at absolute bounds in
 * null-layout panels wrapped in a scroll pane. The text panel, its scroll pane and the event panel
 * are registered with the rescaler, and each resize of the view passes its new size to the
 * rescaler. The setEnabled override does nothing, so enable calls never change this view's state.
 */
package com.galdevia.client.views.centerViews.history;

import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.views.View;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

/**
 * This view shows details of a history data object
 */
public class HistoryDetailsView extends View implements ComponentListener
{

	private static final long serialVersionUID = 1L;
	/**
	 * The view name
	 */
	public static final String VIEW_NAME = "HistoryDetailsView";
	public static final int ROW = 20;

	// main panel
	private JPanel pnlMain;
	private JPanel pnlHistoryText;
	private JTextArea txtHistoryText;
	private JScrollPane spnHistoryText;
	
	private JLabel lblType;
	private JLabel lblBy;
	private JLabel lblTime;
	
	/**
	 * We need a resize rescaler for the resize events
	 */
	protected Rescaler rescaler = new Rescaler();

	/**
	 * Creates a new history details view instance
	 * 
	 * @param title the view title
	 */
	public HistoryDetailsView(String title)
	{
		super(title, VIEW_NAME);
		this.setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DETAIL));
		this.initialize();
		// This calls the empty override, so it leaves the view's enabled state as it was.
		setEnabled(false);
		// The view listens to its own component events, so only componentResized reacts, by
		// rescaling the registered components.
		addComponentListener(this);
	}
	
	/**
	 * Creates all the view components
	 */
	private void initialize()
	{
		int x = 0;
		int y = 5;
		int width = 700;
		
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		pnlHistoryText = new JPanel(null);
		pnlHistoryText.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("History Text"), 
				BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		pnlHistoryText.setBounds(x+5, y, 420, 120);
		rescaler.addComponent(pnlHistoryText, true, true, false, false);
		pnlMain.add(pnlHistoryText);
		
		
		txtHistoryText = new JTextArea();
		txtHistoryText.setWrapStyleWord(true);
		txtHistoryText.setLineWrap(true);
		// Disabling makes the text area read-only; the disabled text color and background set how
		// its text looks in that state.
		txtHistoryText.setEnabled(false);
		txtHistoryText.setFont(ApplLook.SMALL_FONT);
		txtHistoryText.setDisabledTextColor(ApplLook.FG_COLOR_TEXT);
		txtHistoryText.setBackground(ApplLook.BG_COLOR_TEXT_DISABLED);
		spnHistoryText = new JScrollPane(txtHistoryText);
		// These bounds are relative to pnlHistoryText: 10, 18, 400 by 95 sits inside the 420 by
		// 120 panel, below its titled border.
		spnHistoryText.setBounds(x+10, y+13, 400, 95);
		rescaler.addComponent(spnHistoryText, true, true, false, false);
		pnlHistoryText.add(spnHistoryText);

		JPanel pnlEventInfo = new JPanel(null);
		pnlEventInfo.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Event Information"), 
				BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		// The history panel spans x 5 to 425, so the event panel starts right after it and its 285
		// width ends the row at 710.
		pnlEventInfo.setBounds(425, y, 285, 120);
		rescaler.addComponent(pnlEventInfo, false, true, true, false);
		pnlMain.add(pnlEventInfo);
		
		JLabel lblTypeLabel;
		JLabel lblByLabel;
		JLabel lblTimeLabel;
		
		// y was 5, so the three rows land at 15, 35 and 55 inside the event panel, with values at
		// x 55 beside 50-pixel captions.
		y += 10;
		lblTypeLabel = new JLabel("Type:");
		lblTypeLabel.setBounds(x+10, y, 50, 20);
		pnlEventInfo.add(lblTypeLabel);
		lblType = new JLabel("");
		lblType.setBounds(x+55, y, 220, 20);
		pnlEventInfo.add(lblType);
		
		y += 20;
		lblByLabel = new JLabel("By:");
		lblByLabel.setBounds(x+10, y, 50, 20);
		pnlEventInfo.add(lblByLabel);
		lblBy = new JLabel("");
		lblBy.setBounds(x+55, y, 220, 20);
		pnlEventInfo.add(lblBy);
		
		y += 20;
		lblTimeLabel = new JLabel("Time:");
		lblTimeLabel.setBounds(x+10, y, 50, 20);
		pnlEventInfo.add(lblTimeLabel);
		lblTime = new JLabel("");
		lblTime.setBounds(x+55, y, 220, 20);
		pnlEventInfo.add(lblTime);
		
		y = 90;// this is hardcoded
		
		// The preferred size is 700 by 90; the scroll pane around pnlMain shows scrollbars when
		// the view is smaller than that.
		Dimension preferredSize = new Dimension(width, y);
		pnlMain.setPreferredSize(preferredSize);
		JScrollPane scrollPane = new JScrollPane(pnlMain);
		this.setLayout(new BorderLayout());
		this.add(scrollPane);
		
	}
	
	/**
	 * Each setter only replaces the shown text and leaves the disabled state of the components as
	 * it is.
	 */
	public void setText(String text){
		txtHistoryText.setText(text);
	}
	
	public void setTypeText(String text){
		lblType.setText(text);
	}
	
	public void setByText(String text){
		lblBy.setText(text);
	}
	
	public void setTimeText(String text){
		lblTime.setText(text);
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{  
		// the enabled state of this view is not changed
	}

	/**
	 * refresh
	 */
	@Override
	public void refresh()
	{ 
	}
	
	@Override
	public void setActive(boolean active)
	{
		super.setActive(active);
	}

	@Override
	public void setEditable(boolean editable)
	{
	}
	
	// methods for the resize and move events
	@Override
	public void componentHidden(ComponentEvent arg0)
	{
	}

	@Override
	public void componentMoved(ComponentEvent arg0)
	{
	}

	@Override
	public void componentShown(ComponentEvent arg0)
	{
	}

	@Override
	public void componentResized(ComponentEvent arg0)
	{
		// The full view size is handed over, so every registered component is rescaled against it;
		// the repaint then draws the new bounds.
		this.rescaler.rescaleComponents(this.getSize());
		this.repaint();
	}
}
