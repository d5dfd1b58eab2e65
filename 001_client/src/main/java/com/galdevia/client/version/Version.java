/*
 * Reports the client module's fixed identity to the connection layer through the MapleVersion
 * interface: a name, a status letter and a three-part version number built from constants.
 */
package com.galdevia.client.version;

import com.galdevia.maple.connection.interfaces.MapleVersion;

public final class Version implements MapleVersion
{
    
    private static final String MODULE_NAME = "AppClient";
    private static final String MODULE_STATUS = "V";
    
    private static final int MAJOR_VERSION = 2;
    private static final int RELEASE_VERSION = 14;
    private static final int PATCH_VERSION = 143;
    
    public Version()
    {
        
    }
    
    public String getModuleName()
    {
        return MODULE_NAME;
    }
    
    @Override
    public String getModuleStatus()
    {
        return MODULE_STATUS;
    }
    
    public int getMajorVersion()
    {
        return MAJOR_VERSION;
    }
    
    public int getReleaseVersion()
    {
        return RELEASE_VERSION;
    }
    
    public int getPatchVersion()
    {
        return PATCH_VERSION;
    }
    
    @Override
    public String getModuleVersion()
    {
        // Joins the three constants with dots, so with major 2, release 14 and patch 143 the
        // result is "2.14.143".
        return new Integer(MAJOR_VERSION) + "." + new Integer(RELEASE_VERSION) + "." + new Integer(PATCH_VERSION);
    }

    /**
     * Accepts every module name and version without checking them.
     */
    public boolean isCompatibleWith(String moduleName, String version)
    {
        return true;
    }

}
