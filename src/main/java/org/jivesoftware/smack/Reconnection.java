/*
 * Declares a contract with one no-argument method, startReconnection, which returns nothing.
 */
package org.jivesoftware.smack;

public interface Reconnection
{
    public abstract void startReconnection();
}
