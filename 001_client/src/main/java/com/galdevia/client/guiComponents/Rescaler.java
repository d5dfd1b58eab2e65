package com.galdevia.client.guiComponents;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * This class helps rescaling components within another container.
 * It is intended to be used in conjunction with a standard resize
 * listener.
 * 
 * 
 *  <p>Example:
 *  
 *  Main Container 
 *  
 *  this.addComponentListener(new ComponentAdapter() 
 *	 {  
 *		public void componentResized(ComponentEvent evt) 
 *		{
 *			rescaler.rescaleComponents(this.getSize());
 *		} 
 *	 });
 */
public class Rescaler 
{   
	/**
	 * False until initialize records a reference parent size.
	 */
	private boolean initialized;
    private int width;
    private int height;
    
    private List<RescalerComponent> components = new ArrayList<RescalerComponent>(); 
    
    
    /**
     * Creates a new Rescaler object. Make sure to define the GUI elements that need
     * to be rescaled using {@link #addComponent(JComponent, boolean, boolean, boolean, boolean)}
     * or {@link #addComponent(JComponent, boolean, boolean, boolean, boolean, boolean)} before rescaling.
     */
    public Rescaler()
    {
    	initialized = false;
    }

    /**
     * Adds a component for automatic rescaling.
     *
     * @param _component The component that needs to be rescaled.
     * @param _scaleWidth Wheather this component should be rescaled horizontally.
     * @param _scaleHeight Wheather this component should be rescaled vertically.
     * @param _stickRight Wheather this coponent should be always at the same distance from the right border.
     * @param _stickBottom Wheather this coponent should be always at the same distance from the bottom border.
     */
    public void addComponent(JComponent _component, boolean _scaleWidth, boolean _scaleHeight, boolean _stickRight, boolean _stickBottom)
    {
    	// Defaults to originalRestrictions = true.
    	components.add(new RescalerComponent(_component, _scaleWidth, _scaleHeight, _stickRight, _stickBottom, true)); 
    }
    
    /**
     * Adds a component for automatic rescaling.
     * 
     * @param _component The component that needs to be rescaled.
     * @param _scaleWidth Wheather this component should be rescaled horizontally.
     * @param _scaleHeight Wheather this component should be rescaled vertically.
     * @param _stickRight Wheather this component should be always at the same distance from the right border.
     * @param _stickBottom Wheather this component should be always at the same distance from the bottom border.
     * @param _originalRestrictions Whether this component's size and location should never fall below its original ones. This is useful if you don't want the component to shrink excessively.
     */
    public void addComponent(JComponent _component, boolean _scaleWidth, boolean _scaleHeight, boolean _stickRight, boolean _stickBottom, boolean _originalRestrictions)
    {
    	components.add(new RescalerComponent(_component, _scaleWidth, _scaleHeight, _stickRight, _stickBottom, _originalRestrictions)); 
    }  
    
    /**
     * Initializes the rescaler with the reference size of the parent.
     * 
     * @param _newSize The size of the parent component/frame.
     */
    public void initialize(Dimension _newSize)
   	{
    	 // Sets the reference size that later resizes are measured against, without moving any
    	 // component.
    	 width = _newSize.width;
         height = _newSize.height; 
         initialized = true;
   	}
    
    
    /**
     * Does the actual rescaling. Call this in the componentResized method of your component listener.
     * 
     * @param _newSize The size of the parent component/frame.
     */
    public void rescaleComponents(Dimension _newSize)
    {
    	// On the first call the reference becomes this same size, so the check below returns and
    	// nothing moves.
    	if(!initialized)
    	{
    		initialize(_newSize);
    	}
    	
        Integer parentWidth = _newSize.width;
        Integer parentHeight = _newSize.height;      
        
        if (parentWidth == width && parentHeight == height)
        {
        	return;
        }
        
        // Parent growth from 800x600 to 900x650 passes +100/+50 to every component. Shrinking
        // gives negative values.
        int diffWidth = parentWidth - width;
        int diffHeight = parentHeight - height;
        
        for(int i = 0; i < components.size(); i++)
        {
        	components.get(i).rescale(diffWidth, diffHeight);
        }   
        
        // The new size becomes the reference for the next call.
        width = parentWidth;
        height = parentHeight;
    } 

    
    /**
     * This class holds a JComponent to be used during automatic rescaling.
     * It is not recommended to use this class directly, use methods of the {@link Rescaler} instead.
     */
    protected class RescalerComponent    
    {
    	private boolean originalRestrictions;
    	private int originalWidth;
    	private int originalHeight;
    	private int originalX;
    	private int originalY;
    	private int currWidth;
    	private int currHeight;
    	private int currX;
    	private int currY;
    	private boolean scaleWidth;
    	private boolean scaleHeight;
    	private boolean stickRight;
    	private boolean stickBottom;  
    	private JComponent component;
    	
