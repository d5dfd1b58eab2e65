/*
 * Static helpers for building and styling Swing dialogs laid out with absolute bounds: image
 * conversion and icon composition, colour darkening, tab stops, window centring, text
 * highlighting, keyboard tweaks for text components, and factories that create labels, text
 * fields, check boxes and header bars at given coordinates and add them to a panel. The factories
 * share the row height constants and the ApplLook colours and fonts. The text-field factories also
 * attach a copy/paste popup, the extra clipboard keys from extendCutCopyPasteFeature and undo
 * support. The search highlight first clears the painter's earlier marks through removeHighlights,
 * then adds new ones, and can render the result as HTML.
 */
package com.galdevia.client.utils;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.guiComponents.MWFlatButton;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.undoManager.TextUndoManager;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * Gui-Util class
 */
public final class GuiUtil {
  /**
   * Orientation codes for the labeled factories: txHORIZONTAL puts the value to the right of its
   * caption, and any other value puts it one row below.
   */
  public static final int txHORIZONTAL  = 0;
  public static final int txVERTICAL    = 1;
  /**
   * Pixel heights of one form row; the factories place rows with ROW_HEIGHT, while getRowHeight
   * picks one of the three by the application text size.
   */
  public static final int ROW_HEIGHT    = 20;
  public static final int ROW_HEIGHT_BIG = 30;
  public static final int ROW_HEIGHT_BIGGEST = 40;

  /**
   * Copies the image onto an opaque RGB canvas of the same size. The image must already be loaded,
   * since getWidth(null) returns -1 until its size is known. Transparent pixels end up black,
   * because the canvas starts zeroed and has no alpha.
   */
  public static BufferedImage convertImageToBufferedImage(Image im) {
    BufferedImage bi = new BufferedImage(im.getWidth(null),im.getHeight(null),BufferedImage.TYPE_INT_RGB);
    Graphics     bg = bi.getGraphics();

    bg.drawImage(im, 0, 0, null);

    bg.dispose();

    return bi;
  }

