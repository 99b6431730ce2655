package com.obvora.internal.eventbus.inbox;

public class PulsateConnectionErrorEvent
{
    public boolean isConnectedToTheInternet;
    /**
     * The string resource of the message to show while not connected.
     */
    public int messageResource;

    public PulsateConnectionErrorEvent(boolean isConnectedToTheInternet, int messageResource)
    {
        this.isConnectedToTheInternet = isConnectedToTheInternet;
        this.messageResource = messageResource;
    }
}
