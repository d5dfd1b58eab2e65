/*
 * A modeless, undecorated dialog lets a user edit a Maple header and a message body, send them
 * over the host server's Maple connection, and read back the returned header and body with the
 * elapsed time. Save writes the trimmed header, a blank line ("\r\n\r\n") and then the body into
 * one file, and Open splits a file again at its first blank line. Sending copies the header fields
 * from the header pane into the connection's MapleProtocol, fills in the message variables, sends,
 * and then receives in the same call before filling the result pane. The mapleProtocol field keeps
 * the protocol found by the last send, so that Close and the raw-data checkbox can act on it. All
 * components have fixed bounds and are registered with a Rescaler, which moves them when the
 * window is resized.
 */
package com.galdevia.client.apiTestConsole;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientDesktop;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.transferManager.UnicodePasteTransferHandler;
import com.galdevia.client.undoManager.TextUndoManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.maple.connection.interfaces.MapleVersion;
import com.galdevia.maple.connection.mapleProtocol.MapleProtocol;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.TransferHandler;
import javax.swing.border.EtchedBorder;

/**
 * Dialog for composing Maple messages, sending them to the server and showing the response.
 */
@SuppressWarnings({"serial"})
public class ApiTestConsole extends JDialog implements ActionListener, ComponentListener
{
  
  // =============================================================================================
  
  private static final long serialVersionUID = 1L;
  
  // Action commands set on the buttons and the checkbox, and matched in actionPerformed to choose
  // the handler.
  private static final String ACTION_SAVE = "save";
  private static final String ACTION_SAVE_AS = "save_as";
  private static final String ACTION_OPEN = "open";
  private static final String ACTION_SEND = "send";
  private static final String ACTION_CLOSE = "close";
  private static final String ACTION_CLEAR = "clear";
  private static final String ACTION_RAW_MESSAGE = "raw_message";
  // Initial dialog size; the fixed bounds in createMainPanel (panes 680 wide from x 5, buttons at
  // x 695 and 90 wide, so up to 785) are laid out to fit inside it.
  private static final int WINDOW_WIDTH = 800;
  private static final int WINDOW_HEIGHT = 710; 
  // Vertical step of one label line, 20 px, used to move y below each label.
  private static final int ROW = 20;

  private JPanel pnlMain;
  private JLabel lblElapsedTime; 
  private JTextPane txtMapleHeader;
  private JTextPane txtMessage;
  private JTextArea txtResult;
  private JButton btnSave = null;
  private JButton btnSaveAs = null;
  private JButton btnOpen = null;
  private JButton btnSend = null;
  private JButton btnClose = null;
  private JButton btnClear = null;
  private JCheckBox cbxRawMessageData = null;
  
  // The rescaler class is used to resize components on the panel.
  protected Rescaler rescaler = new Rescaler();
  
  // Manager to retrieve connection data.
  private ConnectionManager connectionManager;

  // Name of current message file, or null if no file has been loaded.
  private String currentFileName = null;
  // Set on every send attempt, to null as well when no Maple connection exists. Close resets it to
  // process received messages, and the raw-data checkbox only asks to resend once a send has found
  // a protocol.
  private MapleProtocol mapleProtocol = null;
      
  // =============================================================================================
  //
  // Constructor
  //
  // =============================================================================================

  public ApiTestConsole ()
  {
    super (ApplicationEngine.getDesktop (), "API Test Console", Dialog.ModalityType.MODELESS);
    Initialize();
    setUndecorated(true);
    // Called after Initialize has set the 800x710 size, so the centring uses the real size.
    setLocationRelativeTo (ApplicationEngine.getDesktop());    
    // The connection manager is fetched once here; sendMessage asks it for the current connection
    // on every send.
    connectionManager = ApplicationEngine.getServerConnection(ApplicationEngine.getHostServerId());
  }
  
  // =============================================================================================
  //
  // Initialization
  //
  // =============================================================================================

