/*
 * A drop-down text field whose popup list is narrowed to the items that start with what the user
 * types, ignoring case. Each key press in the editor or list restarts a 100 ms timer, and
 * filtering runs only when that timer fires. When the timer fires, actionPerformed calls
 * filterList, which rebuilds the list model and then shows or hides the popup. In editable mode
 * the filter is the editor text. In non-editable mode, typed characters build up in
 * nonEditableFilterText and the text jumps to the first match. The current selection is the editor
 * text itself, so the getters look up items by their toString value.
 */
package com.galdevia.client.guiComponents;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;

public class FilteredComboBox extends PopupDropDown implements KeyListener
{
	private static final long serialVersionUID = 1L;
	
	private static final String ACTION_REFRESH_LIST = "refreslist";
	
	private Object[] items;
	
	private Timer refreshTimer=null;
	private static final int REFRESH_TIMER_DELAY=100;
	
	private JList lstList = null;
	private JScrollPane spnList = null;
	
	private String nonEditableFilterText = "";
	
	private String actionCommand;
	
	/**
	 * items stays null when null is passed. initialize must run before setPopupComponent because
	 * it creates spnList. The first item's text is shown at start.
	 */
	public FilteredComboBox(Object[] items, boolean isEditableTextField)
	{
		super("", null, isEditableTextField);
		
		if (items != null)
		{
			this.items = items;
		}
		initialize();
		
		super.setPopupComponent(spnList);
		
		if (items != null && items.length > 0)
		{
			super.setText(items[0].toString());
		}
	}
	
	private void initialize()
	{
		createListComponent();
		populateList();
		
		// The timer's action command routes it to actionPerformed's refresh branch. Coalescing
		// merges queued timer events into one.
		refreshTimer = new Timer(REFRESH_TIMER_DELAY, this);
		refreshTimer.setCoalesce(true);
		refreshTimer.setActionCommand(ACTION_REFRESH_LIST);
		
		super.getEditorComponent().addKeyListener(this);
		// Focus traversal keys are disabled so that Tab reaches keyPressed, which hides the popup
		// and then moves focus itself.
		super.getEditorComponent().setFocusTraversalKeysEnabled(false);
	}
	
	private void createListComponent()
	{
		lstList = new JList();
		lstList.setModel(new DefaultListModel());
		lstList.addMouseListener(this);
		lstList.addKeyListener(this);
		
		lstList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lstList.setFocusTraversalKeysEnabled(false);
		
		spnList = new JScrollPane(lstList);
		spnList.setPreferredSize(new Dimension(250,200));
	}
	
	/**
	 * Matching is a case-insensitive prefix test. Example: filter "ab" gives the regex
	 * "^\Qab\E.*", which matches "Abc" but not "cab". Pattern.quote makes characters such as "."
	 * or "(" in the typed text literal. An empty filter restores the full list.
	 */
	private void filterList()
	{
		if (items==null)
		{
			return;
		}
		
		DefaultListModel listModel = (DefaultListModel)lstList.getModel();
		listModel.removeAllElements();
		
		String filterText="";
		if(super.isEditable)
		{
			filterText = super.getText().toLowerCase();
		}
		else
		{
			filterText = nonEditableFilterText.toLowerCase();
		}
		
		if (!filterText.equals(""))
		{
			boolean firstItemSelected=false;
			
			for (int i = 0; i < items.length; i++)
			{
				String itemValue = items[i].toString().toLowerCase();
				
				if(itemValue.matches("^"+Pattern.quote(filterText)+".*"))
				{
					listModel.addElement(items[i]);
					
					if (!firstItemSelected)
					{
						// This runs only for the first match, so index 0 is selected once and
						// later matches are appended after it.
						lstList.setSelectedIndex(0);
						firstItemSelected = true;
					}
				}
			}
		}
		else
		{
			populateList();
		}
		
		// In non-editable mode the text is set to the first match. If nothing matches, the typed
		// filter is dropped and the text falls back to the first item of the full list.
		if (!super.isEditable)
		{
			if (listModel.getSize()>0)
			{
				String value = listModel.getElementAt(0).toString();
				super.setText(value);
			}
			else
			{
				nonEditableFilterText="";
				populateList();
				
				if (listModel.getSize()>0)
				{
					String value = listModel.getElementAt(0).toString();
					super.setText(value);
				}
			}
		}
	}
	
	private void populateList()
	{
		DefaultListModel listModel = (DefaultListModel)lstList.getModel();
		listModel.removeAllElements();
		if (items == null)
		{
			return;
		}
		for (int i = 0; i < items.length; i++)
		{
			listModel.addElement(items[i]);
		}
	}
	
	public int getItemCount()
	{
		return items.length;
	}
	
	public Object getItemAt(int index)
	{
		return items[index];
	}
	
	/**
	 * The text changes only if item equals one of the items; otherwise nothing happens.
	 */
	public void setSelectedItem(Object item)
	{
		for (int i = 0; i < items.length; i++)
		{
			if (items[i].equals(item))
			{
				super.setText(item.toString());
				return;
			}
		}
	}
	
	/**
	 * Indexes refer to items, so the list model must hold the full list, as it does after
	 * populateList. If several items have the same text, the last of them stays selected.
	 */
	protected void selectTextInList()
	{
		String text = super.getText();
		
		for (int i = 0; i < items.length; i++)
		{
			if(items[i].toString().equals(text.toString()))
			{
				lstList.setSelectedIndex(i);
				lstList.ensureIndexIsVisible(i);
			}
		}
	}
	
	/**
	 * Returns the first item whose toString equals the editor text, or null if none does.
	 */
	public Object getSelectedItem()
	{
		String text = super.getText();
		
		for (int i = 0; i < items.length; i++)
		{
			if(items[i].toString().equals(text.toString()))
			{
				return items[i];
			}
		}
		
		return null;
	}
	