  /**
   * Replaces every UIManager default whose value is a FontUIResource with the given font;
   * components whose UI is installed afterwards pick it up, while existing ones keep the font
   * their UI already installed.
   */
  public static void setUIFont (FontUIResource f){
    Enumeration<Object> keys = UIManager.getDefaults().keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      Object value = UIManager.get (key);
      if (value instanceof FontUIResource)
        UIManager.put (key, f);
      }
    }

  /**
   * Darkens by ten percent, e.g. (200,100,50) becomes (180,90,45).
   */
  public static Color darker(Color color) {
    return darker(color, 0.9);
  }
  
  /**
   * Scales each RGB channel by factor and truncates toward zero, and Math.max clamps negative
   * results to 0. Alpha is not carried over, so the result is opaque.
   */
  public static Color darker(Color color, double factor) {
    Color darkerColor = new Color(Math.max((int)(color.getRed() * factor),  0),
                                  Math.max((int)(color.getGreen() * factor),0),
                                  Math.max((int)(color.getBlue() * factor), 0));
    return darkerColor;
  }
  
  /**
   * Builds ten evenly spaced tab stops from the width of 'w' in the pane's current font. For
   * example, an 8-pixel 'w' with 4 characters per tab gives stops at 32, 64, ... 320. The tab set
   * is merged into the paragraph attributes of the text present at call time.
   */
  public static void setTabStops(JTextPane textPane, int charactersPerTab) {
    FontMetrics fm = textPane.getFontMetrics(textPane.getFont());
    int charWidth  = fm.charWidth('w');
    int tabWidth   = charWidth * charactersPerTab;

    TabStop[] tabs = new TabStop[10];

    for (int j = 0; j < tabs.length; j++) {
      int tab = j + 1;
      tabs[j] = new TabStop(tab * tabWidth);
    }

    TabSet tabSet = new TabSet(tabs);
    SimpleAttributeSet attributes = new SimpleAttributeSet();
    StyleConstants.setTabSet(attributes, tabSet);
    int length = textPane.getDocument().getLength();
    textPane.getStyledDocument().setParagraphAttributes(0, length, attributes, false);
    }

  /**
   * Loads both icons from ResourceManager by id and delegates to the ImageIcon overload.
   */
  public static ImageIcon createOverlayIcon(int iconResourceId, int overlayResourceId) {
    ImageIcon imageIcon        = ResourceManager.getResource(iconResourceId);
    ImageIcon overlayImageIcon = ResourceManager.getResource(overlayResourceId);
    return createOverlayIcon(imageIcon, overlayImageIcon);
    }
  
  public static ImageIcon createOverlayIcon(ImageIcon imageIcon, int overlayResourceId) {
    ImageIcon overlayImageIcon = ResourceManager.getResource(overlayResourceId);
    return createOverlayIcon(imageIcon, overlayImageIcon);
    }

  /**
   * Composes an ARGB image at least 18x18 pixels: the base icon is centred in it, and the overlay
   * is drawn unscaled at the top-left corner on top. A 16x16 base gives insets of 1,1; a 24x20
   * base sets the canvas to its own size with no inset.
   */
  public static ImageIcon createOverlayIcon(ImageIcon imageIcon, ImageIcon overlayImageIcon) {
    int width  = 18;
    int height = 18;
    if (imageIcon.getIconWidth() > width) {
      width = imageIcon.getIconWidth();
      }
    if (imageIcon.getIconHeight() > height) {
      height = imageIcon.getIconHeight();
      }
    int insetX = width - imageIcon.getIconWidth();
    int insetY = height - imageIcon.getIconHeight();
    // Odd leftovers round down, so with a 15-pixel base the left inset is 1 and the right gap is
    // 2.
    insetX = (insetX > 0) ? insetX / 2 : 0;
    insetY = (insetY > 0) ? insetY / 2 : 0;
    BufferedImage buffImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2 = buffImg.createGraphics();
    g2.drawImage(imageIcon.getImage(), insetX, insetY, null);
    g2.drawImage(overlayImageIcon.getImage(), 0, 0, null);
    return new ImageIcon(buffImg);
    }

  /**
   * Runs the icon's pixels through DisabledIconFilter via a FilteredImageSource, and the toolkit
   * builds a new image from that filtered source.
   */
  public static ImageIcon createDisabledIcon(ImageIcon icon) {
    ImageFilter           filter   = new DisabledIconFilter();
    ImageProducer         producer = new FilteredImageSource(icon.getImage().getSource(), filter);
    Image                 disabledImage = Toolkit.getDefaultToolkit().createImage(producer);
    return new ImageIcon(disabledImage);
    }

  /**
   * Positions container over relativeToContainer using its screen location. Each axis is centred
   * where the reference is larger and aligned to the reference's edge otherwise: a 200-wide dialog
   * over an 800-wide frame at x=100 lands at x=400. The reference must be showing, because
   * getLocationOnScreen throws otherwise.
   */
  public static void centerContainerRelativeTo(Container container, Container relativeToContainer) {
    Point topLeft             = relativeToContainer.getLocationOnScreen();
    Dimension parentSize      = relativeToContainer.getSize(); 
    Dimension size            = container.getSize();
    int                   x,y;
     
    if (parentSize.width > size.width) {
      x = ((parentSize.width  - size.width) / 2) + topLeft.x;
      } 
    else {
      x = topLeft.x;
      }
    if (parentSize.height > size.height) {
      y = ((parentSize.height  - size.height) / 2) + topLeft.y;
      } 
    else {
      y = topLeft.y;
      }
    container.setLocation(x, y);
    }
  
  /**
   * Marks every occurrence of highlightText with highlightPainter after clearing that painter's
   * old marks. Text wrapped in slashes, like /a+b/, is compiled as a regular expression over the
   * raw document text, where caseSensitive and ignorePunctuation have no effect. Otherwise a plain
   * substring search runs, lowercasing both sides when caseSensitive is false and, with
   * ignorePunctuation, splitting the query into separate terms. Without returnTextAsHTML, or with
   * no highlights on the component, the result is an empty string; an empty query returns the
   * plain text when HTML is requested. Exceptions are swallowed.
   */
  public static String highlight(JTextComponent textComponent, 
                                 String         highlightText,
                                 boolean        caseSensitive,
                                 boolean        ignorePunctuation,
                                 Highlighter.HighlightPainter highlightPainter, 
                                 boolean        returnTextAsHTML) {
    StringBuffer htmlHighlightedText = null;
    // A one-element array, so the same variable can later hold the split terms of the
    // punctuation-free query.
    String []    highlightTextArray  = new String[] { highlightText };
    // First remove all old highlights
    removeHighlights(textComponent, highlightPainter);

    if (highlightTextArray[0].equals("")) {
      return (returnTextAsHTML) ? textComponent.getText() : "";
      }

    try {
      Highlighter highlighter = textComponent.getHighlighter();
      Document doc = textComponent.getDocument();
      
      boolean isRegexpMatch = false;
      // Both conditions hold when the query starts and ends with '/'; the slashes are stripped
      // before compiling.
      if (highlightTextArray[0].indexOf("/") == 0 
            && highlightTextArray[0].lastIndexOf('/') == (highlightTextArray[0].length() - 1)) {
        isRegexpMatch = true;
        highlightTextArray[0] = highlightTextArray[0].substring(1, highlightTextArray[0].length() - 1);
        }

      if (isRegexpMatch) {
        String text = doc.getText(0, doc.getLength());
        Pattern p = Pattern.compile(highlightTextArray[0]);
        Matcher m = p.matcher(text);
        while (m.find()) {
          highlighter.addHighlight(m.start(), m.end(), highlightPainter);
          }
        }
      else {
        String text = caseSensitive ? doc.getText(0, doc.getLength()) : doc.getText(0, doc.getLength()).toLowerCase();
        highlightTextArray[0] = caseSensitive ? highlightTextArray[0] : highlightTextArray[0].toLowerCase();  

        if (ignorePunctuation) {
          // Each punctuation character becomes a space, so "foo,bar" is searched as the two terms
          // foo and bar.
          highlightTextArray[0] = highlightTextArray[0].replaceAll("\\p{Punct}"," ");
          if (highlightTextArray[0].length() == 0) {
            return (returnTextAsHTML) ? textComponent.getText() : "";
            }
          highlightTextArray = highlightTextArray[0].split(" ");
          }

        for (int i = 0; i < highlightTextArray.length; i++) {
          int len = 0;
          // Finds non-overlapping matches of each term: after a hit the search resumes at its end,
          // so "aa" in "aaa" is marked once, at 0-2.
          for (int pos = 0; (pos = text.indexOf(highlightTextArray[i],pos)) >= 0; pos += len) {
            highlighter.addHighlight(pos, pos + highlightTextArray[i].length(), highlightPainter);
            len = highlightTextArray[i].length();
            // An empty term, which split yields for consecutive separators, would match at the
            // same offset forever, so the loop stops after its first hit.
            if (len == 0) {
              break;
              }
            }
          }
        }
        // Return the highlighted text as HTML <font bgcolor="">
        Highlighter.Highlight[] highlights = highlighter.getHighlights();
        // The HTML is built from every highlight on the component, including those of other
        // painters, because getHighlights is not filtered by painter.
        if (returnTextAsHTML && highlights.length > 0) {
          htmlHighlightedText = new StringBuffer("<html>");
          String       originalText = doc.getText(0, doc.getLength());
          int          index = 0;

          Arrays.sort(highlights, new Comparator<Highlighter.Highlight>() {
            public int compare(Highlighter.Highlight a, Highlighter.Highlight b) {
              return (a.getStartOffset() != b.getStartOffset()) ? a.getStartOffset() - b.getStartOffset() : a.getEndOffset() - b.getEndOffset();
              }
            });
          // Text is copied from the end of the previous highlight to the start of the next. The
          // highlights are therefore sorted by start and end offset; overlapping highlights still
          // make substring throw.
          for (int i = 0; i < highlights.length; i++) {
            Highlighter.Highlight highlight = highlights[i];
            Highlighter.HighlightPainter painter = highlight.getPainter();
            // Red is the fallback for painters that are not DefaultHighlightPainter or that have
            // no colour of their own; otherwise the painter's RGB goes into bgcolor, e.g.
            // "rgb(255,255,0)".
            String               color     = "rgb(255,0,0)";
            if (painter instanceof javax.swing.text.DefaultHighlighter.DefaultHighlightPainter) {
              Color c = ((DefaultHighlighter.DefaultHighlightPainter) painter).getColor();
              color   = (c != null) ? new StringBuilder("rgb(").append(c.getRed()).append(",").append(c.getGreen()).append(",").append(c.getBlue()).append(")").toString() : color;
              }              
            int start = highlight.getStartOffset();
            int stop  = highlight.getEndOffset();
            // Copies the unmarked text since the previous highlight, then the marked span wrapped
            // in a font tag: text "a b" with b marked red yields <html>a <font
            // bgcolor="rgb(255,0,0)">b</font></html>.
            htmlHighlightedText.append(originalText.substring(index,start));
            htmlHighlightedText.append(new StringBuilder("<font bgcolor=\"").append(color).append("\">").append(originalText.substring(start,stop)).append("</font>").toString());
            index     = stop;
            }
          htmlHighlightedText.append(originalText.substring(index));
          htmlHighlightedText.append("</html>");
          }
      } 
    catch (Exception e) {
      }
    return (htmlHighlightedText != null) ? htmlHighlightedText.toString() : "";
    }
    
  /**
   * Adds one highlight over [start, end). Offsets outside the document raise BadLocationException,
   * which is swallowed, so nothing is marked.
   */
  public static void highlight(JTextComponent textComponent, int start, int end, Highlighter.HighlightPainter highlightPainter) {
    try {
      Highlighter highlighter = textComponent.getHighlighter();
      highlighter.addHighlight(start, end, highlightPainter);
      }
    catch (BadLocationException e) {}
    }

  /**
   * adds the alternative cut-, copy- and paste key strokes to a text component
   * - copy: Ctrl+Insert
   * - paste: Shift+Insert
   * - cut: Shift+Delete
   */
  public static void extendCutCopyPasteFeature(JTextComponent txtText) {
    // getInputMap() returns the map used while the component has focus, so these keys only act
    // then; the action names resolve through the component's ActionMap.
    InputMap inputMap = txtText.getInputMap();
    KeyStroke key;

    key = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_INSERT, java.awt.event.InputEvent.CTRL_MASK);
    inputMap.put(key, DefaultEditorKit.copyAction);

    key = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_INSERT, java.awt.event.InputEvent.SHIFT_MASK);
    inputMap.put(key, DefaultEditorKit.pasteAction);

    key = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, java.awt.event.InputEvent.SHIFT_MASK);
    inputMap.put(key, DefaultEditorKit.cutAction);
    }

  /**
   * all text components can use the TAB key to set free the focus (and not to set a TAB)
   */
  public static void changeTabBehavior(JTextComponent txtText) {
    // The sets replace the component's defaults for forward and backward traversal, so Tab moves
    // focus out instead of being inserted as text, and only Tab and Shift+Tab traverse.
    Set<KeyStroke> forwardSet = new HashSet<KeyStroke>();
    forwardSet.add(KeyStroke.getKeyStroke("TAB"));
    txtText.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardSet);
 
    Set<KeyStroke> backwardSet = new HashSet<KeyStroke>();
    backwardSet.add(KeyStroke.getKeyStroke("shift TAB"));
    txtText.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardSet);
    }
  
  /**
   * Removes all highlights painted by the given painter from the text component
   */
  public static void removeHighlights(JTextComponent textComponent, Highlighter.HighlightPainter highlightPainter) {
    // Painters are compared by identity, so the caller must pass the very instance used when
    // adding. The loop works on the array taken before any removal.
    Highlighter highlighter = textComponent.getHighlighter();
    Highlighter.Highlight[] hilites = highlighter.getHighlights();

    for (int i = 0; i < hilites.length; i++) {
      Highlighter.Highlight hi = hilites[i];
      if (hi.getPainter() == highlightPainter) {
        highlighter.removeHighlight(hilites[i]);
        }
      }
    }
  
  /**
   * Unlike the factories, which keep a disabled field enabled but read-only, this really enables
   * or disables the component. The disabled text colour is set to the normal foreground, so only
   * the background shows the state.
   */
  public static void setTextFieldEnabled(JTextComponent txtField, boolean enabled) {      
    txtField.setEnabled(enabled);
    txtField.setDisabledTextColor(ApplLook.FG_COLOR_TEXT);
    if (enabled) {
      txtField.setBackground(ApplLook.BG_COLOR_TEXT);
      }
    else {
      txtField.setBackground(ApplLook.BG_COLOR_TEXT_DISABLED);
      }
    }

  /**
   * Creates a single-row field at absolute bounds, which take effect in a panel without a layout
   * manager. A disabled field is made read-only and unfocusable instead of calling
   * setEnabled(false). With a null panel the caller must add the field itself.
   */
  public static JTextField newTextField(int insetX, int insetY, int width, String text, JPanel pnlPanel, boolean enabled) {
    JTextField txtField = new JTextField(text);
    txtField.setBounds(insetX, insetY, width, ROW_HEIGHT);
    if (!enabled) {
      txtField.setEditable(false);
      txtField.setFocusable(false);
      txtField.setBackground(ApplLook.BG_COLOR_TEXT_DISABLED);
      }
    else {
      txtField.setBackground(ApplLook.BG_COLOR_TEXT);
      }
    txtField.setForeground(ApplLook.FG_COLOR_TEXT);
    txtField.setComponentPopupMenu(TransferManager.createCopyPastePopupMenu());
    if (pnlPanel != null) {
      pnlPanel.add(txtField);
      }

    extendCutCopyPasteFeature(txtField);
    // enable undo manager support for textfields
    TextUndoManager.getUndoManager(txtField);

    return txtField;
    }
  
  /**
   * Shortcut that adds no tooltip and shows the caption in bold.
   */
  public static JTextField newLabeledTextField(int insetX, int insetY, int lWidth, int tWidth, String caption, 
                                               String text, JPanel pnlPanel, boolean enabled, int orientation) {
    return newLabeledTextField(insetX, insetY, lWidth, tWidth, caption, text, pnlPanel, enabled, orientation, null, true);
    }
 
   /**
    * creates and returns a labeled textfield.
    * 
    * @param orientation txHORIZONTAL / txVERTICAL
    */
  public static JTextField newLabeledTextField(int insetX, int insetY, int lWidth, int tWidth, String caption, 
                                               String text, JPanel pnlPanel, boolean enabled, int orientation, 
                                               String toolTipText, boolean bold) {
    // Bold captions are wrapped in <html><b>, so the caption is rendered as HTML and any markup in
    // it takes effect.
    if (bold) {
      caption = new StringBuilder("<html><b>").append(caption).append("</b></html>").toString();
      }
    JLabel lblLabel = new JLabel(caption);
    lblLabel.setBounds(insetX, insetY, lWidth, ROW_HEIGHT);
    JTextField txtField = new JTextField(text);
    // Horizontal: the field starts lWidth pixels right of the label on the same row, e.g. insetX
    // 10 and lWidth 100 put it at x=110. Vertical: it sits one ROW_HEIGHT below the label at the
    // same x.
    if (orientation == txHORIZONTAL) {
      txtField.setBounds(insetX+lWidth, insetY, tWidth, ROW_HEIGHT);
      }
    else {
      txtField.setBounds(insetX, insetY+ROW_HEIGHT, tWidth, ROW_HEIGHT);
      }
    if (!enabled) {
      txtField.setEditable(false);
      txtField.setFocusable(false);
      txtField.setBackground(ApplLook.BG_COLOR_TEXT_DISABLED);
      }
    else {
      txtField.setBackground(ApplLook.BG_COLOR_TEXT);
      }
    txtField.setForeground(ApplLook.FG_COLOR_TEXT);
    // The tooltip goes on both label and field, so it shows over either one.
    if (toolTipText != null) {
      lblLabel.setToolTipText(toolTipText);
      txtField.setToolTipText(toolTipText);
      }
    if (pnlPanel != null) {
      pnlPanel.add(lblLabel);
      pnlPanel.add(txtField);
      }
    txtField.setComponentPopupMenu(TransferManager.createCopyPastePopupMenu());
    extendCutCopyPasteFeature(txtField);
    // enable undo manager support for textfields
    TextUndoManager.getUndoManager(txtField);
    return txtField;
    }
  
  /**
   * Same layout as newLabeledTextField, but the value is a JLabel. Only the value label gets the
   * copy/paste popup and is returned; the caption label is reachable only through the panel.
   */
  public static JLabel newLabeledLabel(int insetX, int insetY, int lWidth, int tWidth, String caption, 
                                       String text, JPanel pnlPanel, int orientation, boolean bold) {
    if (bold) {
      caption = new StringBuilder("<html><b>").append(caption).append("</b></html>").toString();
      }
    JLabel lblLabel = new JLabel(caption);
    lblLabel.setBounds(insetX, insetY, lWidth, ROW_HEIGHT);
    JLabel lblField = new JLabel(text);
    if (orientation == txHORIZONTAL) {
      lblField.setBounds(insetX+lWidth, insetY, tWidth, ROW_HEIGHT);
      }
    else {
      lblField.setBounds(insetX, insetY+ROW_HEIGHT, tWidth, ROW_HEIGHT);
      }
    if (pnlPanel != null) {
      pnlPanel.add(lblLabel);
      pnlPanel.add(lblField);
      }
    lblField.setComponentPopupMenu(TransferManager.createCopyPastePopupMenu());
    return lblField;
    }

  /**
   * Maps the application text size to a row height: small and normal give 20, big 30, biggest 40,
   * and any other value keeps 20. The factories in this class still place rows with the fixed
   * ROW_HEIGHT.
   */
  public static int getRowHeight() {
    int rowHeight = GuiUtil.ROW_HEIGHT;
    int applTextSize = ApplicationEngine.getApplicationTextSize();
    switch (applTextSize) {
      case ApplicationEngine.TEXT_SIZE_SMALL                                            : rowHeight = GuiUtil.ROW_HEIGHT; 
                                                          break;
      case ApplicationEngine.TEXT_SIZE_NORMAL                                            : rowHeight = GuiUtil.ROW_HEIGHT; 
                                                          break;
      case ApplicationEngine.TEXT_SIZE_BIG                                            : rowHeight = GuiUtil.ROW_HEIGHT_BIG; 
                                                          break;
      case ApplicationEngine.TEXT_SIZE_BIGGEST                                            : rowHeight = GuiUtil.ROW_HEIGHT_BIGGEST; 
                                                          break;
      default                                           : break;
      }
    return rowHeight;
    }

  /**
   * With a null panel the caller must add the label itself.
   */
  public static JLabel newLabel(int insetX, int insetY, int width, String text, JPanel pnlPanel) {
    JLabel label  = new JLabel(text);
    label.setBounds(insetX, insetY, width, ROW_HEIGHT);
    if (pnlPanel != null) {
      pnlPanel.add(label);
      }
    return label;
    }

  /**
   * Stacks three labels: a 40-pixel background bar image, a 32x32 icon inset by 5,4, and the text
   * in BIG_FONT starting 30 pixels in. The bar is added first and the other two are moved to
   * z-order 0, in front of it. The panel is not null-checked here. Returns the bar label.
   */
  public static JLabel createBigHeader(int x, int y, int width, String text, ImageIcon icon, JPanel pnlPanel) {
    JLabel lblBigBar = new JLabel();
    lblBigBar.setBounds(x, y, width, 40);
    lblBigBar.setIcon(ResourceManager.getResource(ResourceManager.RES_BG_BAR_IMAGE));
    pnlPanel.add(lblBigBar);

    JLabel lblIcon = new JLabel(icon); 
    lblIcon.setBounds(x+5, y+4, 32, 32);
    pnlPanel.add(lblIcon);
    pnlPanel.setComponentZOrder(lblIcon, 0);

    JLabel lblDataObjectName = new JLabel(text);
    lblDataObjectName.setBounds(x+30, y, width, 40);
    lblDataObjectName.setOpaque(false);
    lblDataObjectName.setFont(ApplLook.BIG_FONT);
    pnlPanel.add(lblDataObjectName);
    pnlPanel.setComponentZOrder(lblDataObjectName, 0);
    return lblBigBar;
    }

  /**
   * The button spans the full width, and the MEDIUM_FONT caption label starts 32 pixels in, over
   * the button. setAssociatedLabel links the label to the button, while the label is added to the
   * panel separately.
   */
  public static MWFlatButton createActionButton(int x, int y, int width, String text, ImageIcon icon, JPanel pnlPanel) {
    MWFlatButton flatButton = new MWFlatButton(icon);
    flatButton.setBounds(x, y, width, 32);
    pnlPanel.add(flatButton);

    JLabel lblLabel = new JLabel(text);
    lblLabel.setBounds(x+32, y, width, 32);
    lblLabel.setOpaque(false);
    lblLabel.setFont(ApplLook.MEDIUM_FONT);
    flatButton.setAssociatedLabel(lblLabel);

    pnlPanel.add(lblLabel);
    return flatButton;
    }
  
  /**
   * A row-height bar image from RES_BG_BAR_IMAGE_SMALL with the BIG_LABEL_FONT text 5 pixels in,
   * moved in front of it. Both labels are returned, bar first.
   */
  public static JLabel[] newBigLabel(int x, int y, int width, String text, JPanel pnlPanel) {
    JLabel lblBar = new JLabel();
    lblBar.setBounds(x, y, width, ROW_HEIGHT);
    lblBar.setIcon(ResourceManager.getResource(ResourceManager.RES_BG_BAR_IMAGE_SMALL));
    pnlPanel.add(lblBar);
    JLabel lblBigLabel = new JLabel(text);
    lblBigLabel.setBounds(x+5, y, width, ROW_HEIGHT);
    lblBigLabel.setOpaque(false);
    lblBigLabel.setFont(ApplLook.BIG_LABEL_FONT);
    pnlPanel.add(lblBigLabel);
    pnlPanel.setComponentZOrder(lblBigLabel, 0);
    return new JLabel[] { lblBar, lblBigLabel };
    }
  
  /**
   * Non-opaque, so the panel's background shows behind the box. Passing false for enabled disables
   * it; true leaves the default enabled state.
   */
  public static JCheckBox newCheckBox(int insetX, int insetY, int width, String caption, boolean selected, boolean enabled, JPanel pnlPanel) {
    JCheckBox cbxCheckBox = new JCheckBox(caption);
    cbxCheckBox.setSelected(selected);
    cbxCheckBox.setBounds(insetX, insetY, width, ROW_HEIGHT);
    cbxCheckBox.setOpaque(false);
    if (!enabled) {
      cbxCheckBox.setEnabled(false);
      }
    if (pnlPanel != null) {
      pnlPanel.add(cbxCheckBox);
      }
    return cbxCheckBox;
    }
  }
