/*
 * Box for one language's translation in the dependency graph. The language name and icon form the
 * header, shown in bold with an "(SL)" suffix for the source language. An existing translation
 * adds its text, with the full text as tooltip, and a status icon that warns when the status is
 * retranslate. A missing translation gets the untranslated icon and the grey placeholder border.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.stringDependenciesComponents;

import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.snapshotDataClasses.TranslationSnapshot;
import com.galdevia.server.common.Repository;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class TranslationDependenciesComponent extends DependenciesComponent{

 private static final long serialVersionUID = 1L;

 //===========================================================================
 //==== CONSTRUCTOR
 //===========================================================================
 public TranslationDependenciesComponent(final TranslationSnapshot translationSnapshot, final LanguageSnapshot languageSnapshot, final boolean isSrcLanguage){
  super(isSrcLanguage ? new StringBuilder("<html><b>").append(languageSnapshot.getLanguageName()).append(" (SL)</b></html>").toString() : languageSnapshot.getLanguageName(),
    languageSnapshot.getIcon());
  
  if(translationSnapshot != null){
   
   // The label is only 110 pixels wide, so long text is cut off; the tooltip shows all of it.
   final String text = translationSnapshot.getDataField(Repository.TRANSLATION_TEXT.getName()).getValue();
   final JLabel lblText = new JLabel(text);
   lblText.setBounds(30, 25, 110, 20);
   lblText.setToolTipText(text);
   this.add(lblText);
   
   ImageIcon statusIcon;
   
   final int status = translationSnapshot.getDataField(Repository.TRANSLATION_STATUS.getName()).getValueInt();
   // Any status other than retranslate shows the translated icon.
   if(status == Repository.TRANS_STATUS_RETRANSLATE){
    statusIcon = ResourceManager.getResource(ResourceManager.RES_ICON_WARN_OOD_NEWER_EXIST);
   }
   else{
    statusIcon = ResourceManager.getResource(ResourceManager.RES_ICON_TRANSLATED_TINY);
   }
   
   final JLabel lblStatusIcon = new JLabel(statusIcon);
   lblStatusIcon.setBounds(5, 30, statusIcon.getIconWidth(), statusIcon.getIconHeight());
   this.add(lblStatusIcon);
  }
  else{
   ImageIcon statusIcon = ResourceManager.getResource(ResourceManager.RES_ICON_UNTRANSLATED_TINY);
   
   final JLabel lblStatusIcon = new JLabel(statusIcon);
   lblStatusIcon.setBounds(5, 30, statusIcon.getIconWidth(), statusIcon.getIconHeight());
   this.add(lblStatusIcon);
   
   // The thin grey border marks that this language has no translation for the string.
   setTransparentBorder();
  }
 }
 
}
