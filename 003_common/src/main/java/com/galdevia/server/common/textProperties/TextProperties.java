package com.galdevia.server.common.textProperties;

import com.galdevia.server.common.fontDefinitions.SizeRestriction;
import com.galdevia.server.common.fontDefinitions.StringFont;
import com.galdevia.server.common.reservedToken.ReservedToken;

import java.util.List;

/**
 * Measures a text and works out its size limits from absolute or source-relative restrictions.
 */
public class TextProperties {

  // the current pixelwidth and pixelheight
  private TextInfo ti = new TextInfo();

  /**
   * The first argument is the text measured into the getters; textChanges is only the base for
   * relative restrictions and may be null.
   */
  public TextProperties(String text, String textChanges, String currentLanguage,
      StringFont stringFont, List<ReservedToken> reservedTokens, SizeRestriction sizeRestrictionPixels, 
      SizeRestriction sizeRestrictionText, boolean autoAddNewlines) {
    generateFontSizeInfo(text, textChanges, currentLanguage, stringFont, reservedTokens, sizeRestrictionPixels, 
        sizeRestrictionText, autoAddNewlines);
  }

  /*
   * Getter for width/height
   */
  public Integer getPixelWidth() {
    return ti.pixelWidth;
  }

  public Integer getPixelHeight() {
    return ti.pixelHeight;
  }

  public Integer getPixelMaxWidth() {
    return ti.pixelMaxWidth;
  }

  public Integer getPixelMaxHeight() {
    return ti.pixelMaxHeight;
  }

  public Integer getWordCount() {
    return ti.wordCount;
  }

  public Integer getTextWidth() {
    return ti.textWidth;
  }

  public Integer getTextHeight() {
    return ti.textHeight;
  }

  public Integer getTextMaxWidth() {
    return ti.textMaxWidth;
  }

  public Integer getTextMaxHeight() {
    return ti.textMaxHeight;
  }

  public String getFormattedText() {
    return ti.formattedText;
  }

  public Integer getTotalTextLength() {
    return ti.totalTextLength;
  }

  public Integer getWordsNotToBeTranslated() {
    return ti.wordsNotToBeTranslated;
  }

