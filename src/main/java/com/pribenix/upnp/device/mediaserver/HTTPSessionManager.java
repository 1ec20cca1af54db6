/*
 * Tracks which NanoHTTPD session is serving which response so that sessions can be pruned or
 * force-closed when their data file changes. Each session maps to one HTTPSessionInfo, which takes
 * the file path from the response and the socket state from the session. addSession prunes closed
 * sessions before recording a new one, and the check and force-close methods close matching open
 * sockets and drop their entries. Every method locks on the map itself, so calls from different
 * threads never interleave, and the nested clearClosedSessions call inside addSession works
 * because Java monitors are reentrant.
 */
package com.pribenix.upnp.device.mediaserver;

import com.pribenix.upnp.utils.LogHelper;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HTTPSessionManager {
    private final String TAG = LogHelper.makeLogTag(getClass());

    /**
     * Pairs a session with its response; the manager reads only the data path and the closed state
     * from it.
     */
    class HTTPSessionInfo {
        private NanoHTTPD.HTTPSession mSession = null;
        private NanoHTTPD.Response mResponse = null;


        public HTTPSessionInfo(NanoHTTPD.HTTPSession session, NanoHTTPD.Response response) {
            mSession = session;
            mResponse = response;
        }

        public NanoHTTPD.HTTPSession getSession() {
            return mSession;
        }

        public NanoHTTPD.Response getResponse() {
            return mResponse;
        }

        public String getInputFilePath() {
            // Null when no response was recorded; forceCloseWithFilePath and
            // forceCloseWithDirectory skip such entries.
            return (mResponse != null ? mResponse.getDataFilePath() : null);
        }

        public boolean isClosed() {
            // A missing session counts as closed.
            return (mSession != null ? mSession.getSocket().isClosed() : true);
        }
    }

    /**
     * Keyed by session, so adding the same session again replaces its earlier entry rather than
     * creating a second one.
     */
    private HashMap<NanoHTTPD.HTTPSession, HTTPSessionInfo> mSessions = new HashMap<NanoHTTPD.HTTPSession, HTTPSessionInfo>();

    public void addSession(NanoHTTPD.HTTPSession session, NanoHTTPD.Response response) {
        synchronized (mSessions) {
            // Pruning on each add keeps entries whose sockets closed on their own from piling up
            // between explicit cleanups.
            clearClosedSessions();

            mSessions.put(session, new HTTPSessionInfo(session, response));
        }
    }

    /**
     * Closes and drops every session whose data file no longer exists on disk, as when the
     * runnable reports removed items.
     */
    public void checkAllSessions() {
        synchronized (mSessions) {

            if (LogHelper.isDebug()) LogHelper.i(TAG, "## checkAllSessions", ">>>>> Start Session Count : "+mSessions.size());

            // check file exists.
            // close the socket of sessions whose file is gone.
            Iterator<Map.Entry<NanoHTTPD.HTTPSession, HTTPSessionInfo>> iter = mSessions.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<NanoHTTPD.HTTPSession, HTTPSessionInfo> data = iter.next();
                NanoHTTPD.HTTPSession session = data.getKey();
                HTTPSessionInfo info = data.getValue();
                String inputFile = info.getInputFilePath();
                File f = new File(inputFile);
                if (!f.exists()) {
                    if (LogHelper.isDebug()) LogHelper.e(TAG, "## checkAllSessions", "Close socket for - "+inputFile+"\n"+session.getSocket().toString());
                    // Only an open socket is closed, but the entry is removed either way; once the
                    // socket is closed, further writes to it fail, which ends the transfer.
                    if (!info.isClosed()) {
                        try {
                            session.getSocket().close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    iter.remove();
                }
            }
        
            // The listing of remaining paths runs only when debug logging is on and does not
            // change the map.
            if (LogHelper.isDebug()) {
                LogHelper.i(TAG, "## checkAllSessions", "<<<<< End Session Count : "+mSessions.size());

                if (mSessions.size() > 0) {
                    Iterator<HTTPSessionInfo> iter2 = mSessions.values().iterator();
                    while (iter2.hasNext()) {
                        HTTPSessionInfo info = iter2.next();
                        LogHelper.v(TAG, "## checkAllSessions", "<<<<< "+info.getInputFilePath());
                    }
                }
            }
        }
    }

    /**
     * Closes every socket that is still open, then empties the map in one step after the loop
     * instead of removing entries one by one.
     */
    public void forceCloseAllSessions() {
        synchronized (mSessions) {
            if (LogHelper.isDebug()) LogHelper.e(TAG, "## forceCloseAllSessions", "Close All Sessions ("+mSessions.size()+")");

            Iterator<NanoHTTPD.HTTPSession> iter = mSessions.keySet().iterator();
            while (iter.hasNext()) {
                NanoHTTPD.HTTPSession session = iter.next();
                if (!session.getSocket().isClosed()) {
                    try {
                        session.getSocket().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // close all and remove all
            mSessions.clear();
        }
    }

    /**
     * Matches by exact string equality, so a path of /a/b.mp3 does not match a response path of
     * /a/./b.mp3.
     */
    public void forceCloseWithFilePath(String path) {
        synchronized (mSessions) {
            if (LogHelper.isDebug()) LogHelper.i(TAG, "## forceCloseWithFilePath", ">>>>> Start Session Count : "+mSessions.size());

            // close the socket of sessions serving the given file.
            Iterator<Map.Entry<NanoHTTPD.HTTPSession, HTTPSessionInfo>> iter = mSessions.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<NanoHTTPD.HTTPSession, HTTPSessionInfo> data = iter.next();
                NanoHTTPD.HTTPSession session = data.getKey();
                HTTPSessionInfo info = data.getValue();
                String inputFile = info.getInputFilePath();

                if (inputFile != null && inputFile.equals(path)) {
    		    if (LogHelper.isDebug()) LogHelper.e(TAG, "## forceCloseWithFilePath", "Close socket for - "+inputFile+"\n"+session.getSocket().toString());
                    if (!info.isClosed()) {
                        try {
                            session.getSocket().close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    iter.remove();
                }
            }
        
            if (LogHelper.isDebug()) {
                LogHelper.i(TAG, "## forceCloseWithFilePath", "<<<<< End Session Count : "+mSessions.size());

                if (mSessions.size() > 0) {
                    Iterator<HTTPSessionInfo> iter2 = mSessions.values().iterator();
                    while (iter2.hasNext()) {
                        HTTPSessionInfo info = iter2.next();
                        LogHelper.v(TAG, "## forceCloseWithFilePath", "<<<<< "+info.getInputFilePath());
                    }
                }
            }
        }
    }

    /**
     * Matches by plain string prefix: a dirPath of /sdcard/Music matches /sdcard/Music/a.mp3, and
     * entries with no path are skipped.
     */
    public void forceCloseWithDirectory(String dirPath) {
        synchronized (mSessions) {
            if (LogHelper.isDebug()) LogHelper.i(TAG, "## forceCloseWithDirectory", ">>>>> Start Session Count : "+mSessions.size());

            // close the socket of sessions serving files under the given directory.
            Iterator<Map.Entry<NanoHTTPD.HTTPSession, HTTPSessionInfo>> iter = mSessions.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<NanoHTTPD.HTTPSession, HTTPSessionInfo> data = iter.next();
                NanoHTTPD.HTTPSession session = data.getKey();
                HTTPSessionInfo info = data.getValue();
                String inputFile = info.getInputFilePath();

                if (inputFile != null && inputFile.startsWith(dirPath)) {
    		    if (LogHelper.isDebug()) LogHelper.e(TAG, "## forceCloseWithDirectory", "Close socket for - "+inputFile+"\n"+session.getSocket().toString());
                    if (!info.isClosed()) {
                        try {
                            session.getSocket().close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    iter.remove();
                }
            }
        
            if (LogHelper.isDebug()) {
                LogHelper.i(TAG, "## forceCloseWithDirectory", "<<<<< End Session Count : "+mSessions.size());

                if (mSessions.size() > 0) {
                    Iterator<HTTPSessionInfo> iter2 = mSessions.values().iterator();
                    while (iter2.hasNext()) {
                        HTTPSessionInfo info = iter2.next();
                        LogHelper.v(TAG, "## forceCloseWithDirectory", "<<<<< "+info.getInputFilePath());
                    }
                }
            }
        }
    }

    /**
     * Only drops entries whose socket is already closed and never closes a socket itself.
     */
    public void clearClosedSessions() {
        synchronized (mSessions) {

            if (LogHelper.isDebug()) LogHelper.i(TAG, "## clearClosedSessions", ">>>>> Start Session Count : "+mSessions.size());

            // remove sessions whose socket is already closed.
            Iterator<Map.Entry<NanoHTTPD.HTTPSession, HTTPSessionInfo>> iter = mSessions.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<NanoHTTPD.HTTPSession, HTTPSessionInfo> data = iter.next();
                NanoHTTPD.HTTPSession session = data.getKey();
                HTTPSessionInfo info = data.getValue();
                String inputFile = info.getInputFilePath();
                if (info.isClosed()) {        
                    if (LogHelper.isDebug()) LogHelper.e(TAG, "## clearClosedSessions", "Remove closed socket for - "+inputFile+"\n"+session.getSocket().toString());
                    iter.remove();
                }
            }
        
            if (LogHelper.isDebug()) {
                LogHelper.i(TAG, "## clearClosedSessions", "<<<<< End Session Count : "+mSessions.size());

                if (mSessions.size() > 0) {
                    Iterator<HTTPSessionInfo> iter2 = mSessions.values().iterator();
                    while (iter2.hasNext()) {
                        HTTPSessionInfo info = iter2.next();
                        LogHelper.v(TAG, "## clearClosedSessions", "<<<<< "+info.getInputFilePath());
                    }
                }
            }
        }
    }
}
