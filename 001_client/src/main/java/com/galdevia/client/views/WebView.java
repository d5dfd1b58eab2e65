/*
 * Shows HTML pages in a read-only JEditorPane inside a scroll pane. A fixed start page is loaded
 * when the view is built, and a short HTML message replaces it if that load throws IOException.
 * Activated hyperlinks are loaded into the same pane through LinkTrace.
 */
package com.galdevia.client.views;

import com.galdevia.client.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class WebView extends View
   {
   private static final long serialVersionUID = 1L;

   public static final String VIEW_NAME = "WebView";
   public static final int ROW = 20;

   private JEditorPane editorPane;

   public WebView(String title)
      {
      super(title, VIEW_NAME);
      setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DETAIL));
      initialize();
      }

   private void initialize()
      {
      editorPane = new JEditorPane();
      editorPane.setEditable(false);
      editorPane.setContentType("text/html");
      // Link clicks are handled by LinkTrace, which loads each target into this same pane.
      editorPane.addHyperlinkListener(new LinkTrace(editorPane));

      JScrollPane editorScrollPane = new JScrollPane(editorPane);
      editorScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      editorScrollPane.setPreferredSize(new Dimension(250, 145));
      editorScrollPane.setMinimumSize(new Dimension(10, 10));

      try
         {
         editorPane.setPage("http://www.vendor-site.example");
         }
      catch (IOException e)
         {
         // When the load fails, the pane shows an inline HTML message in place of the page.
         editorPane.setContentType("text/html");
         editorPane.setText("<html>Can't find page!</html>");
         }

      // This scroll pane, which wraps editorPane, is the one added to the view.
      JScrollPane scrollPane = new JScrollPane(editorPane);

      setLayout(new BorderLayout());
      add(scrollPane, BorderLayout.CENTER);
      }

   /**
    * Reacts only to ACTIVATED events, which are link clicks, and ignores the events for entering
    * or leaving a link.
    */
   public class LinkTrace implements HyperlinkListener
      {
      private JEditorPane pane;

      public LinkTrace(JEditorPane pane)
         {
         this.pane = pane;
         }

      public void hyperlinkUpdate(HyperlinkEvent hE)
         {
         if (hE.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            {
            try
               {
               // Any exception from loading the target is caught here, so it does not escape the
               // listener.
               pane.setPage(hE.getURL());
               }
            catch (Exception ioe)
               {
               }
            }
         }
      }

   /**
    * Overrides the component method with an empty body, so calls leave the enabled state
    * unchanged.
    */
   public void setEnabled(boolean enabled)
      {
      }

   public void refresh()
      {
      }

   public void setActive(boolean active)
      {
      super.setActive(active);
      }

   public void setEditable(boolean editable)
      {
      }
   }
