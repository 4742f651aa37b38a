/*
 * Runs the health check on its own thread. run marks the loader unavailable, sends an
 * isLoaderAliveMsg tagged with convId, then blocks on a shared monitor. receiveMsg is called by
 * whatever delivers messages to this subscriber; it sets replyRcvd and wakes that wait. The flag
 * and the lock object are the state the two sides share.
 */
package com.drarator.aurora.networking.metaserver.servermanagement.levelloading;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.metaserver.MetaServer;

// Checks whether a level loader that failed to spawn a server is still alive.
// The loader is marked unavailable and asked for a reply; if none arrives
// within the timeout, it DELETES that loader
public class LoaderHealthHelper extends Thread implements Subscriber
{
    protected String     loaderName;
    protected MetaServer metaServer;

    /**
     * Monitor guarding replyRcvd: run waits on it and receiveMsg notifies it.
     */
    private Object       waitForLoaderResponse;
    private boolean      replyRcvd;

    /**
     * Copied into the alive message, so call setConvId before start().
     */
    protected int        convId;

    public void setConvId(int convId)
    {
        this.convId = convId;
    }

    public LoaderHealthHelper(MetaServer metaServer, String loaderName)
    {
        this.loaderName = loaderName;
        this.metaServer = metaServer;
        this.waitForLoaderResponse = new Object();
    }

    @Override
    public boolean receiveMsg(AuroraMessage msg)
    {
        // Any message delivered here counts as the reply, since its fields are not inspected.
        // Setting the flag under the lock keeps the waiting thread from missing the notification.
        synchronized (waitForLoaderResponse)
        {
            replyRcvd = true;
            waitForLoaderResponse.notifyAll();
        }

        return false;
    }

    @Override
    public void run()
    {
        System.out
                .println("Level loader failed to spawn a new server. It's not available for further loading until a client disconnects.  Now checking whether it's still alive.");

        // Mark it as unavailable for further loading
        LoaderInfo loader = metaServer.getLoaderInfo(loaderName);
        loader.setAvailable(false);

        AuroraMessage aliveMsg = new AuroraMessage("isLoaderAliveMsg");
        aliveMsg.setField("convId", convId);
        // Cleared before the send, so only a reply arriving afterwards can set it to true.
        replyRcvd = false;
        loader.getLink().sendOutgoingMessage(aliveMsg);

        // Wait for a reply
        synchronized (waitForLoaderResponse)
        {
            while (!replyRcvd)
            {
                try
                {
                    // Waits up to 30 seconds. The flag, not the wakeup itself, decides whether the
                    // loader answered.
                    waitForLoaderResponse.wait(30000);
                    if (replyRcvd)
                        System.out.println("Loader is still alive");
                    else
                    {
                        System.out
                                .println("Timed out waiting for health response of level loader.  Assuming it's dead.");
                        // With no reply after the wait, the loader is dropped from the meta server
                        // and break leaves the loop.
                        metaServer.removeLoader(loaderName);
                        break;
                    }
                }
                catch (InterruptedException ex)
                {
                }
            }
        }
    }
}
