/*
 * Contract for a pluggable component that attaches to a MapleServer, answers protocol requests
 * with text, reports its version and reloads settings.
 */
package com.galdevia.maple.connection.component;

import com.galdevia.maple.connection.interfaces.MapleServer;
import com.galdevia.maple.connection.mapleProtocol.IMapleProtocol;

public interface MapleComponent
{
	boolean initializeServer(MapleServer server);
	String invoke(IMapleProtocol mapleProtocol, MapleServer server);
	String getVersion();
	void refreshSettings();
}
