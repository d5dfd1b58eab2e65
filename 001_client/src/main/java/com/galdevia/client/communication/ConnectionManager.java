package com.galdevia.client.communication;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.utils.Debug;
import com.galdevia.server.common.maple.MapleExecution;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TimeZone;

import javax.swing.Timer;

/**
 * A wrapper class for Connection class encapsulating Connection authentication (login) and keeping connection Alive.
 * Allows Application Engine to handle just one connection at a time for simplicity.
 */
public class ConnectionManager implements ActionListener {
  // Standard names/values
  private static final String ACTION_KEEP_ALIVE = "KeepAlive";

  // Members
  private ServerConnection connection;
  private SecurityManager securityManager;
  private String serverId;
  private String connectionName;
  private int keepAliveInterval;
  private Timer keepAliveTimer = null;
  private TimeZone serverTimeZone;

  /**
   * Constructor for the connection manager. Connection manager uses the security manager to perform all the
   * authentication operations, creates and maintains the keep alive timer.
   * 
   * @param connection ServerConnection to be wrapped by this manager
   * @param securityManager SecurityManager communicating to server related to authentication
   * @param keepAliveInterval time interval in ms between keep alive signals sent to server to keep connection alive, 0 means no
   *          keep alive messages being sent/received
   */
  public ConnectionManager(ServerConnection connection, SecurityManager securityManager, int keepAliveInterval) {
    this.connection = connection;
    this.securityManager = securityManager;
    this.keepAliveInterval = keepAliveInterval;

    connectionName = "";
    serverId = "";
    if (keepAliveInterval > 0) {
      createKeepAliveTimer();
    }

  }

  private void createKeepAliveTimer() {
    keepAliveTimer = new Timer(keepAliveInterval, this);
    keepAliveTimer.setInitialDelay(keepAliveInterval);
    keepAliveTimer.setCoalesce(true);
    keepAliveTimer.setActionCommand(ACTION_KEEP_ALIVE);
    if (connection != null && connection.isConnected()) {
      keepAliveTimer.start();
    }
  }

  /**
   * @return True if connection has been setup and is operational
   */
  public boolean isConnected() {
    if (connection == null) {
      return false;
    }

    return connection.isConnected();
  }

  /**
   * Direct connection to connection host. Will also start the keep alive timer if it hasn't been started yet.
   * 
   * @return True if new connection created
   */
  public boolean connect() {
    if (connection == null) {
      return false;
    }

    if (keepAliveTimer != null && !keepAliveTimer.isRunning()) {
      keepAliveTimer.start();
    }
    return connection.connect();
  }

  /**
   * Tries to establish communication with the host again. On success the keep alive timer is started if it isn't running.
   */
  public boolean reconnect() {
    boolean result = connection.reconnect();

    // If reconnect okay but timer didn't start.
    if (result && keepAliveTimer != null && !keepAliveTimer.isRunning()) {
      keepAliveTimer.start();
    }

    return result;
  }

  /**
   * To shut down the connection. If keep alive timer is running it will be stopped.
   */
  public void disconnect() {
    if (connection == null) {
      return;
    }

    if (keepAliveTimer != null && keepAliveTimer.isRunning()) {
      keepAliveTimer.stop();
      Debug.output("ConnectionManager", "Keep Alive timer stoped! ");
    }
    connection.disconnect();
  }

  /**
   * To log to the connected server using login and password provided. On success the server time zone is stored.
   * 
   * @param userName userId given by the user for login,
   * @param password - password for the login.
   * @param agent flag passed on to the security manager login
   */
  public boolean login(String userName, String password, Boolean agent) {
    if (securityManager == null) {
      return false;
    }

    boolean result;
    try {

      result = securityManager.login(userName, password, agent);
      if (result) {
        String timeZoneId = securityManager.getServerTimeZoneId();
        serverTimeZone = TimeZone.getTimeZone(timeZoneId);
      }

    } catch (Exception e) {
      ApplicationEngine.printError("ConnectionManager.login", "Login failed: " + e);
      result = false;
    }

    return result;
  }

  /**
   * @return The connection currently handled by the connection manager
   */
  public ServerConnection getConection() {
    return connection;
  }

  /**
   * Sets the connection handled by this manager
   */
  public void setConection(ServerConnection conection) {
    this.connection = conection;
  }

  /**
   * @return The security manager handling all credentials related data
   */
  public SecurityManager getSecurityManager() {
    return securityManager;
  }

  /**
   * Sets the Security Manager handling the credentials for this connection
   */
  public void setSecurityManager(SecurityManager securityManager) {
    this.securityManager = securityManager;
  }

  /**
   * @return The security identifier provided by the security manager
   */
  public String getSecId() {
    return securityManager.getSecId();
  }

  /**
   * @return the serverTimeZone
   */
  public TimeZone getServerTimeZone() {
    return serverTimeZone;
  }

  /**
   * @return The server identifier for this connection
   */
  public String getServerId() {
    return serverId;
  }

  /**
   * Sets the server identifier for this connection
   *
   * @param serverId A identifier for the server serviced by this connection
   */
  public void setServerId(String serverId) {
    this.serverId = serverId;
  }

  /**
   * @return The name of the connection, probably the hostname or IP
   */
  public String getConnectionName() {
    return connectionName;
  }

  /**
   * Human readable name associated with this connection e.g. host name
   *
   * @param name String describing the connection
   */
  public void setConnectionName(String name) {
    connectionName = name;
  }

  /**
   * Sends keep alive signal to the server. No application data transferred, just keep alive signal
   *
   * @return True if keep alive performed fine
   */
  private boolean callKeepAlive() {
    // if data agent paused don't send keep alive so it won't wake up
    if (DataController.isDataAgentPaused()) {
      return true;
    }

    MapleExecution execution = connection.createExecution();
    if (!connection.executeStatement(execution, "MapleKeepAlive")) {
      ApplicationEngine.printError("ConnectionManager.callKeepAlive", "Keep alive call failed");
      return false;
    }

    Debug.output("ConnectionManager", "Keep Alive: Server successfully called");
    return true;
  }

  /**
   * Starts Keep Alive timer
   */
  public void startKeepAlive() {
    if (keepAliveTimer != null && !keepAliveTimer.isRunning()) {
      keepAliveTimer.start();
    }
  }

  /**
   * Stops Keep Alive timer
   */
  public void stopKeepAlive() {
    if (keepAliveTimer != null) {
      keepAliveTimer.stop();
    }
  }

  // Keep alive timer callback; stops the timer once the connection is lost
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals(ACTION_KEEP_ALIVE)) {
      if (connection.isConnected()) {
        Debug.output("ConnectionManager", "Keep Alive: Timer Action Called");
        callKeepAlive();
      } else {
        keepAliveTimer.stop();
      }
    }
  }
}
