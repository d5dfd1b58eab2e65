/*
 * Base class for the client's views. It is a JComponent that carries a title, an id and an icon,
 * an active flag, a data-changed flag and a starting width and height, which default to 300 by
 * 300. Subclasses must supply refresh and setEditable. The edit, data and settings hooks do
 * nothing by default, and save and viewWillClose return true.
 */
package com.galdevia.client.views;

import com.galdevia.client.dataController.DataObject;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public abstract class View extends JComponent
   {
   private static final long serialVersionUID = 1L;

   protected String viewTitle;
   protected String viewId;
   protected ImageIcon viewIcon;

   /**
    * Starting size, recorded for callers of getInitialWidth and getInitialHeight; only the
    * four-argument constructor also applies it with setSize.
    */
   private int initialWidth = 300;
   private int initialHeight = 300;

   /**
    * Subclasses that override setActive call super so this flag stays in step.
    */
   private boolean active = false;
   private boolean dataChanged = false;

   public View(String viewTitle, String viewId)
      {
      this.viewTitle = viewTitle;
      this.viewId = viewId;
      }

   public View(String viewTitle, String viewId, int width, int height)
      {
      this.viewTitle = viewTitle;
      this.viewId = viewId;
      initialWidth = width;
      initialHeight = height;
      setSize(width, height);
      }

   public abstract void refresh();

   //--------------------------------------------------------------------
   // Basic View functionality
   //--------------------------------------------------------------------
   public void setActive(boolean active)
      {
      this.active = active;
      }

   public void setActiveDataObject(DataObject dataObject)
      {
      }

   public boolean isActive()
      {
      return active;
      }

   public abstract void setEditable(boolean editable);

   public String getViewTitle()
      {
      return viewTitle;
      }

   public void setViewTitle(String viewTitle)
      {
      this.viewTitle = viewTitle;
      }

   public String getViewId()
      {
      return viewId;
      }

   public void setViewId(String viewId)
      {
      this.viewId = viewId;
      }

   public ImageIcon getViewIcon()
      {
      return viewIcon;
      }

   public void setViewIcon(ImageIcon viewIcon)
      {
      this.viewIcon = viewIcon;
      }

   /**
    * Default answer true; subclasses can override it to answer whether the view may close.
    */
   public boolean viewWillClose()
      {
      return true;
      }

   //--------------------------------------------------------------------
   // Edit Operations
   //--------------------------------------------------------------------
   public void cut()
      {
      }

   public void copy()
      {
      }

   public void paste()
      {
      }

   public void undo()
      {
      }

   public void redo()
      {
      }

   /**
    * Returns true because the base view holds nothing to save.
    */
   public boolean save()
      {
      return true;
      }

   public boolean isDataChanged()
      {
      return dataChanged;
      }

   public void setDataChanged(boolean changed)
      {
      dataChanged = changed;
      }

   //--------------------------------------------------------------------
   // Data operations
   //--------------------------------------------------------------------
   public void requestNew()
      {
      }

   public void requestDelete()
      {
      }

   public void requestEdit()
      {
      }

   public void setSettingsToBeSaved()
      {
      }

   /**
    * Only records the values; unlike the four-argument constructor, it does not resize the
    * component.
    */
   public void setInitialSize(int width, int height)
      {
      initialWidth = width;
      initialHeight = height;
      }

   public int getInitialWidth()
      {
      return initialWidth;
      }

   public int getInitialHeight()
      {
      return initialHeight;
      }
   }
