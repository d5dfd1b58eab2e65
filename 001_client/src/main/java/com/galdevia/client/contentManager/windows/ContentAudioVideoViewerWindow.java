package com.galdevia.client.contentManager.windows;

import com.galdevia.client.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.media.CannotRealizeException;
import javax.media.ControllerAdapter;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.Time;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Represents a dialog for the LD Audio/Video viewer.
 */
public class ContentAudioVideoViewerWindow extends JDialog implements ActionListener, ListSelectionListener, WindowListener {

    private static final long serialVersionUID = 1L;

    // -- data members -----------------------------------

    // dialog size
    private int WINDOW_WIDTH;
    private int WINDOW_HEIGHT;
    private int FILE_LIST_PANEL_MIN_WIDTH; // minimum width of the
                                           // list panel

    // media panel size
    private int MEDIA_PANEL_HEIGHT;

    // media time reset
    private static final Time TIME_ZERO = new Time(0);

    // Controller listener for the players
    private final MediaController mediaController = new MediaController();

    // action command identifiers
    private static final String ACTION_CLOSE = "close";

    // GUI elements
    private JPanel pnlMain;
    private JPanel pnlBottom;
    private JButton btnClose = null;

    // file list panel
    private int nbrFiles; // number of files in the list
    private JList fileList;

    // file names & embedded player and media panel
    private List<String> fileNames;
    private List<Object[]> mediaComponents;

    // keep a reference on the current player
    private Player currPlayer = null;
    private JPanel currMediaPanel = null;

    // Main panel split pane
    private JSplitPane splPane;

    // -- constructors -----------------------------------

    /**
     * Initializes a new instance of the ContentAudioVideoViewerWindow class.
     * 
     * @param owner
     *            The window's owner
     * @param fileNames
     *            The list of audio/video files to open
     */
    public ContentAudioVideoViewerWindow(Window owner, List<String> fileNames) {
        super(owner, "LD Audio/Video Viewer", Dialog.ModalityType.MODELESS);

        this.fileNames = fileNames;
        // A null list fails here. An empty list gives a dialog with no media, because selectFile
        // ignores index 0 when there are no files.
        nbrFiles = fileNames.size();

        // Must run before the size is computed, since it sets FILE_LIST_PANEL_MIN_WIDTH. For
        // example, a list 80 px wide gives 100, so the width starts at 270.
        createFileList();

        // set the dialog size (has to be done beforehand because creating the media panels
        // may change it)
        WINDOW_WIDTH = 170 + FILE_LIST_PANEL_MIN_WIDTH;
        // 22 px per file plus 75, so three files give 141.
        WINDOW_HEIGHT = nbrFiles * 22 + 75;

        mediaComponents = new ArrayList<Object[]>();

        // Entries stay in fileNames order, and updateMediaPanel and closeAllPlayers look them up
        // by list index. Each call may overwrite the window size: a video sets 950x660 and an
        // error sets only the width, so the last such file decides the width.
        for (int i = 0; i < nbrFiles; i++) {
            mediaComponents.add(createMediaPanel(fileNames.get(i)));
        }

        // set the media panel size (has to be done
        // afterwards
        // because creating the media panels may set the
        // window size itself)
        MEDIA_PANEL_HEIGHT = WINDOW_HEIGHT - 60;

        // Runs after the media panels are built, so the main panel and close button use the final
        // WINDOW_WIDTH and MEDIA_PANEL_HEIGHT (for a video, 660 - 60 = 600).
        Initialize();

        // Releases all players when the dialog closes.
        addWindowListener(this);
        setLocationRelativeTo(owner);
    }

    // -- methods ----------------------------------------

    /**
     * Initializes the dialog.
     */
    private void Initialize() {

        // create + show GUI
        createMainPanel();
        createBottomPanel();

        // The size must be set before the first file is selected below, because updateMediaPanel
        // clamps the divider against getWidth().
        setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
        setResizable(true);

        getContentPane().add(pnlMain, BorderLayout.CENTER);
        getContentPane().add(pnlBottom, BorderLayout.SOUTH);

        // start first media file for preview
        selectFile(0, true);
    }