  /**
   * Calculates the text information of the text and the maximum sizes from the given restrictions
   * (relative restrictions are based on the source language text, if there is one).
   */
  private void generateFontSizeInfo(String originChanges, String origin, String targetLanguage, StringFont stringFont,
      List<ReservedToken> reservedTokens, SizeRestriction sizeRestrictionPixels, SizeRestriction sizeRestrictionText, 
      boolean autoAddNewlines) {
        
    // xi exists only when there is a source text; every relative case below checks origin first,
    // so xi is never read while null.
    TextInfo xi = null;
    if (origin != null) {
      xi = getTextInformation(origin, targetLanguage, 0, 0, stringFont,
          reservedTokens, autoAddNewlines);
    }

    // A limit left at 0 (no restriction, or a type other than 0-2) means "no limit" to
    // getTextInformation.
    int origX = 0;
    int origY = 0;
    int origCharX = 0;
    int origCharY = 0;

    // width/height types: 0 = absolute, 1 = added to source, 2 = percentage added to source
    if (sizeRestrictionPixels != null) {
      // Pixel widths use the source's widest row, e.g. type 1 with maxWidth 40 on a 150px source
      // gives 190.
      switch (sizeRestrictionPixels.getWidthType()) {
      case SizeRestriction.TYPE_FIXED_SIZE:
        origX = sizeRestrictionPixels.getMaxWidth();
        break;
      case SizeRestriction.TYPE_RELATIVE_SOURCE_LANGUAGE:
        origX = origin == null ? 0 : (xi.pixelWidth + sizeRestrictionPixels.getMaxWidth());
        break;
      case SizeRestriction.TYPE_RELATIVE_SOURCE_LANGUAGE_PERCENTAGE:
        if (origin == null) {
          origX = 0;
        } else {
          // Type 2 example: maxWidth 20 on a 150px source gives x = 30 and a 180px limit; zero or
          // negative percentages give the source width itself.
          int x = 0;
          if (sizeRestrictionPixels.getMaxWidth() > 0) {
            float factorPlusOne = sizeRestrictionPixels.getMaxWidth() / 100.0F;
            x = (int) ((float)xi.pixelWidth * factorPlusOne);
          }
          origX = xi.pixelWidth + x;
        }
        break;
      }
  
      switch (sizeRestrictionPixels.getHeightType()) {
      case SizeRestriction.TYPE_FIXED_SIZE:
        origY = sizeRestrictionPixels.getMaxHeight();
        break;
      case SizeRestriction.TYPE_RELATIVE_SOURCE_LANGUAGE:
        origY = origin == null ? 0 : (xi.pixelHeight + sizeRestrictionPixels.getMaxHeight());
        break;
      case SizeRestriction.TYPE_RELATIVE_SOURCE_LANGUAGE_PERCENTAGE:
        if (origin == null) {
          origY = 0;
        } else {
          int y = 0;
          if (sizeRestrictionPixels.getMaxHeight() > 0) {
            float factorPlusOne = sizeRestrictionPixels.getMaxHeight() / 100.0F;
            y = (int) ((float)xi.pixelHeight * factorPlusOne);
          }
          origY = xi.pixelHeight + y;
        }
        break;
      }
    }  

    if (sizeRestrictionText != null) {
      switch (sizeRestrictionText.getWidthType()) {
      case SizeRestriction.TYPE_FIXED_SIZE:
        origCharX = sizeRestrictionText.getMaxWidth();
        break;
      case SizeRestriction.TYPE_RELATIVE_SOURCE_LANGUAGE:
        // Character widths are relative to the raw source length, newlines and reserved tokens
        // included, not to its widest row: source "Hello" with type 2 and 40 gives 5 + 2 = 7.
        origCharX = origin == null ? 0 : (origin.length() + sizeRestrictionText.getMaxWidth());
        break;
      case SizeRestriction.TYPE_RELATIVE_SOURCE_LANGUAGE_PERCENTAGE:
        if (origin == null) {
          origCharX = 0;
        } else {
          int x = 0;
          if (sizeRestrictionText.getMaxWidth() > 0) {
            float factorPlusOne = sizeRestrictionText.getMaxWidth() / 100.0F;
            x = (int) ((float)origin.length() * factorPlusOne);
          }
          origCharX = origin.length() + x;
        }
        break;
      }
  
      switch (sizeRestrictionText.getHeightType()) {
      case SizeRestriction.TYPE_FIXED_SIZE:
        origCharY = sizeRestrictionText.getMaxHeight();
        break;
      case SizeRestriction.TYPE_RELATIVE_SOURCE_LANGUAGE:
        // Character heights are relative to the source's line count.
        origCharY = origin == null ? 0 : (xi.textHeight + sizeRestrictionText.getMaxHeight());
        break;
      case SizeRestriction.TYPE_RELATIVE_SOURCE_LANGUAGE_PERCENTAGE:
        if (origin == null) {
          origCharY = 0;
        } else {
          int y = 0;
          if (sizeRestrictionText.getMaxHeight() > 0) {
            float factorPlusOne = sizeRestrictionText.getMaxHeight() / 100.0F;
            y = (int) ((float)xi.textHeight * factorPlusOne);
          }
          origCharY = xi.textHeight + y;
        }
        break;
      }
    }  

    // Only the width limits drive wrapping; the height limits are just stored for callers to
    // compare with.
    ti = getTextInformation(originChanges, targetLanguage, origX, origCharX, stringFont, reservedTokens, autoAddNewlines);
    ti.pixelMaxWidth = origX;
    ti.pixelMaxHeight = origY;
    ti.textMaxWidth = origCharX;
    ti.textMaxHeight = origCharY;
  }

