/*
 * Parses an XML report from a stream with JDOM and shows it as a Swing JTree inside a scroll pane.
 * Each element becomes a DefaultMutableTreeNode whose user object comes from the supplied
 * ReportTreeObjectCreator, and child elements are handled recursively in document order. The
 * constructor stores sizes and the creator, builds the tree, then lays it out. Callers may then
 * swap the renderer or attach listeners. Resize events are passed to a Rescaler that resizes the
 * scroll pane.
 */
package com.galdevia.client.reportTreeWindow;

import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.views.View;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The ReportTreeView displays an XMLReport in the form of a tree.
 *
 */
public class ReportTreeView 
				extends View
				implements ComponentListener
{

	private static final long serialVersionUID = 1L;
	public final static String VIEW_NAME = "DataObjectTreeView";

	/** The heigth of one row in the tree. */
	protected static final int ROW = 20;
	
	/** The size of this view. */
	private int VIEW_WIDTH; 
	/**
	 * Both sizes are read only while the components are built. After that, resizing goes through
	 * the rescaler.
	 */
	private int VIEW_HEIGHT;

    /** Main panel. */
	private JPanel pnlMain;    
    /** The tree */
    protected JTree treeDataObjectTree;
    /**
     * Holds the same root as the tree. The root is null when parsing failed.
     */
    protected DefaultTreeModel treeModel;

    private ReportTreeObjectCreator objectCreator; 

    // Needed in order to automatically rescale components upon window resize
    protected Rescaler rescaler = new Rescaler();
    
	/**
	 * Constructor.
	 */
	public ReportTreeView( 
			InputStream is, 
			int width,
			int height,
			ReportTreeObjectCreator objectCreator)
	{
		super("ReportTreeView", "DataObjectTreeView");
		
		VIEW_WIDTH = width;
		VIEW_HEIGHT = height;
		// Must be assigned before createTree runs, because createTreeNodeRecursively calls
		// objectCreator for every element.
		this.objectCreator = objectCreator;
		
		setViewIcon( ResourceManager.getResource( ResourceManager.RES_ICON_FUNCTION ) );
		// createTree must come before initialize, which wraps treeDataObjectTree in the scroll
		// pane. In the other order there would be no tree to place.
		createTree( is );
		
		initialize();
		
		setEnabled(false);
		
		// Makes componentResized receive this view's own resize events.
		this.addComponentListener(this);
	}
	
	
	/**
	 * Replaces the DefaultReportRenderer that createTree installs. Because createTree never leaves
	 * the tree null, this and the listener methods below are always safe to call after
	 * construction.
	 */
	public void setTreeCellRenderer( TreeCellRenderer tcr )
	{
		treeDataObjectTree.setCellRenderer( tcr );
	}
	
	public void addTreeExpansionListener( TreeExpansionListener tel )
	{
		treeDataObjectTree.addTreeExpansionListener(tel);
	}

	public void addTreeSelectionListener( TreeSelectionListener tsl )
	{
		treeDataObjectTree.addTreeSelectionListener(tsl);
	}

	public void addTreeWillExpandListener( TreeWillExpandListener tel )
	{
		treeDataObjectTree.addTreeWillExpandListener(tel);
	}

	/*
	 * Initializes the view and places all components.
	 */
	private void initialize()
	{
		// A null layout means every child needs explicit bounds. For a 400x300 view, the scroll
		// pane below gets 385x270 at (5,5).
		pnlMain = new JPanel( null );
        pnlMain.setBorder( BorderFactory.createEtchedBorder( EtchedBorder.LOWERED ) );
        Dimension preferredSize = new Dimension( VIEW_WIDTH, VIEW_HEIGHT );
        pnlMain.setPreferredSize( preferredSize );

        JScrollPane pane = new JScrollPane( treeDataObjectTree );
        pane.setBounds( 5, 5, VIEW_WIDTH-15, VIEW_HEIGHT-30 );
        pnlMain.add( pane );
		// Registers the pane so componentResized can resize it to match the view.
		rescaler.addComponent( pane, true, true, false, false, false );
        
        // add without a constraint goes to BorderLayout.CENTER, so pnlMain fills the whole view.
        this.setLayout( new BorderLayout() );
        this.add( pnlMain );
	}
	
	private void createTree( InputStream is )
	{
		SAXBuilder builder = new SAXBuilder();
		// Do not resolve external entities or DTDs
		builder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		builder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		builder.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		try 
		{
			// A parse or read failure is printed, and an empty tree is built in its place.
			Document doc = builder.build(is);
		    Element rootElement = doc.getRootElement();
	        DefaultMutableTreeNode root = createTreeNodeRecursively( rootElement );
		    treeModel = new DefaultTreeModel( root );
		    treeDataObjectTree = new JTree( treeModel );
		    treeDataObjectTree.setCellRenderer( new DefaultReportRenderer() );
		    treeDataObjectTree.setBounds( 25, 25, VIEW_WIDTH-15, 10000 );
		}
		catch (JDOMException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		// The tree is still null only if build failed. A DefaultTreeModel with a null root gives a
		// JTree that shows nothing.
		if ( treeDataObjectTree == null )
		{
			treeModel = new DefaultTreeModel( null );
			treeDataObjectTree = new JTree( treeModel );
			treeDataObjectTree.setCellRenderer( new DefaultReportRenderer() );
		}
	}
	
	private DefaultMutableTreeNode createTreeNodeRecursively( Element rootElement )
	{
		// Only the top-level call can get null here, since getChildren yields only Element
		// objects.
		if ( rootElement==null )
			return null;
		
		// The node's label is the toString of whatever the creator returns, as shown by the
		// default rendering.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode( objectCreator.createTreeObject(rootElement));
		
		// Descend into element children, if there are any
		Iterator itr = rootElement.getChildren().iterator();
		// Text content is not turned into nodes; only child elements are. For example,
		// <a><b/><c>x</c></a> gives node a with leaf children b and c, and x reaches only c's
		// creator call.
		while (itr.hasNext())
		{
			Element childElement = (Element)itr.next();
			root.add(createTreeNodeRecursively( childElement ) );
		}		
		
		return root;
	}
	
    /**
     *  We have no active object
     */
    public void setActiveDataObject(DataObject dataObject) 
    {
    }


    /**
     *  Enable the view
     */
    public void setEnabled( boolean enabled )
    {
    }

    public void refresh() 
    {
    }
    
    /**
	 *  Make the view active. The view is hidden when inactive.
	 * @param active
	 */
	public void setActive( boolean active ) 
	{
		super.setActive( active );
	}	
    
    public void setEditable( boolean editable )
    {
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
        // The Rescaler is given the new size before repaint, so the repaint uses the updated
        // bounds.
        rescaler.rescaleComponents( getSize() );
        repaint();
    }

    /**
	 *  Default renderer for tree nodes. 
	 *
	 */
	class DefaultReportRenderer 
		extends DefaultTreeCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public Component getTreeCellRendererComponent( JTree tree, Object value, 
					boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus )
		{
			// The super call sets text, colours and selection state first. Only the icon is then
			// changed, based on whether the node is a leaf.
			super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );
			
			// A node is a leaf when its element had no child elements.
			if ( leaf )
			{
				setIcon( ResourceManager.getResource( ResourceManager.RES_ICON_STRING ) );
			}
			else
			{
				setIcon( ResourceManager.getResource( ResourceManager.RES_ICON_FOLDER_STRING ) );
			}
			
			return this;
		}		
	}
}