	public void setActionCommand(String actionCommand)
	{
		this.actionCommand = actionCommand;
	}
	
	public void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
    }
	
	public void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
    }
	
	/**
	 * listenerList stores (class, listener) pairs, so the loop steps by 2 from the last pair to
	 * the first. One event is built lazily and shared by all listeners. Its command falls back to
	 * this.actionCommand when the incoming event has none.
	 */
	protected void fireActionPerformed(ActionEvent event)
	{
		Object[] listeners = listenerList.getListenerList();
        ActionEvent e = null;
        
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
			 if (listeners[i] == ActionListener.class)
             {
				 if (e == null)
                 {
					 String actionCommand = event.getActionCommand();
                	 
				 if (actionCommand == null)
                 {
						actionCommand = this.actionCommand;
                 }
                 e = new ActionEvent(this,
                                       ActionEvent.ACTION_PERFORMED,
                                       actionCommand,
                                       event.getWhen(),
                                       event.getModifiers());
         }
         ((ActionListener)listeners[i+1]).actionPerformed(e);
        }
    }
	}
	
	public int getSelectedIndex()
	{
		String text = super.getText();
		
		for (int i = 0; i < items.length; i++)
		{
			if(items[i].toString().equals(text.toString()))
			{
				return i;
			}
		}
		
		return -1;
	}
	
	public JList getListComponent()
	{
		return lstList;
	}

	/**
	 * Only clicks on the list count. The clicked value becomes the text, the popup closes, and an
	 * event with time and modifiers 0 is fired.
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (null != e.getComponent())
		{
			if (e.getComponent() == lstList)
			{
				Object selectedItem = lstList.getSelectedValue(); 
				if (selectedItem != null)
				{
					super.setText(selectedItem.toString());
					isMouseInDropDownButton=false;
					popup.setVisible(false);
					
					ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, this.actionCommand, 0,0);
					fireActionPerformed(event);
				}
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		if (e==null)
		{
			return;
		}
		
		Object component = e.getSource();
		int keyCode = e.getKeyCode();
		
		
		// Keys from the list return before the timer is restarted, so moving through the list with
		// arrow keys does not refilter it. Only Enter and Tab commit the selected value.
		if (component instanceof JList)
		{
			if (keyCode==KeyEvent.VK_ENTER)
			{
				Object value = lstList.getSelectedValue(); 
				if (value != null)
				{
					setSelectedItem(value);
				}
				
				popup.setVisible(false);
				refreshTimer.stop();
				return;
			}
			else if (keyCode == KeyEvent.VK_TAB )
			{
				e.consume();
				
				popup.setVisible(false);
				refreshTimer.stop();
				
				Object value = lstList.getSelectedValue(); 
				if (value != null)
				{
					setSelectedItem(value);
				}
				
				if (e.isShiftDown())
				{
					getEditorComponent().transferFocusBackward();
				}
				else
				{
					getEditorComponent().transferFocus();
				}
			}
			return;
		}
		else
		{
			if (keyCode == KeyEvent.VK_TAB )
			{
				e.consume();
				
				popup.setVisible(false);
				refreshTimer.stop();
				
				if (e.isShiftDown())
				{
					getEditorComponent().transferFocusBackward();
				}
				else
				{
					getEditorComponent().transferFocus();
				}
				return;
			}
			else if (keyCode == KeyEvent.VK_ESCAPE || keyCode == KeyEvent.VK_ENTER)
			{
				popup.setVisible(false);
				refreshTimer.stop();
				return;
			}
			else if (keyCode == KeyEvent.VK_DOWN && popup.isVisible())
			{
				refreshTimer.stop();
				lstList.requestFocus();
				
				if (popup.isVisible() && lstList.getModel().getSize() > 1 && lstList.getSelectedIndex() == 0)
				{
					lstList.setSelectedIndex(1);
				}
				
				e.consume();
				return;
			}
		}
		
		// Action keys such as arrows or F-keys reset the filter and hide the popup. A printable
		// character is appended, so typing "b" then "e" filters by "be". Enter, backspace, DEL
		// (127) and undefined characters reset the filter.
		if (!super.isEditable)
		{
			char keyChar = e.getKeyChar();
			
			if (e.isActionKey())
			{
				popup.setVisible(false);
				nonEditableFilterText="";
			}
			else if (keyChar!=KeyEvent.CHAR_UNDEFINED && keyChar!='\n' && keyChar!='\b' && keyChar!=127 )
			{
				nonEditableFilterText+=keyChar;
			}
			else
			{
				nonEditableFilterText="";
			}
		}
		
		// Restarting pushes the firing time back, so fast typing leads to a single refresh.
		if (refreshTimer.isRunning())
		{
			refreshTimer.restart();
		}
		else
		{
			refreshTimer.start();
		}
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		
		if (command.equals(ACTION_REFRESH_LIST))
		{
			refreshTimer.stop();
			
			filterList();
			
			DefaultListModel listModel = (DefaultListModel)lstList.getModel();
			
			// The popup is shown only when there are matches and the text is not empty; otherwise
			// it is hidden.
			if (listModel.getSize() != 0 && !super.getText().equals(""))
			{
				if (!popup.isVisible())
				{
					isPopupVisible = true;
					showPopup();
				}
			}
			else
			{
				popup.setVisible(false);
			}
			super.requestFocus();
		}
		else if ("clicked".equals(command))
		{
			// The full list is restored and the entry for the current text is selected before the
			// superclass handles the event.
			populateList();
			selectTextInList();
			
			super.actionPerformed(e);
			super.requestFocus();
		}
	}
}
