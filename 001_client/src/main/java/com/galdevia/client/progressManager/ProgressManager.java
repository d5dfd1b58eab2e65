package com.galdevia.client.progressManager;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.utils.GuiUtil;

import java.awt.Dialog;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EtchedBorder;

/**
 * Progress shown in its own modeless dialog, the status bar, or both. The flags stored by
 * showProgress decide which outputs the later calls reach.
 */
public class ProgressManager extends JDialog
{
    private static final long serialVersionUID = 1L;

    private static final int WINDOW_WIDTH = 500;
    private static final int WINDOW_HEIGHT = 180;
    private static final int ROW = 20;

    private JPanel pnlPanel;
    private JLabel lblProgressText = null;
    private JProgressBar pbrProgressBar;
    private JLabel lblProgressInfo = null;
    private JLabel lblFileProgressInfo = null;

    private boolean outputInWindow;
    private boolean outputInStatusBar;
    
    private StatusBar statusBar;

    /**
     * Constructor
     */
    public ProgressManager(StatusBar statusBar) {
        super(ApplicationEngine.getDesktop(), "Progress", Dialog.ModalityType.MODELESS);

        this.statusBar = statusBar;
        
        setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
        setLocationRelativeTo(ApplicationEngine.getDesktop());
        setResizable(false);
        // The window's close button does nothing. Only hideProgress hides the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        initializeDialog();
    }

    /**
     * Initialize the dialog.
     */
    private void initializeDialog() {
        int width = 450;
        int y = 10;

        // Null layout: every child gets explicit bounds, stacked 25 pixels apart.
        pnlPanel = new JPanel(null);
        pnlPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        // Label for text information
        lblProgressText = GuiUtil.newLabel(5, y, width, "", pnlPanel);

        y += 25;
        // ProgressBar
        pbrProgressBar = new JProgressBar(0, 100);
        pbrProgressBar.setBounds(5, y, width, 20);
        pnlPanel.add(pbrProgressBar);
        
        y += 25;
        // Label for progress information ("value of maxValue")
        lblProgressInfo = GuiUtil.newLabel(5, y, width, "", pnlPanel);

        y += 25;
        // Label for actual processed file at the total files
        lblFileProgressInfo = GuiUtil.newLabel(5, y, width, "", pnlPanel);

        y += 40;

        add(pnlPanel);
    }
    
    /**
     * Shows the progress window
     */
    public void showProgress(String text, boolean outputInWindow, boolean outputInStatusBar) {
        this.outputInWindow = outputInWindow;
        this.outputInStatusBar = outputInStatusBar;

        // The flags are stored before returning, so with both outputs off, later setText and
        // updateProgress calls change nothing.
        if (!outputInWindow && !outputInStatusBar) {
            return;
        }
        
        setVisible(outputInWindow);
        setAlwaysOnTop(outputInWindow);
        statusBar.setProgressBarVisible(outputInStatusBar);
        
        // A value and maximum of 0 reset the bar. The status bar then shows the text without a
        // count.
        updateProgress(text, 0, 0);
    }

    /**
     * Hides the progress window
     */
    public void hideProgress() {
    	// The status bar is always cleared, even if showProgress did not use it. The dialog labels
    	// keep their last text.
    	statusBar.setText("");
    	statusBar.updateProgress(0, 0);
    	statusBar.setProgressBarVisible(false);
        setVisible(false);
        setAlwaysOnTop(false);
    }

    /**
     * Updates only the informational progress text
     *
     * @param text      The text
     */
    public void setText(String text) {
        if (outputInWindow) {
            lblProgressText.setText(text);
        }
        if (outputInStatusBar) {
        	statusBar.setText(text);
        }
    }

    /**
     * Updates the progress
     *
     * @param text      The text
     * @param value     The current actual ProgressBar value
     * @param maxValue  The maximum ProgressBar value
     */
    public void updateProgress(String text, Integer value, Integer maxValue) {
        // The maximum is set before the value because the bar clamps the value to the current
        // maximum. With an old maximum of 100, value 150 set first would stick at 100. A null
        // value or maxValue throws on unboxing.
        if (outputInWindow) {
            pbrProgressBar.setMaximum(maxValue);
            pbrProgressBar.setValue(value);
            lblProgressText.setText(text);
            lblProgressInfo.setText(value + " of " + maxValue);
        }
        if (outputInStatusBar) {
        	statusBar.updateProgress(value, maxValue);
        	// 0 of 0 means there is no count yet, so only the text is shown. Otherwise the text
        	// reads, for example, "Saving (3 of 10)".
        	if (value == 0 && maxValue == 0) {
        		statusBar.setText(text);
        	} else {
        		statusBar.setText(text + " (" + value + " of " + maxValue + ")");
        	}
        }
    }

    /**
     * Updates the progress
     *
     * @param text      The text
     * @param value     The current actual ProgressBar value
     * @param maxValue  The maximum ProgressBar value
     * @param currFileIndex The index of the current file
     * @param maxFileIndex  The maximum index of files
     */
    public void updateProgress(String text, Integer value, Integer maxValue, Integer currFileIndex, Integer maxFileIndex) {
        // Same rules as the three-argument version, plus file counts, for example "Saving (3 of
        // 10, file 2 of 5)".
        if (outputInWindow) {
            pbrProgressBar.setMaximum(maxValue);
            pbrProgressBar.setValue(value);
            lblProgressText.setText(text);
            lblProgressInfo.setText(value + " of " + maxValue);
            lblFileProgressInfo.setText("File " + currFileIndex + " of " + maxFileIndex);
        }
        if (outputInStatusBar) {
        	statusBar.updateProgress(value, maxValue);
        	if (value == 0 && maxValue == 0) {
        		statusBar.setText(text);
        	} else {
        		statusBar.setText(text + " (" + value + " of " + maxValue + ", file " + currFileIndex + " of " + maxFileIndex + ")");
        	}
        }
    }
}
