package com.galdevia.server.common.textProperties;

public class TextInfo {

  //the current pixelwidth and pixelheight
  public Integer pixelWidth;
  public Integer pixelHeight;
  public Integer textWidth;
  public Integer textHeight;
  /**
   * Set only by TextProperties after measuring; a TextInfo straight from getTextInformation leaves
   * these four null.
   */
  public Integer pixelMaxWidth;
  public Integer pixelMaxHeight;
  public Integer textMaxWidth;
  public Integer textMaxHeight;
  
  //word counts and text length
  public Integer wordCount;
  public Integer totalTextLength;
  public Integer wordsNotToBeTranslated;

  //formatted text
  protected String formattedText;

}
