/*
 * Describes one login on a server, while the live IServerConnection objects sit in a static map
 * keyed by "server:login:location" and are shared by every instance with the same key. Each
 * constructor either reuses the cached connection, updating its password or access token, or
 * builds a new one through ServerConnectionFactory. Every later method fetches it again through
 * getServerConnection. Token and password methods log failures and return null or do nothing. The
 * proxy methods call straight through and assume a cached connection exists.
 */
package com.talmezo.mobile;

import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.cdslib.ObjectId;
import com.talmezo.cds.cdslib.ServerConnectionFactory;

import java.util.HashMap;

/** A connection to a specific AMCC server, as well as information about a user logged into that server */
public class MMServerConnection {
    /** A URL for AMCC's CDS interface */
    public final String server;
    /**
     * Part of the cache key, together with server and location.
     */
    public final String login;
    /**
     * Not part of the key, so a changed password still maps to the same cache entry;
     * updatePassword replaces this value.
     */
    public       String password;
    public final String location;

    /**
     * Refreshes the token through checkAndUpdateAccessToken before reading it. Returns null when
     * no connection is cached or any step throws.
     */
    public String getAccessToken()
    {
        IServerConnection connection = null;
        try
        {
            connection = getServerConnection();
            if( connection == null )
                return null;
            connection.checkAndUpdateAccessToken();
            return connection.getAccessTokenAsString();
        }
        catch(Exception e)
        {
            MMMobile.logMessage(e.toString());
            return null;
        }
    }

