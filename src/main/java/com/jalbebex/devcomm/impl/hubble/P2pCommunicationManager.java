/*
 * Holds one process-wide peer-to-peer handler and routes device commands and talkback audio
 * through it. The handler and its read-write lock are static, so every instance, including ones
 * made through the public constructor, shares them; getInstance lazily creates the shared
 * instance. updateP2pCommHandler swaps the handler under the write lock, while readers take the
 * read lock. Command text is given the action prefix before it reaches the handler, and when no
 * handler is set the send methods log and return null or do nothing.
 */
package com.jalbebex.devcomm.impl.hubble;

import android.util.Log;

import base.hubble.ServerDeviceCommand;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class P2pCommunicationManager
{
    private static final String TAG = "mbp";

    private static P2pCommunicationManager sP2pCommunicationManager = null;
    /**
     * Null means no peer-to-peer path; the send methods then return null or skip sending.
     */
    private static IP2pCommunicationHandler mP2pCommunicationHandler = null;
    private static ReentrantReadWriteLock mRwl = new ReentrantReadWriteLock();

    public P2pCommunicationManager(){

    }

    public static void init(){
        if(sP2pCommunicationManager == null) {
            sP2pCommunicationManager = new P2pCommunicationManager();
        }
    }

    public static synchronized P2pCommunicationManager getInstance(){
        init();
        return sP2pCommunicationManager;
    }

    /**
     * Passing null clears the handler, which makes later sends fail softly.
     */
    public void updateP2pCommHandler(IP2pCommunicationHandler p2pCommunicationHandler){
        Log.d(TAG, "ReentrantReadWriteLock updateP2pCommHandler");
        // The write lock waits for any in-progress sendCommand(ServerDeviceCommand), because that
        // method holds the read lock for the whole send.
        mRwl.writeLock().lock();
        try{
            mP2pCommunicationHandler = p2pCommunicationHandler;
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            mRwl.writeLock().unlock();
        }
    }

    public IP2pCommunicationHandler getP2pCommHandler(){
        Log.d(TAG, "ReentrantReadWriteLock getP2pCommHandler");
        mRwl.readLock().lock();
        try{
            return mP2pCommunicationHandler;
        }
        catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
        finally {
            mRwl.readLock().unlock();
        }
    }

    /**
     * If P2p communication handler instance is set, then it means p2p communication is available.
     */
    public boolean isP2pCommunicationAvailable(){
        Log.d(TAG, "ReentrantReadWriteLock isP2pCommunicationAvailable");
        boolean p2pCommAvailable = false;
        mRwl.readLock().lock();
        try{
            if(mP2pCommunicationHandler != null) {
                p2pCommAvailable = true;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            mRwl.readLock().unlock();
        }
        return p2pCommAvailable;
    }

    public String sendCommand(ServerDeviceCommand command)
    {
        Log.d(TAG, "ReentrantReadWriteLock sendCommand(ServerDeviceCommand command)");
        String res = null;
        // The read lock is held across the handler call, so the handler cannot be replaced
        // mid-send. A null command throws inside the try, is printed, and yields null.
        mRwl.readLock().lock();
        try{
            if(mP2pCommunicationHandler != null) {
                String cmd = addPrefixToCommand(command.getCommand());
                Log.d(TAG, "Send command via p2p: " + cmd);
                res = mP2pCommunicationHandler.sendCommand(cmd);
                Log.d(TAG, "Send command via p2p, res: " + res);
            }
            else {
                Log.d(TAG, "sendCommand failed: invalid p2p communication handler");
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            mRwl.readLock().unlock();
        }
        return res;
    }

    public   String sendCommand(String command)
    {
        Log.d(TAG, "ReentrantReadWriteLock sendCommand(String command)");
        String res = null;
        if(command != null) {
            // This method copies the handler reference under the lock and sends after unlocking. A
            // handler swap during the send therefore neither waits nor stops it, and the old
            // handler finishes the call.
            mRwl.readLock().lock();
            IP2pCommunicationHandler handler = null;
            try{
                handler = mP2pCommunicationHandler;
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            finally {
                mRwl.readLock().unlock();
            }

            if(handler != null) {
                String cmd = addPrefixToCommand(command);
                Log.d(TAG, "Send command via p2p: " + cmd);
                res = handler.sendCommand(cmd);
                Log.d(TAG, "Send command via p2p, res: " + res);
            }
            else {
                Log.d(TAG, "sendCommand failed: invalid p2p communication handler");
            }
        }
        return res;
    }

    public void sendTalkbackData(byte[] data, int offset, int length){
        Log.d(TAG, "ReentrantReadWriteLock sendTalkbackData()");
        // Same copy-then-release pattern as sendCommand(String). Data, offset and length go to the
        // handler unchecked.
        mRwl.readLock().lock();
        IP2pCommunicationHandler handler = null;
        try{
            handler = mP2pCommunicationHandler;
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            mRwl.readLock().unlock();
        }

        if(handler != null) {
            handler.sendTalkbackData(data, offset, length);
        }
        else {
            Log.d(TAG, "sendTalkbackData failed: invalid p2p communication handler");
        }
    }

    /**
     * Prepends the prefix only if it is absent, so "get_volume" becomes
     * "action=command&command=get_volume", and an already prefixed string passes through
     * unchanged. Null becomes the empty string rather than a prefixed null.
     */
    private String addPrefixToCommand(String command){
        String cmd = "";
        if(command != null){
            cmd = command;
            if(!cmd.startsWith("action=command&command=")) {
                cmd = "action=command&command=" + cmd;
            }
        }
        return cmd;
    }
}
