/*
 * Lays out a dependency graph for one string. The string's identifier appears as a big title, with
 * the source-language translation box at the left and the other project languages in a column to
 * its right. Each translation's audio, text image and dependent-file content boxes sit to its
 * right. updateComponent stores the view mode and rebuilds every child box and the list of
 * connection lines, with each draw method returning the next free y. paintComponent then draws the
 * recorded lines behind the boxes. In SHOW_DEPS, absent translations, translations marked for
 * retranslation and missing content are left out; in any other mode they appear as placeholder
 * boxes.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.stringDependenciesComponents;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.snapshotDataClasses.TranslationSnapshot;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class DependenciesComponentPanel extends JPanel{

 private static final long serialVersionUID = 1L;
 private int viewMode;
 /**
  * Each entry holds the right x, left y and right y of one connector, recorded during layout and
  * read back in paintComponent.
  */
 private List<int[]> lineList = new ArrayList<int[]>();
 
 public static final int SHOW_ALL = 0;
 public static final int SHOW_DEPS = 1;

 /**
  * X_SPACE is the horizontal gap between columns that connectors cross; Y_SPACE is the vertical
  * gap between stacked boxes.
  */
 private static final int X_SPACE = 50;
 private static final int Y_SPACE = 10;

 private static final int SRC_X = 10;
 private static final int SRC_Y = 50;
 
 //===========================================================================
 //==== CONSTRUCTOR
 //===========================================================================
 public DependenciesComponentPanel(){
  super(null);
 }

 //===========================================================================
 //==== PUBLIC METHODS
 //===========================================================================
 public void updateComponent(final DataObject stringDataObject, final int viewMode){
  // The mode is stored before drawing because the draw methods read it to decide what to skip.
  this.viewMode = viewMode;
  drawStringComponent(stringDataObject);
  repaint();
 }
 
 //===========================================================================
 //==== OVERRIDDEN
 //===========================================================================
 @Override
 protected void paintComponent(final Graphics g) {
  super.paintComponent(g);
  
  // The background and the lines are painted here. Swing paints the child boxes afterwards, on top of them.
  g.setColor(Color.BLACK);
  
  for(int i = 0; i < lineList.size(); i++){
   final int lineCoords[] = lineList.get(i);
   drawConnectionLine(g, lineCoords[0], lineCoords[1], lineCoords[2]);
  }
 }
 
 //===========================================================================
 //==== PRIVATE METHODS
 //===========================================================================
 private void drawStringComponent(final DataObject stringDataObject){

  // Children and lines are cleared first, so a null string object leaves an empty panel with no
  // stale connectors.
  removeAll();

  lineList.clear();
  
  if(stringDataObject == null){
   return;
  }
  
  final StringSnapshot stringSnapshot = (StringSnapshot)stringDataObject.getSnapshotData();
  
  final String text = new StringBuilder("<html><b>").append(stringDataObject.getDataField(Repository.STRING_IDENTIFIER_NAME).getValue()).append("</b></html>").toString();
  GuiUtil.newBigLabel(10, 10, 350, text, this);
  
  final Project project = ProjectManager.getActiveProject();
  final List<String> languages = project.getProjectLanguages();
  
  final byte requiredContent = stringDataObject.getDataValueByte(Repository.STRING_REQUIRED_CONTENT);
  
  // Other languages go in the column at x 210, which is the same column as the source language's
  // content boxes (10 + 150 + 50).
  int x = SRC_X + 160 + 40;
  int y = SRC_Y;
  
  //source language
  final String srcLangQuickCode = project.getSourceLanguageQuickCode();
  final DataObject srcLangDataObject = stringSnapshot.getTranslationDataObject(srcLangQuickCode);
  final LanguageSnapshot srcLangSnapshot = (LanguageSnapshot)DataController.getDataObject(project.getSourceLanguageId()).getSnapshotData();
  y = drawTranslationComponent(srcLangDataObject, srcLangSnapshot, requiredContent, true, SRC_X, y);
  // The source box itself does not advance y, so y only passes SRC_Y when source content boxes
  // were drawn. In that case the other languages start 30 pixels lower. For example, one source
  // content box ends at 100, so the first language starts at 130; with no content, y stays 50 and
  // the first language sits beside the source box.
  if(y > SRC_Y){
   y+=Y_SPACE *3;
  }
  
  
  //other languages
  for(int i = 0; i < languages.size(); i++){
   final LanguageSnapshot languageSnapshot = (LanguageSnapshot)DataController.getDataObject(languages.get(i)).getSnapshotData();

   final String countryCode = languageSnapshot.getCountryCode();
   final String languageCode = languageSnapshot.getLanguageCode();
   final String langQuickCode = languageCode + countryCode;
   
   // Languages are compared by language code followed by country code, so the source language is
   // skipped when it turns up in the project list.
   if(!srcLangQuickCode.equals(langQuickCode)){
    final DataObject translationDataObject = stringSnapshot.getTranslationDataObject(langQuickCode);
    // Adding Y_SPACE to the returned bottom leaves a 10 pixel gap before the next language's box.
    y = Y_SPACE + drawTranslationComponent(translationDataObject, languageSnapshot, requiredContent, false, x, y);
   }
  }
  
  // The preferred height follows the last box drawn plus one more gap; the width is fixed at 700.
  this.setPreferredSize(new Dimension(700, y +Y_SPACE));
 }

 private int drawTranslationComponent(final DataObject translationDataObject, final LanguageSnapshot languageSnapshot, final byte requiredContent, final boolean isSrcLanguage,
  final int x, int y){
  
  // In SHOW_DEPS, a missing translation or one marked for retranslation is not drawn. Returning y
  // minus Y_SPACE cancels the Y_SPACE the caller adds, so the next language takes this one's
  // place.
  if(viewMode == SHOW_DEPS){
   if(translationDataObject == null){
    return y-Y_SPACE;
   }
   
   final int translationStatus = translationDataObject.getDataField(Repository.TRANSLATION_STATUS).getValueInt();
   if(translationStatus == Repository.TRANS_STATUS_RETRANSLATE){
    return y-Y_SPACE;
   }
  }

  TranslationSnapshot translationSnapshot = null;
  if(translationDataObject != null){
   translationSnapshot = (TranslationSnapshot)translationDataObject.getSnapshotData();
  }

  // Content boxes go one column further right. subY starts Y_SPACE above the box, so the first
  // content box, placed at subY plus Y_SPACE, lines up with the translation's top.
  int subY = y-Y_SPACE;
  final int subX = x + TranslationDependenciesComponent.WIDTH + X_SPACE;
  // The vertical middle of the translation box, top plus 25, where every connector to its content
  // boxes starts.
  final int yCenter = y + StringDependenciesComponent.HEIGHT/2;
  final TranslationDependenciesComponent comp = new TranslationDependenciesComponent(translationSnapshot, languageSnapshot, isSrcLanguage);
  comp.setBounds(x, y, TranslationDependenciesComponent.WIDTH, TranslationDependenciesComponent.HEIGHT);
  add(comp);
  
  //draw line
  if(!isSrcLanguage){
   // Each non-source box gets a connector from y 75, the middle of the source box at SRC_Y, to its
   // own middle. y then moves to the box's bottom, while a source box leaves y at its top.
   addLine(x, 75, y + 25);
   y+=(TranslationDependenciesComponent.HEIGHT);
  }

  //required content bits: 1 = audio, 2 = text image, 4 = dependent file
  if(translationSnapshot != null){
   
   Integer statusMask = translationSnapshot.getAudioStatusMask();
   MapleDataField dataField = translationSnapshot.getDataField(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID.getName());
   
   // Audio dry content is drawn when its field holds an id. When the field is absent or empty and
   // the string requires audio, a placeholder with the missing-but-required mask is drawn instead.
   // Text image and dependent file content below follow the same rule, while processed audio is
   // drawn only when its id is present.
   if(dataField != null){
    final String audioDryContentId = dataField.getValue();
    if(audioDryContentId != null && !audioDryContentId.equals("")){
     final DataObject dataObject = DataController.getDataObject(audioDryContentId);
     subY = drawContentComponent(dataObject, Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID, statusMask, subX, subY+Y_SPACE, yCenter);
    }
    else if((requiredContent & Repository.REQUIRED_CONTENT_AUDIO) >0){
     statusMask = TranslationSnapshot.MASK_AUDIO_IS_MISSING_BUT_REQUIRED;
     subY = drawContentComponent(null, Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID, statusMask, subX, subY+Y_SPACE, yCenter);
    }
   }
   else if((requiredContent & Repository.REQUIRED_CONTENT_AUDIO) >0){
    statusMask = TranslationSnapshot.MASK_AUDIO_IS_MISSING_BUT_REQUIRED;
    subY = drawContentComponent(null, Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID, statusMask, subX, subY+Y_SPACE, yCenter);
   }
      
   dataField = translationSnapshot.getDataField(Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID.getName());
   if(dataField != null){
    final String processedContentId = dataField.getValue();
    if(processedContentId != null && !processedContentId.equals("")){
     final DataObject dataObject = DataController.getDataObject(processedContentId);
     subY = drawContentComponent(dataObject, Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID, statusMask, subX, subY+Y_SPACE, yCenter);
    }
   }
   
   statusMask = translationSnapshot.getTextImageStatusMask();
   dataField = translationSnapshot.getDataField(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID.getName());
   if(dataField != null){
    final String textImageContentId = dataField.getValue();
    if(textImageContentId != null && !textImageContentId.equals("")){
     final DataObject dataObject = DataController.getDataObject(textImageContentId);
     subY = drawContentComponent(dataObject, Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID, statusMask, subX, subY+Y_SPACE, yCenter);
    }
    else if((requiredContent & Repository.REQUIRED_CONTENT_TEXT_IMAGE) >0){
     statusMask = TranslationSnapshot.MASK_TEXT_IMAGE_IS_MISSING_BUT_REQUIRED;
     subY = drawContentComponent(null, Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID, statusMask, subX, subY+Y_SPACE, yCenter);
    }
   }
   else if((requiredContent & Repository.REQUIRED_CONTENT_TEXT_IMAGE) >0){
    statusMask = TranslationSnapshot.MASK_TEXT_IMAGE_IS_MISSING_BUT_REQUIRED;
    subY = drawContentComponent(null, Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID, statusMask, subX, subY+Y_SPACE, yCenter);
   }
      
   statusMask = translationSnapshot.getDependentFileStatusMask();
   dataField = translationSnapshot.getDataField(Repository.TRANSLATION_DEPENDENT_CONTENT_ID.getName());
   if(dataField != null){
    final String dependentContentId = dataField.getValue();
    if(dependentContentId != null && !dependentContentId.equals("")){
     final DataObject dataObject = DataController.getDataObject(dependentContentId);
     subY = drawContentComponent(dataObject, Repository.TRANSLATION_DEPENDENT_CONTENT_ID, statusMask, subX, subY+Y_SPACE, yCenter);
    }
    else if((requiredContent& Repository.REQUIRED_CONTENT_DEPENDENT_FILE) >0){
     statusMask = TranslationSnapshot.MASK_DEP_FILE_IS_MISSING_BUT_REQUIRED;
     subY = drawContentComponent(null, Repository.TRANSLATION_DEPENDENT_CONTENT_ID, statusMask, subX, subY+Y_SPACE, yCenter);
    }
   }
   else if((requiredContent& Repository.REQUIRED_CONTENT_DEPENDENT_FILE) >0){
    statusMask = TranslationSnapshot.MASK_DEP_FILE_IS_MISSING_BUT_REQUIRED;
    subY = drawContentComponent(null, Repository.TRANSLATION_DEPENDENT_CONTENT_ID, statusMask, subX, subY+Y_SPACE, yCenter);
   }
  }
  
  // Returns the larger of the translation box's bottom and the last content box's bottom. For
  // example, a box at y 50 with two content boxes puts them at 50 and 110, so 160 is returned and
  // the caller starts the next language at 170.
  return Math.max(y, subY);
 }
 
 private int drawContentComponent(final DataObject contentDataObject, final FieldDefinition contentType, final Integer statusMask, final int x, final int y, final int translY){
  
  // Null content in SHOW_DEPS draws nothing, and returning y minus Y_SPACE hands back the caller's
  // subY unchanged. Otherwise a connector runs from the translation's middle to this box's middle
  // at y plus 25.
  if(contentDataObject == null && viewMode == SHOW_DEPS){
   return y-Y_SPACE;
  }
  
  //draw line
  addLine(x, translY, y + 25);
  
  // For missing content the snapshot stays null and the title empty, which makes
  // ContentDependenciesComponent draw a grey placeholder.
  SnapshotData snapshotData = null;
  String title = "";
  if(contentDataObject != null){
   snapshotData = contentDataObject.getSnapshotData();
   title = snapshotData.getDataField(Repository.CONTENT_FILE_NAME.getName()).getValue();
  }
  final ContentDependenciesComponent comp = new ContentDependenciesComponent(snapshotData, title, contentType, statusMask);
  comp.setBounds(x, y, ContentDependenciesComponent.WIDTH, ContentDependenciesComponent.HEIGHT);
  add(comp);
  // The box's bottom edge becomes the caller's new subY.
  return y+ContentDependenciesComponent.HEIGHT;
 }
 
 private void addLine(final int rightX, final int leftY, final int rightY){
  // Only records the connector; it is painted on the next paintComponent, which updateComponent
  // triggers through repaint.
  lineList.add(new int[]{rightX, leftY, rightY});
 }
 
 private void drawConnectionLine(Graphics g, final int rightX, final int leftY, final int rightY){
  // midX lies halfway across the gap to the left of the box. When both ends share a y, one
  // horizontal line spans the whole gap; otherwise an elbow runs vertically at midX, then
  // horizontally to the box. For example, rightX 210, leftY 75 and rightY 155 give a vertical line
  // at x 185 from 75 to 155, then a line across to 210.
  final int midX = rightX - X_SPACE/2;
  if(leftY == rightY){
   g.drawLine(rightX-X_SPACE, leftY, rightX, rightY);
  }
  else{
   g.drawLine(midX, leftY, midX, rightY);
   g.drawLine(midX, rightY, rightX, rightY);
  }
 }
}