  /**
   * No font and no limits, so only the counting matters; a negative count is reported as 0.
   */
  public static int getWordCount(String lang, String s, List<ReservedToken> reservedTokens) {
    TextInfo ti = getTextInformation(lang, s,0,0,null,reservedTokens,false);
    
    int c = ti.wordCount;

    return (c >= 0 ? c : 0);
  }
  /**
   * Get the height and width in pixels of given text with specified font (
   * variable pitch is assumed)
   * 
   * @param text to calculate
   * @param language
   * @param maxPixelWidth - 0 means no max
   * @param maxTextLength - 0 means no max
   * @param font description
   * @return the TextInfo (calculated height, width etc)
   */
  public static TextInfo getTextInformation(String text, String lang, int maxPixelWidth,
      int maxTextLength, StringFont font, List<ReservedToken> reservedTokens, boolean addNewlines) {
    TextInfo ti = new TextInfo();
    
    // 0 means no limit; it becomes Integer.MAX_VALUE so the wrap checks below never fire.
    maxPixelWidth = (maxPixelWidth == 0 ? Integer.MAX_VALUE : maxPixelWidth);
    maxTextLength = (maxTextLength == 0 ? Integer.MAX_VALUE : maxTextLength);

    // reset the values to recalculate
    ti.pixelWidth = 0;
    // A non-empty text starts with one row, so heights begin at one line.
    ti.pixelHeight = font != null ? font.getCharHeight().intValue() : 0;

    ti.wordCount = 0;
    ti.wordsNotToBeTranslated = 0;

    boolean wordStarted = false;
    boolean wordEnded = false;
    boolean newLine = false;

    int currentWordPixels = 0;
    int currentRowPixels = 0;
    int currentRowChars = 0;

    boolean delimiter = false;
    boolean whitespace = false;
    
    //formatted text
    StringBuffer formattedText = new StringBuffer("");
    StringBuffer currWord = new StringBuffer("");
    
    ti.textWidth = 0;
    ti.textHeight = 1;

    int f_charHeight = font != null ? font.getCharHeight().intValue() : 0;
    int f_spacingWidth = font != null ? font.getCharSpacingWidth().intValue() : 0;

    
    // Reserved tokens are cut out before measuring; their default lengths and widths are added
    // back at the end.
    Object[] returnValue = getTextWithoutReservedTokens(text, reservedTokens, ti, false);
    
    text = (String) returnValue[0];
    int totalTokensLength = (int) returnValue[1];
    int totalTokensPixelWidth = (int) returnValue[2];



    int txtLen = text.length();
    for (int ctr = 0; ctr < txtLen; ctr++) {
      char c = text.charAt(ctr);

      // NEW LINE??
      newLine = isNewlineChar(c);

      // DELIMITER??
      delimiter = isDelimiterChar(c);

      // Punctuation, tabs, '\r' and '\n' all end a word here, so "a,b" counts two words in this
      // loop.
      whitespace = isWordEndChar(c);

      // Check for words to add to word count
      if (whitespace) {
        if (wordStarted) {
          wordEnded = true;
        }
      } else {
        // NOT WORD END CHAR -> WORD STARTED
        wordStarted = true;
      }

      // WORD END REACHED -> ADD WORD to word count
      if (wordEnded && wordStarted) {
        // Must run before the whitespace branch below resets currWord.
        updateWordCount(currWord.toString(), ti);

        wordStarted = false;
        wordEnded = false;
      }

      // CHARACTERS ABOVE U+1000 (E.G. ASIAN SCRIPTS) END THE CURRENT WORD
      if (c > 4096) {
        // Each such character counts the word before it, an empty one included; since the
        // delimiter rule empties currWord after each of them, three in a row add 3.
        updateWordCount(currWord.toString(), ti);

        wordStarted = false;
        wordEnded = false;
      }

      // Only '\n' starts a row; '\r' goes through the whitespace branch and is measured like a
      // space.
      if (newLine) {
        currentRowPixels += currentWordPixels;
        currentRowChars += currWord.length();

        // INCREASE Y and reset X
        if (currentRowPixels > ti.pixelWidth) {
          ti.pixelWidth = currentRowPixels;
        }

        if (currentRowChars > ti.textWidth) {
          ti.textWidth = currentRowChars;
        }

        currentRowPixels = 0;
        currentWordPixels = 0;
        currentRowChars = 0;

        formattedText.append(currWord);
        currWord = new StringBuffer("");

        ti.pixelHeight += f_charHeight;
        ti.textHeight++;

        // Add cr/lf to the formatted version
        formattedText.append(c);
      } else if (whitespace) {
        // ADD WORD WIDTH TO ROW
        currentRowPixels += currentWordPixels;

        // RESET WORD WIDTH
        currentWordPixels = 0;

        // ADD WORD TO FORMATTED STRING
        formattedText.append(currWord);

        // INCREASE ROW CHARS
        currentRowChars += currWord.length();

        // RESET WORD STRING
        currWord = new StringBuffer("");

        // CHECK IF SPACE FITS IN ROW
        // EITHER NEW LINE OR WRAP
        int charSpace = font!=null? font.getCharWidth(c)+f_spacingWidth:0;

        // When the space would overflow the row, it is replaced by '\n' and not counted in either
        // row.
        if (addNewlines && ((currentRowPixels + charSpace) > maxPixelWidth || (currentRowChars + 1) > maxTextLength)) {
          // WRAP TEXT

          // ADJUST DIMENSION
          if (currentRowPixels > ti.pixelWidth) {
            ti.pixelWidth = currentRowPixels;
          }

          if (currentRowChars > ti.textWidth) {
            ti.textWidth = currentRowChars;
          }

          ti.pixelHeight += f_charHeight;

          currentRowPixels = 0;
          ti.textHeight++;
          currentRowChars = 0;
          //add cr to formatted text
          formattedText.append('\n');
        } else {
          // JUST CONTNUE IN CURRENT LINE
          currentRowPixels += charSpace;
          //now let's add this character to the formatted string
          formattedText.append(c);
          //increase current row char
          currentRowChars += 1;
        }
      } else {
        // ADD CHAR WIDTH TO CURRENT WORD

        int charWidth = font!=null? font.getCharWidth(c)+f_spacingWidth:0;

        currentWordPixels += charWidth;
        currWord.append(c);

        // currWord is not yet in formattedText, so the '\n' lands before the whole word, and the
        // word's pixels carry over to the new row.
        if (addNewlines && ((currentRowPixels + currentWordPixels) > maxPixelWidth || (currentRowChars + currWord.length()) > maxTextLength)) {
          // ADJUST DIMENSION
          if (currentRowPixels > ti.pixelWidth) {
            ti.pixelWidth = currentRowPixels;
          }

          if (currentRowChars > ti.textWidth) {
            ti.textWidth = currentRowChars;
          }

          ti.pixelHeight += f_charHeight;
          currentRowPixels = 0;
          ti.textHeight++;
          currentRowChars = 0;

          //add cr to formatted text
          formattedText.append('\n');
        }

        // check DELIMITER
        if (delimiter) {
          // ADD WORD WIDTH TO ROW
          currentRowPixels += currentWordPixels;

          // RESET WORD WIDTH
          currentWordPixels = 0;

          // ADD WORD TO FORMATTED STRING
          formattedText.append(currWord);

          //increase current row char
          currentRowChars += currWord.length();

          // Hyphens and characters above U+00FF close the word right after themselves, so rows may
          // break there.
          currWord = new StringBuffer("");
        }
      }
    }
 
    // Text ending mid-word has no word-end character to count the last word.
    if (wordStarted) {
      updateWordCount(currWord.toString(), ti);
    }

    // Without a font every width is 0, so only the character limit applies.
    if (font != null) {
      // DONT FORGET THE LAST WORD WIDTH
      currentRowPixels += currentWordPixels;

      if (currentRowPixels > ti.pixelWidth) {
        ti.pixelWidth = currentRowPixels;
      }
    }

    currentRowChars += currWord.length();

    if (currentRowChars > ti.textWidth)
      ti.textWidth = currentRowChars;

    // DONT FORGET to ADD CURRENT WORD String
    formattedText.append(currWord);

    // IF THERE IS NO WORDS AND NO SPECIAL WORDS THAN THERE IS NOTHING HERE
    if(ti.wordCount.intValue() == 0 && ti.wordsNotToBeTranslated.intValue() == 0) {
      // Empty or whitespace-only text, with no tokens, has no lines at all.
      ti.pixelHeight = 0;
      ti.textHeight = 0;
    }
    else if(addNewlines) {
      // Reached when a row still exceeds the limit after wrapping, such as a single word wider
      // than it; MAX_VALUE then exceeds any height limit. Token widths are added only afterwards,
      // so they never trigger this.
      if(ti.pixelWidth.intValue() > maxPixelWidth)
        ti.pixelHeight = Integer.MAX_VALUE;
      
      if(ti.textWidth.intValue() > maxTextLength)
        ti.textHeight = Integer.MAX_VALUE;
    }
    
    //now let's set the text string to the formatted text
    ti.formattedText = formattedText.toString();
    
    //now get the text length without newlines
    String textNoTokensTemp = text.replaceAll("\r","");
    // Line breaks do not count towards the length: "Hi\r\nthere" gives 7, plus each token's
    // default length.
    textNoTokensTemp = textNoTokensTemp.replaceAll("\n","");
    
    ti.totalTextLength = textNoTokensTemp.length()+totalTokensLength;
    // Token widths are added to the widest row, wherever the tokens stood.
    ti.pixelWidth += totalTokensPixelWidth; 
    
    //NOW CHECK FOR ASIAN LANGUAGES
    if("zh".equals(lang) || "jp".equals(lang)) {
      // For zh and jp the per-character count from the loop is kept.
      return ti;
    }
    else {
      //Change wordcounting technique
      ti.wordCount = 0;
      // Other languages are recounted by whitespace only, numbers included, while
      // wordsNotToBeTranslated keeps the loop's numeric words; a leading blank gives an empty
      // first element.
      String words[] = text.split("\\s+");
      for(int i = 0; i<words.length;i++) {
        String act = words[i];
        
        if(!"".equals(act.trim()))
          increaseWordCounter(act, ti, true);
      }
      return ti;
    }
    
  }
  
