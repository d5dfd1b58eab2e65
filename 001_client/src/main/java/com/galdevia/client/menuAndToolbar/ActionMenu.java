/*
 * Builds a menu-bar JMenu and a JPopupMenu that can offer the same actions side by side. Items and
 * submenus are created through addMenuItem and createSubMenu, which build the two Swing copies
 * together. Each ActionMenuItem, including those added inside nested submenus, is recorded in one
 * shared list. setAccessRights walks that list so each item enables or disables both copies from
 * its required-right code, and enabling, hiding and styling likewise act on both copies at once.
 */
package com.galdevia.client.menuAndToolbar;

import com.galdevia.client.resources.ResourceManager;
import com.galdevia.server.common.utilities.AccessRights;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class ActionMenu {
	
	/**
	 * Codes for the right an item needs; setAccessRights maps 1 to 4 onto the view, edit, add and
	 * delete rights, while 0 or any other value leaves the item's enabled state untouched.
	 */
	public static final int REQUIRE_NO_RIGHTS = 0;
	public static final int REQUIRE_VIEW_RIGHTS = 1;
	public static final int REQUIRE_EDIT_RIGHTS = 2;
	public static final int REQUIRE_ADD_RIGHTS = 3;
	public static final int REQUIRE_DELETE_RIGHTS = 4;
	
	protected JPopupMenu popupMenu;
	protected JMenu actionMenu;
	/**
	 * Every ActionMenuItem created through this menu or any of its submenus, in creation order;
	 * separators and submenu headers are not recorded.
	 */
	protected List<ActionMenuItem> actionMenuItems = new ArrayList<ActionMenuItem>();

	public ActionMenu(String name, int mnemonic) {
		popupMenu = new JPopupMenu();
		popupMenu.setFocusable(false);
		actionMenu = new JMenu(name);
		actionMenu.setFocusable(false);
		actionMenu.setMnemonic(mnemonic);
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	public JMenu getActionMenu() {
		return actionMenu;
	}
	
	/**
	 * Counts recorded items including those in submenus and excluding separators, so it can differ
	 * from the component count of either Swing menu.
	 */
	public int getItemCount() {
		return actionMenuItems.size();
	}

	/**
	 * Resolves the resource id to an icon, with null meaning no icon, then adds the item to both
	 * menus.
	 */
	public ActionMenuItem addMenuItem(String caption, String actionCommand, ActionListener l,
				Integer resourceId, KeyStroke keyStroke, Integer requiredAccessRight) {
		
		ImageIcon imageIcon = null;
		if (resourceId != null) {
			imageIcon = ResourceManager.getResource(resourceId);
		}
		
		return addMenuItem(caption, actionCommand, l, imageIcon, keyStroke, requiredAccessRight);
	}
	
	public ActionMenuItem addMenuItem(String caption, String actionCommand, ActionListener l,
			ImageIcon imageIcon, KeyStroke keyStroke, Integer requiredAccessRight) {
		
		return addMenuItem(caption, actionCommand, l, imageIcon, keyStroke, requiredAccessRight, true, true);
	}
		
	/**
	 * Both Swing copies are always built and the item is always recorded for access-right updates,
	 * even when a flag keeps one copy out of its menu.
	 */
	public ActionMenuItem addMenuItem(String caption, String actionCommand, ActionListener l,
										ImageIcon imageIcon, KeyStroke keyStroke, Integer requiredAccessRight, 
										boolean addToActionMenu, boolean addToPopupMenu) {
		ActionMenuItem actionMenuItem = new ActionMenuItem(caption, actionCommand, l, imageIcon, keyStroke, requiredAccessRight);
		if (addToActionMenu) {
			actionMenu.add(actionMenuItem.getActMenuItem());
		}
		if (addToPopupMenu) {
			popupMenu.add(actionMenuItem.getPopMenuItem());
		}
		actionMenuItems.add(actionMenuItem);
		return actionMenuItem;
	}
	
	public void addSeparator() {
		addSeparator(true, true);
	}
	
	/**
	 * Separators are not recorded, so item-level setVisible or access-right changes never touch
	 * them.
	 */
	public void addSeparator(boolean addToActionMenu, boolean addToPopupMenu) {
		if (addToActionMenu) {
			actionMenu.addSeparator();
		}
		if (addToPopupMenu) {
			popupMenu.addSeparator();
		}
	}
	
	/**
	 * Pairs the two JMenuItems for one action; a Swing component can sit in only one container, so
	 * the menu bar and popup each get their own copy with the same caption, icon, accelerator,
	 * listener and action command.
	 */
	public class ActionMenuItem {
		
		private JMenuItem actMenuItem;
		private JMenuItem popMenuItem;
		/**
		 * Stored unboxed, so the Integer passed to the constructor must not be null.
		 */
		private int requiredAccessRight;
		
		public ActionMenuItem(String caption, String actionCommand, ActionListener l, ImageIcon imageIcon, 
				KeyStroke keyStroke, Integer requiredAccessRight) {
			actMenuItem = createMenuItem(caption, actionCommand, l, imageIcon, keyStroke);
			popMenuItem = createMenuItem(caption, actionCommand, l, imageIcon, keyStroke);
			this.requiredAccessRight = requiredAccessRight;
		}
		
		public JMenuItem getActMenuItem() {
			return actMenuItem;
		}

		public JMenuItem getPopMenuItem() {
			return popMenuItem;
		}

		public void updateMenuUI() {
			actMenuItem.putClientProperty("substancelaf.colorizationFactor", 1.0);
			actMenuItem.setForeground(Color.BLACK);
			popMenuItem.putClientProperty("substancelaf.colorizationFactor", 1.0);
			popMenuItem.setForeground(Color.BLACK);
		}
		
		public void setEnabled(boolean enabled) {
			actMenuItem.setEnabled(enabled);
			popMenuItem.setEnabled(enabled);
		}
		
		public void setVisible(boolean visible) {
			actMenuItem.setVisible(visible);
			popMenuItem.setVisible(visible);
		}
		
		/**
		 * Both copies share the listener and action command, so a listener can tell them apart
		 * only by the event source.
		 */
		private JMenuItem createMenuItem(String caption, String actionCommand, ActionListener l,
				ImageIcon imageIcon, KeyStroke keyStroke) {
			JMenuItem menuitem = new JMenuItem(caption);
			menuitem.setFocusable(false);
			if (imageIcon != null) {
				menuitem.setIcon(imageIcon);
			}
			if (keyStroke != null) {
				menuitem.setAccelerator(keyStroke);
			}
			menuitem.addActionListener(l);
			menuitem.setActionCommand(actionCommand);
			return menuitem;
		}
		
		/**
		 * A null rights object changes nothing; otherwise only the right matching
		 * requiredAccessRight decides, e.g. code 3 enables both copies exactly when getAddRight()
		 * is true.
		 */
		public void setAccessRights(AccessRights accessRights) {
			if (accessRights == null) {
				return;
			}
			else {
			    switch (requiredAccessRight) {
				    case REQUIRE_NO_RIGHTS:
					    break;
					case REQUIRE_VIEW_RIGHTS:
						setEnabled(accessRights.getViewRight());
						break;
					case REQUIRE_EDIT_RIGHTS:
						setEnabled(accessRights.getEditRight());
						break;
					case REQUIRE_ADD_RIGHTS:
						setEnabled(accessRights.getAddRight());
						break;
					case REQUIRE_DELETE_RIGHTS:
						setEnabled(accessRights.getDeleteRight());
						break;
				}
			}
		}
	}
	
	/**
	 * Reaches submenu items as well, because ActionSubMenu registers its items in this same list.
	 */
	public void setAccessRights(AccessRights accessRights) {
		for (int i = 0; i < actionMenuItems.size(); i++) {
			actionMenuItems.get(i).setAccessRights(accessRights);
		}
	}
	
	/**
	 * Attaches the new submenu to both menus; the submenu itself is not recorded in
	 * actionMenuItems, only the items later added to it.
	 */
	public ActionSubMenu createSubMenu(String caption, Integer resourceId) {
		ActionSubMenu actionSubMenu = new ActionSubMenu(caption, resourceId);
		popupMenu.add(actionSubMenu.getPopMenu());
		actionMenu.add(actionSubMenu.getActMenu());
		return actionSubMenu;
	}

	/**
	 * Mirrors ActionMenu for a nested pair of JMenus: each item or separator goes into both, and
	 * items are recorded in the enclosing ActionMenu's list.
	 */
	public class ActionSubMenu {
		private JMenu popMenu;
		private JMenu actMenu;
		public ActionSubMenu(String caption, Integer resourceId) {
			popMenu = new JMenu(caption);
			actMenu = new JMenu(caption);
			popMenu.setFocusable(false);
			actMenu.setFocusable(false);
			if (resourceId != null) {
				popMenu.setIcon(ResourceManager.getResource(resourceId));
				actMenu.setIcon(ResourceManager.getResource(resourceId));
			}
		}
		
		public JMenu getPopMenu() {
			return popMenu;
		}


		public JMenu getActMenu() {
			return actMenu;
		}

		public void updateMenuUI() {
			actMenu.putClientProperty("substancelaf.colorizationFactor", 1.0);
			actMenu.setForeground(Color.BLACK);
			popMenu.putClientProperty("substancelaf.colorizationFactor", 1.0);
			popMenu.setForeground(Color.BLACK);
		}
		
		public ActionMenuItem addMenuItem(String caption, String actionCommand, ActionListener l,
				Integer resourceId, KeyStroke keyStroke, Integer requiredAccessRight) {
			
			ImageIcon imageIcon = null;
			if (resourceId != null) {
				imageIcon = ResourceManager.getResource(resourceId);
			}
			
			return addMenuItem(caption, actionCommand, l, imageIcon, keyStroke, requiredAccessRight);
		}
		
		/**
		 * Clears only the Swing menus; items already recorded in the enclosing list stay there and
		 * still receive setAccessRights calls.
		 */
		public void removeAll() {
			actMenu.removeAll();
			popMenu.removeAll();
		}

		/**
		 * Counts the popup copy's components, so separators and nested submenus are included,
		 * unlike the outer getItemCount.
		 */
		public int getItemCount() {
			return popMenu.getItemCount();
		}
		
		public ActionMenuItem addMenuItem(String caption, String actionCommand, ActionListener l, ImageIcon imageIcon,
				KeyStroke keyStroke, Integer requiredAccessRight) {
			ActionMenuItem actionMenuItem = new ActionMenuItem(caption, actionCommand, l, imageIcon, keyStroke,
					requiredAccessRight);
			actMenu.add(actionMenuItem.getActMenuItem());
			popMenu.add(actionMenuItem.getPopMenuItem());
			actionMenuItems.add(actionMenuItem);
			return actionMenuItem;
		}

		public void addSeparator() {
			popMenu.addSeparator();
			actMenu.addSeparator();
		}

		/**
		 * Nesting can repeat to any depth, and every level records its items in the same outer
		 * list.
		 */
		public ActionSubMenu createSubMenu(String caption, Integer resourceId) {
			ActionSubMenu actionSubMenu = new ActionSubMenu(caption, resourceId);
			popMenu.add(actionSubMenu.getPopMenu());
			actMenu.add(actionSubMenu.getActMenu());
			return actionSubMenu;
		}
	}
}