    /**
     * Create the dialog's footer panel.
     */
    private void createBottomPanel() {
        pnlBottom = new JPanel(null);
        pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        pnlBottom.setPreferredSize(new Dimension(100, 30));

        // close button
        btnClose = new JButton();
        // Absolute position taken from the initial width; the null layout keeps it there when the
        // dialog is resized.
        btnClose.setBounds(WINDOW_WIDTH - 110, 5, 90, 20);
        btnClose.setText("Close");
        btnClose.setActionCommand(ACTION_CLOSE);
        btnClose.addActionListener(this);
        btnClose.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
        pnlBottom.add(btnClose);

        // Enter closes the dialog.
        getRootPane().setDefaultButton(btnClose);
    }

    /**
     * Create the object representing the list of files.
     */
    private void createFileList() {
        String[] fileNameArray = new String[nbrFiles]; // create a
        // String[]
        // for the
        // files
        for (int i = 0; i < nbrFiles; i++) {
            String fileName = fileNames.get(i);
            // lastIndexOf gives -1 when there is no separator, so the whole name is kept. With '/'
            // as separator, "dir/clip.wav" shows as "clip.wav".
            fileNameArray[i] = fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1); // pure
            // name
            // only
        }

        fileList = new JList(fileNameArray);
        fileList.addListSelectionListener(this);
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Measured after the list holds all names, plus a 20 px margin. Used both for the window
        // width and for clamping the divider.
        FILE_LIST_PANEL_MIN_WIDTH = (int) fileList.getMinimumSize().getWidth() + 20;
    }

    /**
     * Create the dialog's main panel.
     */
    private void createMainPanel() {
        pnlMain = new JPanel(null);
        pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        pnlMain.setPreferredSize(new Dimension(WINDOW_WIDTH, MEDIA_PANEL_HEIGHT));
        pnlMain.setLayout(new BorderLayout());

        // split pane
        splPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        // add the file list to the right component of the split panel
        JPanel pnlFileList = new JPanel();
        pnlFileList.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        pnlFileList.add(fileList);

        // the file list component gets a minimum width but is allowed to
        // extend vertically
        pnlFileList.setMinimumSize(new Dimension(FILE_LIST_PANEL_MIN_WIDTH, (int) fileList.getMinimumSize().getHeight()));
        splPane.setRightComponent(pnlFileList);

        // Pushes the list to the right edge; updateMediaPanel then pulls the divider back so the
        // list stays visible.
        splPane.setDividerLocation(WINDOW_WIDTH - 1); // set the file list panel at the margin;
        // will then be updated dynamically with media change
        pnlMain.add(splPane, BorderLayout.CENTER);
    }

    /**
     * Creates the embedded player and its media panel for the given file.
     * 
     * @param fileName The media file name
     * @return An array holding the player (may be null) and its media panel
     */
    private Object[] createMediaPanel(String fileName) {
        // prefer light-weight components over heavy-weight ones
        Manager.setHint(Manager.LIGHTWEIGHT_RENDERER, true);
        JPanel mediaPanel = new JPanel();
        Player player = null;
        try {
            URL url = new File(fileName).toURI().toURL();

            // create a realized player for the file
            player = Manager.createRealizedPlayer(url);

            // Lets the end of each file stop, rewind and advance to the next file.
            player.addControllerListener(mediaController);

            // get the visual component
            mediaPanel.setLayout(new BorderLayout());
            Component videoScreen = player.getVisualComponent();
            // Only files with a visual component resize the window, to a fixed 950x660; audio
            // keeps the list-based size.
            if (videoScreen != null) { // video view
                mediaPanel.add(videoScreen, BorderLayout.CENTER);
                WINDOW_WIDTH = 950;
                WINDOW_HEIGHT = 660;
            }

            // 20 px of minimum height per file.
            mediaPanel.setMinimumSize(new Dimension(80, nbrFiles * 20));

            // JMF's control panel is left out: when shown it calls Component.getPeer(), which
            // Java 9 removed.
        } catch (MalformedURLException e) {
            // On any failure the player stays null and the panel shows the message; every use of
            // the player checks for null.
            mediaPanel = createErrorMessage("Error: Unknown file!");
            e.printStackTrace();
        } catch (NoPlayerException e) {
            mediaPanel = createErrorMessage("Error: File format not supported by LD Audio/Video player!");
            e.printStackTrace();
        } catch (CannotRealizeException e) {
            mediaPanel = createErrorMessage("Error: File format not supported by LD Audio/Video player!");
            e.printStackTrace();
        } catch (IOException e) {
            mediaPanel = createErrorMessage("Error: Unknown file!");
            e.printStackTrace();
        }

        // Slot 0 is the player (null on failure) and slot 1 its panel; updateMediaPanel and
        // closeAllPlayers cast in this order.
        Object[] mediaComponents = new Object[2];
        mediaComponents[0] = player;
        mediaComponents[1] = mediaPanel;
        return mediaComponents;
    }

    /**
     * Creates a panel showing an error message.
     * 
     * @param text The error message
     * @return The error message panel
     */
    private JPanel createErrorMessage(String text) {
        // Changes the width of the whole dialog, not just this panel: a 100 px list gives 440.
        WINDOW_WIDTH = 340 + FILE_LIST_PANEL_MIN_WIDTH; // width to avoid problems with video and
        // error text
        int ERROR_PANEL_HEIGHT = WINDOW_HEIGHT - 60;

        // create the error message panel
        JPanel panel = new JPanel();
        // Uses the height at the moment of the call, which an earlier video file may already have
        // raised to 660.
        panel.setBounds(0, 0, WINDOW_WIDTH, ERROR_PANEL_HEIGHT);

        JLabel lblText = new JLabel();
        lblText.setBounds(10, 10, WINDOW_WIDTH - 20, 40);
        lblText.setText(text);
        panel.add(lblText);

        return panel;
    }

    /**
     * Sets the specified file as active one.
     * 
     * @param index The file index
     * @param startPlayer Determines if the file's player needs to be started for preview
     */
    private void selectFile(int index, boolean startPlayer) {
        // An index at or past the end does nothing, so automatic advance stops after the last
        // file.
        if (index >= nbrFiles) {
            return;
        }
        // The listener is detached so this programmatic selection does not trigger valueChanged,
        // which would stop the player and update the panel a second time.
        fileList.removeListSelectionListener(this);
        fileList.setSelectedIndex(index);
        fileList.addListSelectionListener(this);

        updateMediaPanel(index);

        // start the player automatically for preview
        if (startPlayer && currPlayer != null) {
            currPlayer.start();
        }
    }

    /**
     * Updates the media panel.
     * 
     * @param index The file index
     */
    private void updateMediaPanel(int index) {
        // get new media components from the list and set them
        Object[] mediaComps = mediaComponents.get(index);
        currPlayer = (Player) mediaComps[0];
        currMediaPanel = (JPanel) mediaComps[1];

        // calculate the max divider position to avoid the file list panel from being overlapped
        int dividerLocation = splPane.getDividerLocation();

        // The divider saved above is clamped below to width - list width - 20, so the media panel
        // never covers the list. For example, 950 - 100 - 20 = 830.
        splPane.setLeftComponent(currMediaPanel);

        // sets to the minimum location of both current location and maximum end location
        splPane.setDividerLocation(Math.min(dividerLocation, this.getWidth() - FILE_LIST_PANEL_MIN_WIDTH - 20));

        pnlMain.validate();
    }

    // -- ActionListener methods -------------------------

    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();

        if (actionCommand.equals(ACTION_CLOSE)) { // Close
            dispose();
        }
    }

    // -- ListSelectionListener methods ------------------

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Stops and rewinds the file being left so it restarts from the beginning. The newly
        // selected file is not started.
        if (currPlayer != null) {
            currPlayer.stop();
            currPlayer.setMediaTime(TIME_ZERO); // reset player
        }

        int selectedIndex = fileList.getSelectedIndex();
        updateMediaPanel(selectedIndex);
    }

    // -- helper classes ---------------------------------

    /**
     * Implementation of a controller listener.
     */
    class MediaController extends ControllerAdapter {
        /**
         * After the last file the next index is out of range, so playback simply ends.
         */
        @Override
        public void endOfMedia(EndOfMediaEvent e) {
            if (currPlayer != null) {
                currPlayer.stop();
                currPlayer.setMediaTime(TIME_ZERO); // reset player
            }

            selectFile(fileList.getSelectedIndex() + 1, true);
        }
    }

    /**
     * Skips entries whose player could not be created.
     */
    private void closeAllPlayers() {
        for (int i = 0; i < nbrFiles; i++) {
            Object[] mediaComps = mediaComponents.get(i);
            Player player = (Player) mediaComps[0];
            if (player != null) {
                player.close();
            }
        }
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
        // Reached after dispose(), for example from the Close button; windowClosing handles the
        // title-bar close.
        closeAllPlayers();
    }

    @Override
    public void windowClosing(WindowEvent e) {
        closeAllPlayers();
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }
}