  /**
   * With countNumbers false, anything Double.parseDouble accepts is skipped.
   */
  protected static void increaseWordCounter(String s, TextInfo ti, boolean countNumbers) {    
    boolean isNumber = false;
    try {
      Double.parseDouble(s);
      isNumber = true;
    }
    catch(NumberFormatException nfe) {
      //So its a normal string -> ignore
    }
    
    if(countNumbers) 
      ti.wordCount++;
    else
      if(!isNumber) ti.wordCount++;
  }
  
  /**
   * Returns {text without tokens, sum of default lengths, sum of default pixel widths} and sets
   * wordsNotToBeTranslated to the number of matches.
   */
  private static Object[] getTextWithoutReservedTokens(String originText, List<ReservedToken> tokenList, TextInfo ti, boolean addSpace) {
    Object[] returnValue = {originText,0,0};
    
    // Without a token list the text is used as it is and the totals stay 0.
    if(tokenList == null) return returnValue;
    
    String text = new String(originText);
    
    //get all token indexes
    List<int[]> tokensInText = ReservedToken.parseText(text, tokenList);
    
    int tokensTotalLength = 0;
    int tokensTotalPixelWidth = 0;
    
    // now go through the text from back to the the front
    for (int i = tokensInText.size() - 1; i >= 0; i--) {
      // Each match is {index into tokenList, start, end}; cutting from the back keeps earlier
      // start/end positions valid when matches come in text order.
      int[] indexes = tokensInText.get(i);
      
      ReservedToken token = tokenList.get(indexes[ReservedToken.INDEX_TOKEN_STRING]);

      tokensTotalLength += token.getDefaultLength();
      tokensTotalPixelWidth += token.getDefaultPixelWidth();
       
      // An end of -1 returns the original text with zero totals and leaves wordsNotToBeTranslated
      // untouched, even if later tokens were already cut.
      if (indexes[ReservedToken.INDEX_TOKEN_END] == -1) {
        return returnValue;
      }
      
      // addSpace keeps the words on either side of a token apart.
      text = text.substring(0, indexes[ReservedToken.INDEX_TOKEN_START])+(addSpace ? " " : "")+ text.substring(indexes[ReservedToken.INDEX_TOKEN_END]);
    }
    
    ti.wordsNotToBeTranslated = tokensInText.size();
    
    returnValue[0] = text;
    returnValue[1] = tokensTotalLength;
    returnValue[2] = tokensTotalPixelWidth;
    
    return returnValue;
  }
  
  /**
   * Anything Double.parseDouble accepts, such as "1e3" or "NaN", counts as not to be translated;
   * the empty string throws, so it counts as a word.
   */
  private static void updateWordCount(String currWord, TextInfo ti) {

    try {
      Double.parseDouble(currWord);
      ti.wordsNotToBeTranslated+=1;
    }
    catch(NumberFormatException nfe) {
        ti.wordCount+=1;
    }
  }

  private static boolean isNewlineChar(char c) {
    if (c == '\n')
      return true;
    else
      return false;
  }

  private static boolean isWordEndChar(char c) {
    if (c == '\r' || c == '\t' || c == '\n' || // line break
        c == ' ' || // space
        c == '!' || c == '\"' || c == '#' || c == '\u00A4' || c == '%' || c == '\u0026' || c == '/' || c == '(' || c == ')' || c == '=' || c == '?' || // special
                                                                                                                                                   // characters
        c == ';' || c == ':' || c == '.' || c == ',' || c == '|' ||
        c == '<' || c == '>'
        )
      return true;
    else
      return false;
  }
  
  private static boolean isDelimiterChar(char c) {
    if (c == '-' || c > 255) {
      return true;
    } else {
      return false;
    }
  }
}