  private void Initialize()
  {
    setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
    setResizable(true);
    
    createMainPanel();
    // Must run after createMainPanel, because the defaults are written into panes created there.
    setDefaultMapleHeader();
    setDefaultMessage();
    
    // Add panel to window.
    this.getContentPane().add(pnlMain, BorderLayout.CENTER);

    // Add listeners.
    addComponentListener(this);
  }

  // =============================================================================================
  //
  // Create Main Panel
  //
  // =============================================================================================

  private void createMainPanel() 
  {
    // Create and initialize panel.
    final Font CODE_FONT = new Font("Monospaced", Font.PLAIN, 12);
    final int SIDE_MARGIN = 5;
    int y = SIDE_MARGIN;
    // Null layout: each child is placed only by its setBounds call, and later moved only by the
    // rescaler.
    pnlMain = new JPanel(null);
    pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    
    // Create transfer handler.
    TransferHandler transferHandeler = new UnicodePasteTransferHandler();
    
    // Buttons are laid out in their own column on the right.
    int buttonY = y + ROW;
    // Initialize Buttons.
    btnSend = new JButton();
    // Buttons sit at x 695, just right of the panes (5 + 680 = 685), which leaves a 10 px gap.
    btnSend.setBounds(695, buttonY, 90, 20);
    btnSend.setText("Send");
    btnSend.setActionCommand(ACTION_SEND);
    btnSend.addActionListener(this);
    btnSend.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SERVER));
    rescaler.addComponent(btnSend, false, false, true, false);
    pnlMain.add(btnSend);

    // Button column trace: buttonY starts at 5 + 20 = 25 (Send), then 49 (Close), 89 (Open, after
    // a 40 px gap), 113 (Save) and 137 (Save As).
    buttonY += 24;
    // Initialize Buttons.
    btnClose = new JButton();
    btnClose.setBounds(695, buttonY, 90, 20);
    btnClose.setText("Close");
    btnClose.setActionCommand(ACTION_CLOSE);
    btnClose.addActionListener(this);
    btnClose.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
    rescaler.addComponent(btnClose, false, false, true, false);
    pnlMain.add(btnClose);
    
    buttonY += 40;
    btnOpen = new JButton();
    btnOpen.setBounds(695, buttonY, 90, 22);
    btnOpen.setText("Open...");
    btnOpen.setActionCommand(ACTION_OPEN);
    btnOpen.addActionListener(this);
    btnOpen.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER));
    rescaler.addComponent(btnOpen, false, false, true, false);
    pnlMain.add(btnOpen);
    
    buttonY += 24;
    btnSave = new JButton();
    btnSave.setBounds(695, buttonY, 90, 22);
    btnSave.setText("Save");
    btnSave.setActionCommand(ACTION_SAVE);
    btnSave.addActionListener(this);
    btnSave.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SAVE));
    rescaler.addComponent(btnSave, false, false, true, false);
    pnlMain.add(btnSave);

    buttonY += 24;
    btnSaveAs = new JButton();
    btnSaveAs.setBounds(695, buttonY, 90, 22);
    btnSaveAs.setText("Save As...");
    btnSaveAs.setActionCommand(ACTION_SAVE_AS);
    btnSaveAs.addActionListener(this);
    btnSaveAs.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SAVE));
    rescaler.addComponent(btnSaveAs, false, false, true, false);
    pnlMain.add(btnSaveAs);
    buttonY += 24;

    // Init Maple Header.
    GuiUtil.newLabel(SIDE_MARGIN, y, 400, "<html><b>Maple Header:</b> " +
                     "(values set will override default header values)</html>", pnlMain);
    // The header label is at y 5, so the header pane starts at 25 and ends at 125.
    y += ROW;
    // Initialize Text area. 
    txtMapleHeader = new JTextPane();
    txtMapleHeader.setComponentPopupMenu(TransferManager.createCopyPastePopupMenu());
    GuiUtil.extendCutCopyPasteFeature(txtMapleHeader);
    txtMapleHeader.setFont(CODE_FONT);
    txtMapleHeader.setTransferHandler(transferHandeler);
    JScrollPane spnHeaderText = new JScrollPane(txtMapleHeader);
    spnHeaderText.setBounds(SIDE_MARGIN, y, 680, 100);
    rescaler.addComponent(spnHeaderText, true, false, false, false);
    pnlMain.add(spnHeaderText);

    
    // 25 + 120 = 145 for the message label, 20 px below the header pane; the message pane then
    // runs from 165 to 365.
    y += 120;
    // Init Message Data Area.
    GuiUtil.newLabel(SIDE_MARGIN, y, 600, "<html><b>Message Text:</b> (data to be sent " +
                     "to server. Variables that can be used: &lt;$SecId$&gt; and &lt;$ClientVersion$&gt;) )</html>", pnlMain);
    y += ROW;
    // Initialize Text area. 
    txtMessage = new JTextPane();
    txtMessage.setComponentPopupMenu(TransferManager.createCopyPastePopupMenu());
    GuiUtil.extendCutCopyPasteFeature(txtMessage);
    TextUndoManager.getUndoManager(txtMessage); 
    txtMessage.setFont(CODE_FONT);
    txtMessage.setTransferHandler(transferHandeler);
    JScrollPane spnMessageText = new JScrollPane(txtMessage);
    spnMessageText.setBounds(SIDE_MARGIN, y, 680, 200);
    rescaler.addComponent(spnMessageText, true, true, false, false);
    pnlMain.add(spnMessageText);

    // 165 + 220 = 385 for the result labels; the result pane runs from 405 to 645, and the
    // checkbox goes at 405 + 245 = 650.
    y += 220;
    // Init Result Area.
    JLabel lblResult = GuiUtil.newLabel(SIDE_MARGIN, y, 250, "<html><b>Result:</b> (data returned from the server)</html>", pnlMain);
    rescaler.addComponent(lblResult, false, false, false, true);
    JLabel lblResultTime = GuiUtil.newLabel(SIDE_MARGIN + 260, y, 80, "<html><b>Elapsed time:</b></html>", pnlMain);
    rescaler.addComponent(lblResultTime, false, false, false, true);
    lblElapsedTime = GuiUtil.newLabel(SIDE_MARGIN + 340, y, 100, "", pnlMain);
    rescaler.addComponent(lblElapsedTime, false, false, false, true);
    y += ROW;
    // Initialize Text area.
    txtResult = new JTextArea();
    // Wrapping is off, so long response lines keep their layout and scroll sideways inside the
    // JScrollPane.
    txtResult.setWrapStyleWord(false);
    txtResult.setLineWrap(false);
    txtResult.setComponentPopupMenu(TransferManager.createCopyPastePopupMenu());
    GuiUtil.extendCutCopyPasteFeature(txtResult);
    txtResult.setFont(CODE_FONT);
    txtResult.setTransferHandler(transferHandeler);
    JScrollPane spnResultText = new JScrollPane(txtResult);
    spnResultText.setBounds(SIDE_MARGIN, y, 680, 240);

    btnClear = new JButton();
    // Clear shares y with the top of the result pane (405), so it sits beside the text it empties.
    btnClear.setBounds(695, y, 90, 20);
    btnClear.setText("Clear");
    btnClear.setActionCommand(ACTION_CLEAR);
    btnClear.addActionListener(this);
    rescaler.addComponent(btnClear, false, false, true, false);
    pnlMain.add(btnClear);
    y += 245;
    // Toggling this box goes through actionPerformed, which offers to resend the current message.
    cbxRawMessageData = new JCheckBox("Show Raw Message Data (not processed for encryption and compression)");
    cbxRawMessageData.setBounds(SIDE_MARGIN, y, 500, 20);
    cbxRawMessageData.setActionCommand(ACTION_RAW_MESSAGE);
    cbxRawMessageData.addActionListener(this);
    pnlMain.add(cbxRawMessageData);
    rescaler.addComponent(cbxRawMessageData, false, false, false, true);
    rescaler.addComponent(spnResultText, true, false, false, true);
    pnlMain.add(spnResultText);
    y += ROW;
  }
  
  // =============================================================================================
  
  private void setDefaultMapleHeader()
  {
    // Client information.
    String mapleHeader = "MAPLE/1.1\r\n" +
    "Client: galdevia-client\r\n" +
    "Destination: com.galdevia.server.Connector\r\n" +
    "Id: \r\n" +
    "Message-Name: \r\n" +
    "Message-Type: text\r\n" +
    "Message-Charset: UTF8\r\n" +
    "Message-Encrypted: false\r\n" +
    "Message-Compressed: false\r\n";
    
    // Every header line ends in CRLF; Id and Message-Name are left empty for the user to fill in.
    txtMapleHeader.setText(mapleHeader);
    txtMapleHeader.setCaretPosition(0);
 }
  
  // =============================================================================================
  
  private void setDefaultMessage()
  {
    // The <$SecId$> and <$ClientVersion$> markers are left in the text and only replaced in
    // sendMessage at send time, so saved files keep them.
    String message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
      "<EXECUTION secId=\"<$SecId$>\" client=\"AppClient\" version=\"<$ClientVersion$>\">\r\n" +
      "  <TASK name=\"\">\r\n" +
      "     <OBJECT>\r\n" +
      "     </OBJECT>\r\n" +
      "     <WHERE>\r\n" +
      "     </WHERE>\r\n" +
      "  </TASK>\r\n" +
      "</EXECUTION>\r\n";

    txtMessage.setText(message);
    txtMessage.setCaretPosition(0);
    
  }
  
  // =============================================================================================
  //
  // Save Message
  //
  // =============================================================================================
  
  public void saveMessage(boolean saveAs) 
  {
    // Check if a new save name is required.
    if (saveAs || currentFileName == null) {
      // A chooser appears only for Save As or when no file has been opened or saved yet; otherwise
      // the current path is reused.
      JFileChooser fc = new JFileChooser();
      fc.setDialogTitle("Save Message");
      fc.setAcceptAllFileFilterUsed(true);
      FileFilterMSG fileFilterMSG = new FileFilterMSG();
      fc.addChoosableFileFilter(fileFilterMSG);
      fc.setFileFilter(fileFilterMSG);
      
      // An empty string means no directory is stored, and the chooser then starts in the working
      // directory.
      String startDir = ApplicationEngine.getDefaultDirectory("DefaultDirectories/AdminConsole");
      if (!startDir.equals("")) {
        fc.setCurrentDirectory(new File(startDir));
      } else {
        fc.setCurrentDirectory(new File("."));
      }

      // Cancelling returns before anything is written, and currentFileName stays unchanged.
      int returnVal = fc.showSaveDialog(this);

      if (returnVal != JFileChooser.APPROVE_OPTION) {
        return;
      }
  
      File file = fc.getSelectedFile();    
      currentFileName = file.getPath();
      String path = file.getAbsolutePath();
      // Keeps the directory with its trailing separator, e.g. "/data/msgs/req" becomes
      // "/data/msgs/", which then becomes the next starting directory.
      path = path.substring(0, path.lastIndexOf(File.separatorChar) + 1);
      ApplicationEngine.setDefaultDirectory("DefaultDirectories/AdminConsole", path);
    }
    
    // Save Maple header with message.
    String contents = txtMapleHeader.getText();
    // Trimming drops the header's trailing CRLF, so exactly the appended "\r\n\r\n" separates
    // header from body, which is the marker openMessage splits on.
    contents = contents.trim();
    contents += "\r\n\r\n";
    contents += txtMessage.getText();

    // Add extension to file name if not present.
    if (new File(currentFileName).getName().indexOf('.') == -1) {
      // Only the file name is checked, so a dotted directory such as "dir.v2/req" still gets it.
      currentFileName += ".msg";
    }

    // Save the message.
    try {
      File file = new File(currentFileName);
      // The file is written as UTF8, the same charset openMessage reads with.
      StringUtility.writeStringToFile(contents, file, "UTF8", false);
    } catch (IOException e) {
      // An I/O failure is only printed; currentFileName keeps the new name, so the next Save
      // targets the same path.
      e.printStackTrace();
    }
  }
  
  // =============================================================================================
  // Open Message
  // =============================================================================================
  
  public void openMessage() 
  {
    JFileChooser fc = new JFileChooser();
    fc.setDialogTitle("Open message file");
    FileFilterMSG fileFilterMSG = new FileFilterMSG();
    fc.addChoosableFileFilter(fileFilterMSG);
    fc.setFileFilter(fileFilterMSG);
    
    String startDir = ApplicationEngine.getDefaultDirectory("DefaultDirectories/AdminConsole");
    if (!startDir.equals("")) {
      fc.setCurrentDirectory(new File(startDir));
    } else {
      fc.setCurrentDirectory(new File("."));
    }

    // Show file chooser dialog.
    int returnVal = fc.showOpenDialog(ApplicationEngine.getDesktop());
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = fc.getSelectedFile();    
      String path = file.getAbsolutePath();
      path = path.substring(0, path.lastIndexOf(File.separatorChar) + 1);
      // The directory is remembered before reading, so it is kept even if the file then fails to
      // load.
      ApplicationEngine.setDefaultDirectory("DefaultDirectories/AdminConsole", path);
      // Open file and process contents.
      try {
        File fileToOpen = file;
        String message = StringUtility.readStringFromFile(fileToOpen, "UTF8");

        // Split contents from maple header and message.
        int index = message.indexOf("\r\n\r\n");
        // Needs a non-empty header before the first blank line. Otherwise the panes and
        // currentFileName are left unchanged, so a later Save does not overwrite this file.
        if (index > 0) {
          // Limit 2 splits only at the first blank line; later blank lines stay in the message
          // body.
          String messageData[] = message.split("\r\n\r\n", 2);
          txtMapleHeader.setText(messageData[0]);
          txtMessage.setText(messageData[1]);
          txtMapleHeader.setCaretPosition(0);
          txtMessage.setCaretPosition(0);
          currentFileName = file.getPath();
        }
      } catch (IOException e) {
        // A read failure is only printed, and the panes keep their previous text.
        e.printStackTrace();
      }
    } 
  }

  // =============================================================================================
  //
  // Send Message
  //
  // =============================================================================================

  public void sendMessage()
  {
    
    // Initialize and send message.
    String header = txtMapleHeader.getText();
    String message = txtMessage.getText();

    // The protocol is looked up on every send, so a reconnect between sends is picked up. It is
    // stored in the field before the null check, so a failed lookup also clears it.
    MapleProtocol mapleProtocol = connectionManager.getConection().getMapleProtocol();
    this.mapleProtocol = mapleProtocol;
    if (mapleProtocol == null) {
      ApplicationEngine.outputMessageBox("Information", "You are currently not connected to the server with a Maple-connection. This message can't be sent.");
      return;
    }

    // Each value is pulled from the header pane by its prefix including the trailing space, and
    // all eight are copied into the protocol before the message is set.
    String headerClient = mapleProtocol.getHeaderProperty(header, "Client: ");
    String headerDestination = mapleProtocol.getHeaderProperty(header, "Destination: ");
    String headerId = mapleProtocol.getHeaderProperty(header, "Id: ");
    String headerMessageName = mapleProtocol.getHeaderProperty(header, "Message-Name: ");
    String headerMessageType = mapleProtocol.getHeaderProperty(header, "Message-Type: ");
    String headerMessageCharset = mapleProtocol.getHeaderProperty(header, "Message-Charset: ");
    String headerMessageEncrypted = mapleProtocol.getHeaderProperty(header, "Message-Encrypted: ");
    String headerMessageCompressed = mapleProtocol.getHeaderProperty(header, "Message-Compressed: ");
      
    mapleProtocol.setHeaderClient(headerClient);
    mapleProtocol.setHeaderDestination(headerDestination);
    mapleProtocol.setHeaderId(headerId);
    mapleProtocol.setHeaderMessageName(headerMessageName);
    mapleProtocol.setHeaderMessageType(headerMessageType);
    mapleProtocol.setHeaderMessageCharset(headerMessageCharset);
    mapleProtocol.setHeaderMessageEncrypted(headerMessageEncrypted);
    mapleProtocol.setHeaderMessageCompressed(headerMessageCompressed);
        
    // Change the session id and client version tags.
    message = StringUtility.replaceAll(message, "<$SecId$>", ApplicationEngine.getLoggedInUserId());
    MapleVersion version = ApplicationEngine.getVersion();
    // The version comes from ApplicationEngine.getVersion at send time.
    message = StringUtility.replaceAll(message, "<$ClientVersion$>", version.getModuleVersion());
    
    // Send the message and set the result received.
    mapleProtocol.setMessage(message, headerMessageCharset);
    // A checked box asks the protocol to leave received data unprocessed. The flag stays on the
    // protocol after this dialog returns, until Close resets it.
    mapleProtocol.setProcessReceivedMessage(!cbxRawMessageData.isSelected());
 
    // Receiving happens inside this same call, so the wait cursor stays until the result is shown.
    ApplicationEngine.setCursorWait(this);

    // Timing starts just before sendData, so it includes the send as well as the header receive.
    long startTime = System.currentTimeMillis();
    mapleProtocol.sendData(headerId);
    receiveDataAndShowResult(headerId, startTime);
    
    ApplicationEngine.setCursorNormal(this);
    
  }
  
  // ------------------------------------------------------------------------------------------------------------

  private void receiveDataAndShowResult(String headerId, long startTime)
  {
    // The response header is read first, and its Message-Type decides between stream and
    // single-message reading.
    mapleProtocol.recieveHeader(headerId);
    boolean isStream = "stream".equals(mapleProtocol.getHeaderMessageType());
    // Elapsed time is taken right after the header arrives, so reading the body, even a long
    // stream, is not counted.
    long timeElapsed = System.currentTimeMillis() - startTime;

    boolean rawMessage = cbxRawMessageData.isSelected();
    if (mapleProtocol == null) return;
    // The header text is built from the raw bytes up to the header length, with the platform
    // default charset.
    String header = new String(mapleProtocol.getRawHeaderData(), 0, mapleProtocol.getHeaderLength());
    String message = null;
    if (isStream) {
      try {
        // The numeric argument is 1000 * 60 * 10 = 600000.
        InputStream response = mapleProtocol.recieveDataStream(headerId, 1000 * 60 * 10, false);
        StringBuffer text = new StringBuffer();
        int len = 0;
        byte[] buffer = new byte[20000];
        // Each chunk of up to 20000 bytes is decrypted and then checked for the end-of-stream
        // marker; when the marker is found, len is cut to its index and the loop stops after
        // appending that last piece.
        while ((len = response.read(buffer)) != -1) {
          // decrypt returns the array that the next read fills, so buffer may be a different array
          // on each pass.
          buffer = mapleProtocol.decrypt(buffer, len);
          int endOfStreamIndex = mapleProtocol.getEndOfStreamIndex(buffer, len);
          len = endOfStreamIndex != -1 ? endOfStreamIndex : len;
          // Each chunk is decoded on its own as UTF-8 and appended.
          String t = new String(buffer, 0, len, "UTF8");
          text.append(t);
          if (endOfStreamIndex != -1) break;
        }
        message = text.toString();
      } catch (Exception e) {}
    } else {
      // For a non-stream message the whole body is received first. Raw mode then shows the raw
      // bytes up to the message length, decoded with the platform default charset, and otherwise
      // the protocol's processed message is shown.
      mapleProtocol.recieveData(true, headerId, 0, false); 
      if (rawMessage) {
        message = new String(mapleProtocol.getRawMessageData(), 0, mapleProtocol.getHeaderMessageLength());      
      } else {
        message = mapleProtocol.getMessage();
      }
    }
    
    // Header and body are joined as they are, with no separator added.
    txtResult.setText(header + message);
    txtResult.setCaretPosition(0);
    // Worked example: 125432 ms gives 432 ms, then 125 s gives 5 s, then 2 minutes, so "2 m, 5 s,
    // 432 ms". Minutes are not reduced further, so 90 minutes show as "90 m".
    int milliSeconds = (int) (timeElapsed % 1000);
    timeElapsed /= 1000;
    int seconds = (int) (timeElapsed % 60);
    timeElapsed /= 60;
    int minutes = (int) (timeElapsed);
    lblElapsedTime.setText(minutes + " m, " + seconds + " s, " + milliSeconds +  " ms");
}
  
  // Writes the bytes to fileName, replacing any existing content; I/O errors are printed, not
  // rethrown.
  protected void writeFile(byte[] data, String fileName )
  {
    try {
      OutputStream out = new FileOutputStream(fileName);
      out.write(data);
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
    } 
  }
  
  // =============================================================================================
  //
  // Implementation of the ComponentListener Interface
  //
  // =============================================================================================

  // Other methods of the ComponentListener Interface
  @Override public void componentHidden (ComponentEvent arg0) {}
  @Override public void componentMoved (ComponentEvent arg0) {}
  @Override public void componentShown (ComponentEvent arg0) {}

  // Respond to resizing of the window.
  @Override public void componentResized (ComponentEvent arg0)
  {
    // Locate components using the rescaler thus ensuring
    // that they scale smoothly when the window is resized.
    rescaler.rescaleComponents(getSize());
    repaint();
  }

  // =============================================================================================
  //
  // Implementation of the ActionListener Interface
  //
  // =============================================================================================

  @Override
  public void actionPerformed (ActionEvent e)
  {
    // Dispatches on the action command set on each button and the checkbox.
    String actionCommand = e.getActionCommand();
    if (actionCommand.equals(ACTION_SEND)) {

      sendMessage();
    }
    else if (actionCommand.equals(ACTION_CLOSE)) {

      // The protocol belongs to the connection, not to this dialog, so a send with raw data turned
      // on would otherwise leave it unprocessing for later users.
      if (mapleProtocol != null) {
        mapleProtocol.setProcessReceivedMessage(true);  
      }
      dispose();
    }
    else if (actionCommand.equals(ACTION_OPEN)) {

      openMessage();
    }
    else if (actionCommand.equals(ACTION_SAVE)) {

      saveMessage(false);
    }
    else if (actionCommand.equals(ACTION_SAVE_AS)) {

      saveMessage(true);
    }
    else if (actionCommand.equals(ACTION_CLEAR)) {

      // Clears only the result pane; the elapsed-time label keeps its last value.
      txtResult.setText("");
    }
    else if (actionCommand.equals(ACTION_RAW_MESSAGE)) {
      // Before any send has found a protocol, toggling only changes the box, and the next send
      // uses the new state.
      if (mapleProtocol == null) return;
      int result = ApplicationEngine.getDesktop().showYesNoDialog("Information", "The message will be re-sent to the server when this option is changed. Continue?", this);
      // 0 is the answer "yes".
      if (result == ClientDesktop.OPTION_YES) {
        // The resend uses the current pane contents, which may differ from the message sent last
        // time.
        sendMessage();
      }
    }
  }
 
// =============================================================================================
}
