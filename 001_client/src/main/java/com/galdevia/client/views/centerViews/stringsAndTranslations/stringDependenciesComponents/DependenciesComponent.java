/*
 * Base box for the dependency graph: a panel with absolute positioning, a 150 by 50 preferred size
 * and a black two-pixel border. It places a header label and an icon at fixed spots. Subclasses
 * fill the space below the header and can switch to a grey one-pixel border to mark an absent
 * object.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.stringDependenciesComponents;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class DependenciesComponent extends JPanel{

 private static final long serialVersionUID = 1L;
 
 public static final int WIDTH = 150;
 public static final int HEIGHT = 50;

 //===========================================================================
 //==== CONSTRUCTOR
 //===========================================================================
 public DependenciesComponent(final String title, final Icon icon){
  // With a null layout, every child label must be placed with setBounds.
  super(null);
  this.setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
  this.setPreferredSize(new Dimension(WIDTH, HEIGHT));
  setTitleAndIcon(title, icon);
 }

 public DependenciesComponent(){
  super(null);
  this.setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
  this.setPreferredSize(new Dimension(WIDTH, HEIGHT));
 }
 
 //===========================================================================
 //==== PROTECTED METHODS
 //===========================================================================
 protected void setTitleAndIcon(final String title, final Icon icon){
  
  final JLabel lblHeader = new JLabel(title);
  lblHeader.setBounds(30, 2, 110, 20);
  this.add(lblHeader);
  
  final JLabel lblIcon = new JLabel(icon);
  // The icon must not be null, since its width and height size the label.
  lblIcon.setBounds(5, 5, icon.getIconWidth(), icon.getIconHeight());
  this.add(lblIcon);
 }

 protected void setTransparentBorder(){
  this.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
 }
 
}
