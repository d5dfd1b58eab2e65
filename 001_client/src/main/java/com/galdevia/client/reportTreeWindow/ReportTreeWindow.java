package com.galdevia.client.reportTreeWindow;

import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.TreeCellRenderer;

/**
 * The ReportTreeWindow displays an XML report in the form of a tree.
 *
 */
public class ReportTreeWindow
		extends JDialog
		implements ActionListener,
				   ComponentListener

{
	private static final long serialVersionUID = 1L;

	// These constants define the size of the window
	private int WINDOW_WIDTH; 
	private int WINDOW_HEIGHT; 

    // These constant defines actions 
    private static final String ACTION_OK = "ok";
	
    private JPanel pnlMain;
    private JPanel pnlBottom;

    // Dialog buttons
    private JButton btnOk = null;

    private ReportTreeView reportTreeView; 
    
    // Needed in order to automatically rescale components upon window resize
	protected Rescaler rescaler = new Rescaler();

	public ReportTreeWindow( 
			Window parent, 
			String title,
			int width,
			int height,
			InputStream is,
			ReportTreeObjectCreator objectCreator,
			TreeCellRenderer cellRenderer )
	{
		// Application modal, so other windows of the application take no input until the dialog is
		// disposed.
		super( parent, title, Dialog.ModalityType.APPLICATION_MODAL );
		this.setLocationRelativeTo(parent);

		this.WINDOW_WIDTH = width;
		this.WINDOW_HEIGHT = height;
		
		// The view is created with the full window size. createMainPanel then sets smaller bounds
		// on it.
		reportTreeView = new ReportTreeView( is, width, height, objectCreator );
		// With a null renderer, the view keeps its default renderer.
		if ( cellRenderer!=null )
		{
			reportTreeView.setTreeCellRenderer( cellRenderer );
		}
		
        this.addComponentListener( this );
        
		Initialize();
	}

	/*
	 * Initializes the data and places all components.
	 */
	private void Initialize()
	{						
    	this.setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
    	this.setResizable( true );
    	  	
    	createMainPanel();
        createBottomPanel();
        
		this.getContentPane().add( pnlMain, BorderLayout.CENTER );
		this.getContentPane().add( pnlBottom, BorderLayout.SOUTH );
	}

	
	private void createBottomPanel()
	{
        this.pnlBottom = new JPanel( null );
        pnlBottom.setBorder( BorderFactory.createEtchedBorder( EtchedBorder.LOWERED ) );
        // Only the height of 30 matters. BorderLayout.SOUTH stretches the panel to the window
        // width.
        pnlBottom.setPreferredSize( new Dimension(100, 30 ) );

        btnOk = new javax.swing.JButton();
    	// The button is placed from the right edge of the initial width. For example, a width of
    	// 400 gives x = 290. It is not registered with the rescaler, so it keeps this position on
    	// resize.
    	btnOk.setBounds( WINDOW_WIDTH - 110, 5, 90, 20 );
    	btnOk.setText( "Ok" );
    	btnOk.setActionCommand( ACTION_OK );
    	btnOk.addActionListener( this );
    	btnOk.setIcon( ResourceManager.getResource( ResourceManager.RES_ICON_OK ) );
    	
    	pnlBottom.add( btnOk );    	
    	
    	// Set the default button for when using the keyboard
    	this.getRootPane().setDefaultButton( btnOk );
	}
	

	private void createMainPanel()
	{
		pnlMain = new JPanel( null );
		pnlMain.setBorder( BorderFactory.createEtchedBorder( EtchedBorder.LOWERED ) );

		// The view is 10 px narrower and 40 px shorter than the window. For example, 400x300 gives
		// 390x260.
		reportTreeView.setBounds( 0, 0, WINDOW_WIDTH - 10, WINDOW_HEIGHT - 40 );
		pnlMain.add( reportTreeView );
		reportTreeView.setVisible( true );

		// Needed in order to automatically rescale components upon window resize
		rescaler.addComponent( reportTreeView, true, true, false, false, false );
	}


	/**
	 *	Rescale
	 */
	public void componentHidden(ComponentEvent e) 
	{
	}
	public void componentMoved(ComponentEvent e) 
	{

	}
	public void componentShown(ComponentEvent e) 
	{				
	}
	public void componentResized(ComponentEvent e) 
	{   	
	    // Rescales the tree view to the new dialog size, then repaints.
	    rescaler.rescaleComponents( getSize() );
	    repaint();
	}

	
	/*
	 * Evaluates which button that was clicked (using the action command)
	 */
	public void actionPerformed(ActionEvent e) 
	{
		String actionCommand = e.getActionCommand();
		
		// OK is the only action. dispose() closes the modal dialog and releases its window
		// resources.
		if( actionCommand.equals( ACTION_OK ) )
		{
			dispose();
		}
	}
}