    public void setAccessToken( String accessToken )
    {
        IServerConnection connection = null;
        try
        {
            connection = getServerConnection();
            if( connection == null )
                return;
            connection.setAccessToken( accessToken );
        }
        catch(Exception e)
        {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * Static and shared across instances. Entries are added by the constructors and are only ever
     * replaced, in updatePassword.
     */
    private static HashMap<String, IServerConnection> serverConnectionDict = new HashMap<>();


    /**
     *
     * @param server       A URL for AMCC's CDS interface
     * @param login        user login
     * @param password     cleartext password
     * @param location     location identifier, part of the connection cache key
     */
    public MMServerConnection (String server, String login, String password, String location) {
        this.server = server;
        this.login = login;
        this.password = password;
        this.location = location;
        try {
            // Reuse keys on server, login and location only, so a different password for the same
            // key rebuilds the cached connection through updatePassword rather than adding a
            // second entry.
            if (serverConnectionDict.containsKey(key())) {
                MMMobile.logMessage("reusing AMCC ServerConnection with key " + key());
                if (getServerConnection().getPassword().equals(this.password))
                    MMMobile.logMessage("password is still good");
                else {
                    MMMobile.logMessage("password changed - updating cache");
                    updatePassword(this.password);
                }
            } else {
                MMMobile.logMessage("creating new AMCC ServerConnection for key " + key());
                IServerConnection serverConnection = ServerConnectionFactory.constructServerConnection(server, login, password, location);
                serverConnectionDict.put(key(), serverConnection);
            }
        } catch (Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * UAA-based authentication constructor for MMServerConnection class.  The login is set to "UAA-not-used".
     * The access token is passed in here so that jobs posting and transcript fetching works.
     * @param server       A URL for AMCC's CDS interface
     * @param accessToken  well formed access token string
     * @param location     location identifier, part of the connection cache key
     */

    public MMServerConnection( String server, String accessToken, String location ) {
        this.server = server;
        // The fixed placeholder login means every UAA connection to the same server and location
        // shares the key server + ":UAA-not-used:" + location.
        this.login = "UAA-not-used";
        this.password = "";
        this.location = location;
        try {
            if (serverConnectionDict.containsKey(key())) {
                MMMobile.logMessage("reusing AMCC ServerConnection (UAA) with key " + key());
                // On reuse, only the token of the cached connection is replaced; no new connection
                // is built.
                setAccessToken(accessToken);
            } else {
                MMMobile.logMessage("creating new AMCC ServerConnection for key " + key());
                IServerConnection serverConnection = ServerConnectionFactory.constructServerConnection(server, "UAA-not-used", this.password, location, "", "", accessToken, "");
                serverConnectionDict.put(key(), serverConnection);
                // The token is set again after construction even though it was also passed to the
                // factory.
                setAccessToken(accessToken);
            }
        } catch (Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * Returns null when no entry exists for this key; exceptions are logged and also give null.
     */
    IServerConnection getServerConnection() {
        IServerConnection iServerConnection = null;
        try {
            if (serverConnectionDict.containsKey(key())) {
                iServerConnection = serverConnectionDict.get(key());
            }
        } catch (Exception e) {
            MMMobile.logMessage(e.toString());
        }
        return  iServerConnection;
    }

    private String key() {
        // The password is left out, so password changes do not split the cache.
        return server + ":" + login + ":" + location;
    }

    @Override
    public String toString() {
        return getClass().getName() + "@" + Integer.toHexString(hashCode()) + ":  " +
                "login=" + login + "  " +
                "location=" + location + "  " +
                "server=+" + server;
    }

    /** changes the password in the server connection and also the serverConnectionDict. */
    public void updatePassword(String newPassword){
        try{
            // The CDS home is read from the old connection before it is replaced and copied onto
            // the new one. If nothing is cached, the lookup returns null and the resulting
            // exception is logged, leaving the password and the map unchanged.
            ObjectId cdsHome = getServerConnection().getCdsHome();
            IServerConnection serverConnection = ServerConnectionFactory.constructServerConnection(server, login, newPassword, location);
            if (cdsHome != null)
                serverConnection.setGlobalCdsHome(cdsHome.toString());
            // The field changes only after the new connection has been built, so a failed
            // construction keeps the old password.
            password = newPassword;
            serverConnectionDict.remove(key());
            serverConnectionDict.put(key(), serverConnection);
        } catch (Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }
    // These functions control http calls through a particular proxy server.


    public void setProxyPort(int x){

        // Like every proxy accessor below, this needs a cached connection for this key.
        getServerConnection().setProxyPort (x);
        }

    public int getProxyPort(){

        return getServerConnection().getProxyPort();

        }

    public void setProxyServer(String x){

        getServerConnection().setProxyServer (x);

        }

    public String getProxyServer(){

        return getServerConnection().getProxyServer();

        }

    public void setProxyUserName(String x){

        getServerConnection().setProxyUserName (x);
        
        }

    public String getProxyUserName(){

        return getServerConnection().getProxyUserName();

        }

    public void setProxyPassword(String x){

        getServerConnection().setProxyPassword (x);

        }

    public String getProxyPassword(){

        return getServerConnection().getProxyPassword();

        }

    public void setProxyAuthenticationScheme(MMAuthentication x){

        getServerConnection().setProxyAuthScheme (x.value);

        }

    /**
     * Matches the stored scheme against each enum value and returns mmAuthBasic when none matches.
     */
    public MMAuthentication getProxyAuthenticationScheme(){

        for (MMAuthentication g:MMAuthentication.values()){

            if (getServerConnection().getProxyAuthScheme() == g.value) return g;
            }

        return MMAuthentication.mmAuthBasic;

        }

    public void setProxyAutoDetect(boolean x){

        getServerConnection().setProxyAutoDetect (x);

        }

    public boolean getProxyAutoDetect(){

        return getServerConnection().getProxyAutoDetect();

        }

    public boolean supportsUAA() {
        // Asks the cached connection whether the server offers UAA, unlike isUsingUAA, which only
        // inspects the fields.
        return getServerConnection().isUaaAvailable();
    }

    public boolean isUsingUAA() {
        // Detects the placeholder login and the empty password that the UAA constructor sets.

        if (login.equals("UAA-not-used") && password.isEmpty()) return true;

        return false;
        }
}