    	/**
		 * Default constructor. Call methods of the {@link Rescaler} object instead.
		 * 
		 * @param _component The component that needs to be rescaled.
		 * @param _scaleWidth Wheather this component should be rescaled horizontally.
		 * @param _scaleHeight Wheather this component should be rescaled vertically.
		 * @param _stickRight Wheather this coponent should be always at the same distance from the right border.
		 * @param _stickBottom Wheather this coponent should be always at the same distance from the bottom border.
		 * @param _originalRestrictions Whether size and location should never fall below the original ones.
		 */
    	protected RescalerComponent(JComponent _component, boolean _scaleWidth, boolean _scaleHeight, boolean _stickRight, boolean _stickBottom, boolean _originalRestrictions)
    	{
    		component = _component;
    		scaleWidth = _scaleWidth;
    		scaleHeight = _scaleHeight;
    	    stickRight = _stickRight;
    	    stickBottom = _stickBottom; 
    	    originalRestrictions = _originalRestrictions;
    	    // Size and location are captured when the component is added. The component must
    	    // already have its bounds set, or the originals are 0.
    	    currWidth = originalWidth = _component.getWidth();
    		currHeight = originalHeight = _component.getHeight();  
    		Point location = _component.getLocation();
    		currX = originalX = location.x;
    		currY = originalY = location.y;
    	} 
    	
    	/**
    	 * Rescales the current component.
    	 * 
    	 * @param _diffWidth The difference in width to the previous parent size.
    	 * @param _diffHeight The difference in height to the previous parent size.
    	 */
    	protected void rescale(int _diffWidth, int _diffHeight)
        {
        	// stickRight shifts x by the full width change, keeping the gap to the right border
        	// constant. scaleWidth grows the width instead. With both set, the component moves and
        	// grows.
        	if (stickRight)
        		currX += _diffWidth;
            if (stickBottom) 
            	currY += _diffHeight;
            if (scaleWidth) 
            	currWidth += _diffWidth;
            if (scaleHeight) 
            	currHeight += _diffHeight;      

            // The curr values keep accumulating without clamping, so shrinking and then growing
            // back restores the exact layout. For example, original width 100 and a shrink of 30
            // give currWidth 70 but a drawn width of 100; growing by 30 gives 100 again.
            if(originalRestrictions)
            {
            	// With restrictions, a component never gets smaller than its original size and
            	// never moves left of or above its original position.
            	int w = (currWidth < originalWidth) ? originalWidth : currWidth;
            	int h = (currHeight < originalHeight) ? originalHeight : currHeight;
            	int x = (currX < originalX) ? originalX : currX;
            	int y = (currY < originalY) ? originalY : currY;		
            	
            	component.setLocation(x, y);
            	component.setSize(w, h);
            }
            else
            {
            	component.setLocation(currX, currY);
            	component.setSize(currWidth, currHeight);
            }
        }    		 		    		
    }
}
