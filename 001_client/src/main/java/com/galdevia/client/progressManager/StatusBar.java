/*
 * A status bar laid out as a fixed-size panel holding an animated globe icon and a text label,
 * with a progress bar on the trailing side. Each public method changes one part only: progress
 * range and value, progress bar visibility, text, or globe visibility.
 */
package com.galdevia.client.progressManager;

import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EtchedBorder;

public class StatusBar extends JComponent
{
	private static final long serialVersionUID = 1L;
	private static final int BAR_HEIGHT = 20;
	
	private static final int TEXT_WIDTH = 500;
	private static final int PROGRESS_BAR_WIDTH = 250;
	
	private JPanel pnlSatusBar;
	private JLabel lblText;
	private JProgressBar pbrProgressBar;
	private JLabel lblGlobeAnim;

	public StatusBar() {
		initialize();
	}
	
	private void initialize() {
		int width = 700;

		setBorder(BorderFactory.createCompoundBorder(
		        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
		        BorderFactory.createEmptyBorder(0, 2, 0, 2)));        
		
		pnlSatusBar = new JPanel(null);

		// The 15x15 globe sits at the left edge and stays hidden until
		// setGlobeAnimationVisible(true). The text label therefore starts at x 18.
		lblGlobeAnim = new JLabel(ResourceManager.getResource(ResourceManager.RES_ICON_GLOBE_ANIM));
		lblGlobeAnim.setBounds(0, 2, 15, 15);
		lblGlobeAnim.setVisible(false);
		pnlSatusBar.add(lblGlobeAnim);

		lblText = GuiUtil.newLabel(18, 0, TEXT_WIDTH, "", pnlSatusBar);

        pbrProgressBar = new JProgressBar(0, 100);
        pbrProgressBar.setBounds(0, 0, PROGRESS_BAR_WIDTH, BAR_HEIGHT);
        pbrProgressBar.setVisible(false);
        // A component can have only one parent, so the later add to the BorderLayout moves the bar
        // out of this panel. Its bounds are then set by the layout.
        pnlSatusBar.add(pbrProgressBar);
        
        // Gives the panel a preferred size of 700 by 20 px, which keeps the status bar at bar
        // height.
        Dimension preferredSize = new Dimension(width, BAR_HEIGHT);
		pnlSatusBar.setPreferredSize(preferredSize);
        
		this.setLayout(new BorderLayout());
		add(pnlSatusBar, BorderLayout.BEFORE_LINE_BEGINS);
		add(pbrProgressBar, BorderLayout.AFTER_LINE_ENDS);
	}
	
	public void updateProgress(Integer value, Integer maxValue) {
		// The maximum is set before the value so that the value is not clamped to an older,
		// smaller maximum. For example, setting max 200 first keeps a value of 150 when the old
		// max was 100.
		pbrProgressBar.setMaximum(maxValue);
		pbrProgressBar.setValue(value);
	}	

	public void setProgressBarVisible(boolean visible) {
		pbrProgressBar.setVisible(visible);
	}	

	public void setText(String text) {
    	lblText.setText(text);
	}
	
	public void setGlobeAnimationVisible(boolean visible) {
		lblGlobeAnim.setVisible(visible);
	}
}
