/*
 * Holds the display state of one action: icon, label, command string, visibility and enablement,
 * plus a code for the access right it needs. setAccessRights maps that code to one right of an
 * AccessRights object and sets the enabled flag from it; visibility is never changed there.
 */
package com.galdevia.client.systemTree;

import com.galdevia.server.common.utilities.AccessRights;

import javax.swing.ImageIcon;

public class ActionItem {

  private ImageIcon imageIcon;
  private String    actionName;
  private String    actionCommand;
  private boolean   isVisible;
  private boolean   isEnabled;
  /**
   * Read only by setAccessRights; codes outside 1 to 4 leave the enabled flag as it is, so such an
   * item stays enabled unless setEnabled is called.
   */
  private int       requiredAccessRight;

  public ActionItem(ImageIcon imageIcon, String actionName, String actionCommand, int accessRight) {

    this.imageIcon = imageIcon;
    this.actionName = actionName;
    this.actionCommand = actionCommand;
    this.isVisible = true;
    this.isEnabled = true;
    this.requiredAccessRight = accessRight;
  }

  public ImageIcon getImageIcon() {

    return imageIcon;
  }

  public void setImageIcon(ImageIcon imageIcon) {

    this.imageIcon = imageIcon;
  }

  public String getActionName() {

    return actionName;
  }

  public void setActionName(String actionName) {

    this.actionName = actionName;
  }

  public String getActionCommand() {

    return actionCommand;
  }

  public void setActionCommand(String actionCommand) {

    this.actionCommand = actionCommand;
  }

  public boolean isVisible() {

    return isVisible;
  }

  public void setVisible(boolean isVisible) {

    this.isVisible = isVisible;
  }

  public boolean isEnabled() {

    return isEnabled;
  }

  public void setEnabled(boolean isEnabled) {

    this.isEnabled = isEnabled;
  }

  public void setAccessRights(AccessRights accessRights) {

    // With null rights the flag keeps its last value; otherwise the chosen right overrides any
    // earlier setEnabled, e.g. code 2 with getEditRight() false disables the item.
    if (accessRights == null) {
      return;
    }

    // 1 = view, 2 = edit, 3 = add, 4 = delete
    switch (requiredAccessRight) {
      case 1:
        setEnabled(accessRights.getViewRight());
        break;
      case 2:
        setEnabled(accessRights.getEditRight());
        break;
      case 3:
        setEnabled(accessRights.getAddRight());
        break;
      case 4:
        setEnabled(accessRights.getDeleteRight());
        break;
    }
  }
}
