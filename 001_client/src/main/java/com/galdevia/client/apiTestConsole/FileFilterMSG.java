/*
 * Accepts directories, so the chooser can still navigate, and files whose extension matches "MSG"
 * in any letter case; files with no extension are rejected.
 */
package com.galdevia.client.apiTestConsole;

import com.galdevia.client.exporters.ExportFileExtensions;
import com.galdevia.client.exporters.fileFilters.FileFilterBase;

import java.io.File;

// =================================================================================================
// Class FileFilterMSG
// =================================================================================================

public class FileFilterMSG extends FileFilterBase 
{
  // Whether the given file is accepted by this filter.
  @Override
  public boolean accept(File f) {
    if (f.isDirectory()) {
      return true;
    }
    // The extension comes from ExportFileExtensions.getExtension; null means the file has none,
    // and such a file is rejected.
    String extension = ExportFileExtensions.getExtension(f);
    if (extension != null) {
      if (extension.equalsIgnoreCase(getExtension())) {
        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  // The description of this filter.
  @Override
  public String getDescription() {
    return "MSG (*.msg)"; 
  }
  
  @Override
  public String getExtension() {
    // Upper case is enough here, because accept compares with equalsIgnoreCase.
    return "MSG";
  }
}
// ------------------------------------------------------------------------------
