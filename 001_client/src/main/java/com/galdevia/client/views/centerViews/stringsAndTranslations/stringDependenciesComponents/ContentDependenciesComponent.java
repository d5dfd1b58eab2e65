/*
 * Builds the box for one content file in the dependency graph. The file name becomes the header
 * beside the content icon. The content type picks which renderer supplies the cached status icon
 * and tooltip for the given status mask. When no snapshot is given, the box gets the thin grey
 * border used for absent objects.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.stringDependenciesComponents;

import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.AudioContentStatusCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.DependentFileContentStatusCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.TextImageContentStatusCellRenderer;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ContentDependenciesComponent extends DependenciesComponent{

 private static final long serialVersionUID = 1L;

 //===========================================================================
 //==== CONSTRUCTOR
 //===========================================================================
 public ContentDependenciesComponent(final SnapshotData snapshot, final String title, final FieldDefinition contentType, final Integer statusMask){
  super(title, ResourceManager.getResource(ResourceManager.RES_ICON_CONTENT));
  
  //no content object behind this component
  if(snapshot == null){
   // A null snapshot marks a placeholder for content that is missing, so the border switches to
   // the thinner grey one.
   setTransparentBorder();
  }
  
  String text = "";
  ImageIcon icon = null;
  String tooltipText = "";
  // The content type is matched by identity against four repository field definitions, and both
  // audio types share the audio renderer. If none matches, the text stays empty and no icon label
  // is added.
  if(contentType == Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID){
   text = "Audio Dry Content";
   icon = AudioContentStatusCellRenderer.getCachedIcon(statusMask);
   tooltipText = AudioContentStatusCellRenderer.getCachedTooltipText(statusMask);
  }
  else if(contentType == Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID){
   text = "Audio Processed Content";
   icon = AudioContentStatusCellRenderer.getCachedIcon(statusMask);
   tooltipText = AudioContentStatusCellRenderer.getCachedTooltipText(statusMask);
  }
  else if(contentType == Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID){
   text = "Text Image Content";
   icon = TextImageContentStatusCellRenderer.getCachedIcon(statusMask);
   tooltipText = TextImageContentStatusCellRenderer.getCachedTooltipText(statusMask);
  }
  else if(contentType == Repository.TRANSLATION_DEPENDENT_CONTENT_ID){
   text = "Dep. File Content";
   icon = DependentFileContentStatusCellRenderer.getCachedIcon(statusMask);
   tooltipText = DependentFileContentStatusCellRenderer.getCachedTooltipText(statusMask);
  }
  
  final JLabel lblText = new JLabel(text);
  // Placed in the row below the header, which DependenciesComponent puts at y 2.
  lblText.setBounds(30, 25, 110, 20);
  this.add(lblText);
  
  // The icon label is added only when the renderer returned an icon for this mask; the renderer's
  // tooltip text explains the status.
  if(icon != null){
   final JLabel lblIcon = new JLabel(icon);
   lblIcon.setToolTipText(tooltipText);
   lblIcon.setBounds(0, 30, icon.getIconWidth(), icon.getIconHeight());
   this.add(lblIcon);
  }
 }

}
