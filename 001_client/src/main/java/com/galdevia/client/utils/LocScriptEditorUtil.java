/*
 * Applies syntax colouring from a ScriptInformation to a JTextPane. highlightScriptCode resets the
 * whole text to black with no other attributes and removes the syntax-error marks left by the
 * shared painter. It then lets highlightText restyle each category's ranges in a fixed order, so a
 * later category wins where ranges overlap, and finally marks each syntax error through
 * GuiUtil.highlight.
 */
package com.galdevia.client.utils;

import com.galdevia.client.guiComponents.SpellCheckHighlightPainter;
import com.galdevia.server.common.locScript.scriptInformation.HighlightInformation;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

import java.awt.Color;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public abstract class LocScriptEditorUtil {
  /**
   * One shared painter instance, since GuiUtil.removeHighlights matches painters by identity and
   * must find the marks added on the previous call.
   */
  private   static final SpellCheckHighlightPainter spellCheckHighlight = new SpellCheckHighlightPainter();
  /**
   * Shared attribute set holding only a black foreground; it is reused for the full reset and for
   * the pane's character attributes at the end.
   */
  private   static final SimpleAttributeSet attrNormalText             = new SimpleAttributeSet();

  public static void highlightScriptCode(JTextPane textPane, ScriptInformation scriptInfo) {
    highlightScriptCode(textPane, scriptInfo, false);
    }
  
  public static void highlightScriptCode(JTextPane textPane, ScriptInformation scriptInfo, boolean retainTextStyle) {
    StyledDocument doc = textPane.getStyledDocument();
    // CRLF pairs are collapsed so the length matches the document, which stores each line break as
    // a single character.
    String text  = textPane.getText().replaceAll("\r\n","\n");
    StyleConstants.setForeground(attrNormalText, Color.BLACK);
    doc.setCharacterAttributes(0, text.length(), attrNormalText, true);
    GuiUtil.removeHighlights(textPane, spellCheckHighlight);
    highlightText(textPane, scriptInfo.getNonScriptHighlights(), retainTextStyle);
    highlightText(textPane, scriptInfo.getContextHighlights(),   retainTextStyle);
    highlightText(textPane, scriptInfo.getCommentHighlights(),   retainTextStyle);
    highlightText(textPane, scriptInfo.getStringHighlights(),    retainTextStyle);
    highlightText(textPane, scriptInfo.getKeywordHighlights(),   retainTextStyle);
    highlightText(textPane, scriptInfo.getVariableHighlights(),  retainTextStyle);
    highlightText(textPane, scriptInfo.getExternalVariableHighlights(),  retainTextStyle);

    if (scriptInfo.getSyntaxErrors().size() > 0) {
      for (int i=0;i<scriptInfo.getSyntaxErrors().size();i++) {
        SyntaxError syntaxError = scriptInfo.getSyntaxErrors().get(i);
        
        GuiUtil.highlight(textPane, 
                          syntaxError.getBeginIndex(),
                          syntaxError.getEndIndex(),
                          spellCheckHighlight);
        }
      }
    // With no selection this sets the input attributes, so text typed next starts black instead of
    // taking on the style at the caret.
    textPane.setCharacterAttributes(attrNormalText, false);
    }
  
  /**
   * Restyles each [begin, end) range with replace set, so earlier attributes on it are dropped;
   * with retainTextStyle the attribute set stays empty and the range loses all attributes. The one
   * set is reused, since every entry overwrites all three properties. A range from 5 to 12 covers
   * 7 characters.
   */
  public static void highlightText(JTextPane textPane, List<HighlightInformation> higlights, boolean retainTextStyle) {
    StyledDocument     doc = textPane.getStyledDocument();
    MutableAttributeSet attributes = new SimpleAttributeSet();
    
    for (int i=0;i<higlights.size();i++) {
      HighlightInformation higlightInfo = higlights.get(i); 

      if (!retainTextStyle) {
        StyleConstants.setForeground(attributes, higlightInfo.getColor());
        StyleConstants.setBold(attributes, higlightInfo.isBold());
        StyleConstants.setItalic(attributes, higlightInfo.isItalic());
        }
      int length = higlightInfo.getEndIndex() - higlightInfo.getBeginIndex();
      doc.setCharacterAttributes(higlightInfo.getBeginIndex(), length, attributes, true);
      }
    }
  }
