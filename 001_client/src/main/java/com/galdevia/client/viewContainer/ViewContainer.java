/*
 * Hosts View panels as tabs of one JTabbedPane and keeps a views list whose positions match the
 * tab positions, so a case-insensitive id lookup in the list gives the tab index to change. The
 * container listens for tab selection changes and marks the selected view active and all others
 * inactive, except while removeAllViews has set isRemoving.
 */
package com.galdevia.client.viewContainer;

import com.galdevia.client.views.View;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ViewContainer extends JComponent implements ChangeListener
{
	
	private static final long serialVersionUID = 1L;
    /**
     * These values match the SwingConstants TOP, LEFT, BOTTOM and RIGHT that
     * JTabbedPane.setTabPlacement accepts.
     */
    public static final int TOP_TABS=1;
    public static final int BOTTOM_TABS=3;
    public static final int LEFT_TABS=2;
    public static final int RIGHT_TABS=4;

	protected JTabbedPane tabViews;
	/**
	 * Must stay in the same order as the tabs in tabViews; views are added and removed at matching
	 * positions.
	 */
	protected List<View> views = new ArrayList<View>();
    /**
     * Set only during removeAllViews, so that stateChanged skips activating views while tabs are
     * torn down.
     */
    protected boolean isRemoving=false;

    public ViewContainer(int tabPlacement)
    {
        initialize(tabPlacement);
    }

    private void initialize(int tabPlacement)
    {
    	tabViews = new JTabbedPane();
    	tabViews.setTabPlacement(tabPlacement);
    	tabViews.addChangeListener(this);

    	setLayout(new BorderLayout());
		add(tabViews);
    }

    public JTabbedPane getTabbedPane()
    {
        return tabViews;
    }
    
    public void addView(View view, boolean closeButton)
    {
        if(closeButton){
            tabViews.addTab(view.getViewTitle(),view);
            TabCloseButton tabCloseButton = new TabCloseButton(this, view.getViewIcon());
            // The new tab is the last one, so its index is the tab count minus one; the close
            // button becomes that tab's header.
            tabViews.setTabComponentAt(tabViews.getTabCount() - 1, tabCloseButton);
        } else {
            tabViews.addTab(view.getViewTitle(),view.getViewIcon(),view);
        }
    	views.add(view);
    }
    
    public void setViewIcon(String viewId, Icon icon)
    {
    	int index = getViewIndex(viewId);
    	if(index >= 0)
    	{
    		tabViews.setIconAt(index,icon);
    	}
		tabViews.repaint();
    }

    public void setViewTitle(String viewId, String title) 
    {
    	int index = getViewIndex(viewId);
    	if(index >= 0)
    	{
    		tabViews.setTitleAt(index,title);
    	}
		tabViews.repaint();
    }

    public void setView(View view, int index)
    {
    	// Indexes past the last tab are ignored; for example, with 3 tabs, index 3 returns here.
    	if(tabViews.getTabCount()<index+1)
    		return;

    	// The old view is deactivated before the swap and the new one activated after, with the
    	// list set at the same index.
    	View previousView = (View) tabViews.getComponentAt(index);
    	previousView.setActive(false);

    	tabViews.setComponentAt(index, view);
    	views.set(index, view);
    	tabViews.setTitleAt(index, view.getViewTitle());
    	tabViews.setIconAt(index, view.getViewIcon());

    	view.setActive(true);
    }
    
    public View getView(String viewId)
    {
    	View view = null;
    	for(int i=0;i<views.size();i++)
    	{
    		// Matching ignores case, and the loop does not stop, so with duplicate ids the last
    		// match is returned.
    		if(views.get(i).getViewId().equalsIgnoreCase(viewId))
    		{
    			view = views.get(i);
    		}
    	}
    	return view;
    }

    public int getViewIndex(String viewId)
    {
    	for(int i=0;i<views.size();i++)
    	{
    		if(views.get(i).getViewId().equalsIgnoreCase(viewId))
    		{
    			return i;
    		}
    	}
    	return -1;
    }

    public void setViewEnabled(String viewId, boolean enabled)
    {
    	int index = getViewIndex(viewId);
    	if(index != -1)
    	{
    		tabViews.setEnabledAt(index,enabled);
    		views.get(index).setEnabled(enabled);
    	}
    }

    public boolean isViewEnabled(String viewId)
    {
    	int index = getViewIndex(viewId);
    	if(index != -1)
    	{
    		return tabViews.isEnabledAt(index);
    	}
    	// An id with no view counts as enabled.
    	return true;
    }

    public void setViewActive(String viewName)
    {
    	for(int i=0;i<views.size();i++)
    	{
    		if(views.get(i).getViewId().equalsIgnoreCase(viewName))
    		{
    			tabViews.setSelectedIndex(i);
    		}
    	}
    }
    
    public List<View> getViews()
    {
    	return views;
    }

    public void removeView(String viewName)
    {
    	try
    	{
            int indexToRemove = -1;
            for(int i=0;i<views.size();i++)
            {
                if(views.get(i).getViewId().equalsIgnoreCase(viewName))
                {
                	indexToRemove = i;
                	break;
                }
            }
            if(indexToRemove != -1)
            {
            	removeView(indexToRemove);
            }
    	} catch(Exception e) {}
    }
    
    public void removeView(int index)
    {
    	try
    	{
            // The view may refuse to close; only on true are the list entry and then the tab
            // removed, keeping both matched.
            if(views.get(index).viewWillClose())
            {
            	views.remove(index);
            	tabViews.remove(index);
            }
    	} catch(Exception e) {}
    }
    
    public void removeAllViews()
    {
        isRemoving = true;
        
    	try
    	{
    		int numViews = views.size();
	    	// Removing index 0 once per view empties the tab pane, since the remaining tabs shift
	    	// down after each removal.
	    	for(int i=0; i<numViews; i++)
	    	{
	    	    tabViews.remove(0);
	    	}
	    	views.clear();
    	} catch(Exception e) {}

    	isRemoving = false;
    }
    
    public void refreshAllActiveViews()
    {
    	for(int i=0;i<views.size();i++)
    	{
            tabViews.setIconAt(i, views.get(i).getViewIcon());
    		if(views.get(i).isActive())
    		{
	    		views.get(i).refresh();
	    		views.get(i).repaint();
    		}
    	}
    }

    public View getActiveView()
    {
    	View view = null;
    	for(int i=0;i<views.size();i++)
    	{
    		if(views.get(i).isActive())
    		{
    			view = views.get(i);
    			break;
    		}
    	}
    	return view;
    }

    public void setSelectedViewActive()
    {
    	// With no tab selected the index is -1, so every view becomes inactive; with index 2 of
    	// four views, only the third is active.
    	int index = tabViews.getSelectedIndex();
    	
    	for(int i=0;i<views.size();i++)
	    {
    		if(i == index)
    		{
    			views.get(i).setActive(true);
    		}
    		else
    		{
    			views.get(i).setActive(false);
    		}
	    }
    }

	@Override
	public void stateChanged(ChangeEvent e) 
	{
        if(!isRemoving)
        {
            setSelectedViewActive();
        }
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Each view is enabled or disabled both as a tab and as a component through
		// setViewEnabled.
		for(int i=0;i<views.size();i++)
	    {
    		setViewEnabled(views.get(i).getViewId(),enabled);
	    }
	}
}
