/*
 * Listens on UDP for a desktop backup server that announces itself, then connects the device to it
 * over Thrift. open() starts one background listener thread. The thread binds port 60256,
 * broadcasts an 8-byte online datagram, and then loops over incoming 8-byte datagrams. An online
 * command records the sender's address and a port taken from the packet, replies, and sends device
 * details through a Thrift call whose result decides the state posted to the app. Offline and
 * malformed datagrams return the app to waiting. Server address, port, transport type and feature
 * flags live in public static fields, shared by the listener thread and the main-thread runnables
 * posted through handler, and close() clears the address, stops the loop by closing the socket,
 * and broadcasts an offline datagram.
 */
package com.dalrovex.messagebackup.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.util.Log;

import com.dalrovex.messagebackup.App;
import com.dalrovex.messagebackup.R;
import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.service.exception.CustomerizedException;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionSubType;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionType;
import com.dalrovex.messagebackup.service.state.BackupState;
import com.dalrovex.messagebackup.service.state.SmsSyncState;
import com.dalrovex.messagebackup.thift.EResultType;
import com.dalrovex.messagebackup.thift.SResult;
import com.dalrovex.messagebackup.thift.ThriftBackup;
import com.dalrovex.messagebackup.utils.CommonUtils;
import com.dalrovex.messagebackup.utils.LocalIP;
import com.dalrovex.messagebackup.utils.WifiUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerWaitingThread {
    /**
     * UDP port the server listens on; the device's announce and offline datagrams are sent here,
     * to BROADCAST_ADDRESS.
     */
    public final static int CONST_PORT_PC_LISTENBROADCAST=60257;
    /**
     * UDP port the listener binds on every local address; datagrams from the server arrive here.
     */
    public final static int CONST_PORT_ADEVICE_LISTENBROADCAST=60256;
    // Where the device announces itself; tests and the start set it to this machine.
    final static String BROADCAST_ADDRESS=System.getProperty("messagebackup.broadcast", "255.255.255.255");
    /**
     * Address of the current server as dotted text without the leading slash; empty means no
     * server. It is written by the listener thread on online and offline commands and cleared by
     * close().
     */
    public static String serverIP="";
    /**
     * Thrift port of the current server: 60000 plus byte 2 of its online datagram, so within
     * 60000..60255. 0 means no server, and the HTTP transport uses this value plus 2.
     */
    public static int serverPortThriftPort=0;
    public static int serverType=-1;  // 1: HTTP transport, otherwise socket transport
    /**
     * Every field of this class is static, so the object returned by getInstance() holds no state
     * of its own.
     */
    private static ServerWaitingThread instance;
    /**
     * The one running listener; open() starts a new one only while this is null, and it is cleared
     * by close() or when run() ends.
     */
    private static AServerWaitingThread aThread=null;
    /**
     * Feature flags from the server's JSON reply, each reset to 0 before a reply is handled:
     * supportThreads2 comes from key c, supportWhatsApp from d, supportSendLog from e, and
     * supportIMThreads from f.
     */
    public static int supportThreads2=0;
    public static int supportIMThreads=0;
    public static int supportWhatsApp=0;
    public static int supportSendLog=0;
    public static int needUpdateStatus=0;  // 0: no update 1: need 2: notify
    /**
     * Update address: key a of an update reply, key b of a kind-1001 error reply, or the whole
     * reply text when it lacks the #JS# prefix. Reset to empty before each device-info call.
     */
    public static String updateUrl="";
    /**
     * Passed as the second argument of SendADeviceInfo on each connection.
     */
    public static boolean ignoreNotifyUpdate=false;
    /**
     * Main-thread handler created by open() before the listener starts, so every state post and
     * every flag update from a reply runs on the main thread.
     */
    public static Handler handler=null;
    private ServerWaitingThread() {}
    /**
     * Singleton accessor.
     */
    public static synchronized ServerWaitingThread getInstance() {
        if (instance == null) {
            instance = new ServerWaitingThread();
        }
        return instance;
    }

    /**
     * Starts a listener only when none is recorded, so repeated calls do nothing. A failure while
     * creating or starting it is logged and leaves no listener recorded.
     */
    public static void open()
    {
        try {
            if(aThread==null)
            {
                MainActivity.LogLog(Log.VERBOSE, "ServerWaitingThread open");
                // Must be assigned before start(), since run() and sendResponseToPC() post through
                // it from the listener thread.
                handler=new Handler(Looper.getMainLooper());
                aThread=new AServerWaitingThread();
                aThread.start();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MainActivity.LogLog(Log.ERROR,"ServerWaitingThread open Exception: "+e.toString());
            aThread=null;
        }
    }

    /**
     * Clears the server address before stopping the listener, so readers of serverIP see no server
     * even while the offline datagram is still going out. Also called on the main thread when a
     * reply reports error kind 1000.
     */
    public static void close()
    {
        try {

            MainActivity.LogLog(Log.VERBOSE, "ServerWaitingThread close");
            serverIP = "";
            serverPortThriftPort = 0;
            if (aThread != null) {
                // Closing the listener's socket makes its blocked receive() throw, which ends the
                // loop in run().
                aThread.close();
                aThread = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MainActivity.LogLog(Log.ERROR,"ServerWaitingThread close Exception: "+e.toString());
            aThread=null;
        }
    }

    /**
     * Command codes carried in byte 1 of each 8-byte datagram: 0 to 2 come from the server and 3
     * to 5 from the device. PC_ERROR is also what the parser returns for any datagram it does not
     * accept.
     */
    public static final int CONST_BROADCAST_COMMAND_PC_ERROR=0;
    public static final int CONST_BROADCAST_COMMAND_PC_ONLINE=1;
    public static final int CONST_BROADCAST_COMMAND_PC_OFFLINE=2;
    public static final int CONST_BROADCAST_COMMAND_DEVICE_ONLINE=3;
    public static final int CONST_BROADCAST_COMMAND_DEVICE_OFFLINE=4;
    public static final int CONST_BROADCAST_COMMAND_DEVICE_ERROR=5;

    /**
     * Listener thread. It owns the UDP socket, handles one server datagram at a time, makes the
     * blocking Thrift calls itself, and hands their results to the main thread.
     */
    private static class AServerWaitingThread extends Thread{

        /**
         * Checked before each receive(); close() clears it from another thread, hence volatile.
         */
        volatile boolean openFlag;
        /**
         * Null until run() creates it and again after close(); close() sends the offline datagram
         * only while this is non-null.
         */
        DatagramSocket socket=null;

        // Set before the thread starts, so a close() that comes before the socket is bound still
        // ends the loop.
        public AServerWaitingThread() {
            openFlag = true;
        }

        public void close() {
            // Cleared before the socket closes, so the loop stops at its next check even if a
            // datagram is being handled at that moment.
            openFlag=false;
            try {
                if(socket!=null)
                {
                    socket.close();
                    socket.disconnect();
                    socket=null;
                    MainActivity.LogLog(Log.VERBOSE,"socket.close() ");
                    TrafficStats.clearThreadStatsTag();
                    // tell the PC that this device is going offline
                    byte[] outBuffer = new byte[8];
                    // Offline layout: byte 0 is 1, byte 1 the command, bytes 2..5 the process id
                    // low byte first, and bytes 6..7 left 0. For pid 0x00001A2B, bytes 2..5 are
                    // 0x2B, 0x1A, 0, 0.
                    outBuffer[0] = (byte) 1;
                    outBuffer[1] = (byte) CONST_BROADCAST_COMMAND_DEVICE_OFFLINE;
                    int pid = android.os.Process.myPid();
                    outBuffer[2] = (byte) (pid & 0xff);
                    outBuffer[3] = (byte) ((pid >> 8) & 0xff);
                    outBuffer[4] = (byte) ((pid >> 16) & 0xff);
                    outBuffer[5] = (byte) ((pid >> 24) & 0xff);
                    // A separate unbound socket sends this datagram because the listening socket
                    // was just closed.
                    DatagramSocket sendSocket = new DatagramSocket();
                    DatagramPacket out = new DatagramPacket(outBuffer, outBuffer.length, InetAddress.getByName(BROADCAST_ADDRESS), CONST_PORT_PC_LISTENBROADCAST);
                    MainActivity.LogLog(Log.VERBOSE,"disconnect: " + out.toString());
                    sendSocket.send(out);

                    sendSocket.disconnect();
                    sendSocket.close();
                }
            } catch (IOException e) {
                // An I/O failure while sending is only logged; openFlag is already false, so the
                // loop still stops.
                e.printStackTrace();
                MainActivity.LogLog(Log.ERROR,"AServerWaitingThread Exception: "+e.toString());
            }
        }

        /**
         * Runs until openFlag is cleared or any exception is thrown; close() relies on the
         * exception receive() throws once the socket is closed. Every exception is logged, and the
         * finally block releases the socket.
         */
        public void run() {
            try {
                MainActivity.LogLog(Log.VERBOSE, "AServerWaitingThread.run");
                // Tags this thread's socket traffic for TrafficStats accounting.
                TrafficStats.setThreadStatsTag(0xF00D);
                // Created unbound so that SO_REUSEADDR can be set before bind, since the option
                // only takes effect when set before binding. This lets a new listener bind the
                // port while an older socket is still being released.
                socket=new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(CONST_PORT_ADEVICE_LISTENBROADCAST));

                // The same 8-byte array is sent once as the announcement and then reused as the
                // receive buffer below, so incoming datagrams overwrite its contents.
                byte[] outBuffer = deviceBroadcastData();

                // First Request Broadcast
                if (!(WifiUtils.wifiIP.isEmpty() || WifiUtils.isWifiApEnabled || WifiUtils.isUSBTetheringEnabled)) {
                    // Reached only with a Wi-Fi address and with neither hotspot nor USB tethering
                    // on. Otherwise no announcement is sent, yet the listener still waits for
                    // server datagrams.
                    DatagramSocket sendSocket = new DatagramSocket();
                    DatagramPacket out = new DatagramPacket(outBuffer, outBuffer.length, InetAddress.getByName(BROADCAST_ADDRESS), CONST_PORT_PC_LISTENBROADCAST);
                    sendSocket.send(out);
                    sendSocket.disconnect();
                    sendSocket.close();
                }

                // A datagram longer than 8 bytes is cut to the buffer size and reports length 8,
                // so only shorter ones fail the parser's length check.
                DatagramPacket packet = new DatagramPacket(outBuffer, outBuffer.length);
                while (openFlag) {
                    MainActivity.LogLog(Log.VERBOSE, "socket before receive");
                    // a previous short packet shrinks the length, so restore it
                    packet.setLength(outBuffer.length);
                    // Blocks until a datagram arrives or the socket is closed.
                    socket.receive(packet);
                    MainActivity.LogLog(Log.VERBOSE, "socket after receive");

                    // The parser reads only the packet's length and byte 1, so calling it again in
                    // the else branches gives the same result.
                    if (parseServerBroadcastDataCommand(packet) == CONST_BROADCAST_COMMAND_PC_ONLINE) {
                        byte[] inBuffer = packet.getData();
                        // Byte 3 of the online datagram selects the transport: 1 means HTTP, and
                        // any other value means a plain socket.
                        serverType = inBuffer[3];
                        MainActivity.LogLog(Log.VERBOSE,"ServerWaitingThread.serverType: "+String.valueOf(ServerWaitingThread.serverType));
                        // A server is already recorded, so it is told through Thrift that this
                        // process is going offline before the sender replaces it. The call uses
                        // the old address and port but the transport type just read from the new
                        // datagram.
                        if(serverIP.length()>0 && serverPortThriftPort>0)
                        {
                            try {
                                if (serverIP.length() > 0 && serverPortThriftPort > 0) {
                                    TTransport transportCommon;
                                    if(serverType==1)
                                    {
                                        // The HTTP endpoint is two above the Thrift port: a Thrift
                                        // port of 60057 gives a URL ending in :60059.
                                        String baseUrlNext = "http://" + serverIP + ":" +String.valueOf(serverPortThriftPort+2);
                                        transportCommon = new THttpClient(baseUrlNext);
                                    }
                                    else {
                                        transportCommon = new TSocket(serverIP, serverPortThriftPort);
                                    }
                                    TProtocol protocol = new TBinaryProtocol(transportCommon);
                                    ThriftBackup.Client client = new ThriftBackup.Client(protocol);
                                    transportCommon.open();
                                    // Identifies this device to the old server by process id.
                                    // Transport and Thrift failures are only printed, so the new
                                    // server is still accepted.
                                    client.Offline(
                                            android.os.Process.myPid()
                                    );
                                    transportCommon.close();
                                }
                            }
                            catch (TTransportException e) {
                                e.printStackTrace();
                            } catch (TException e) {
                                e.printStackTrace();
                            }
                        }
                        serverIP = String.valueOf(packet.getAddress());
                        serverIP = serverIP.replaceAll("/", "");
                        // Byte 2 is read unsigned: 0x39 gives 57 and port 60057, and 0xFF gives
                        // 60255.
                        serverPortThriftPort = (inBuffer[2] & 0xFF) + 60000;
                        // Address and port must be stored first, because the device-info call
                        // inside reads them.
                        sendResponseToPC(packet.getSocketAddress());
                    }
                    else if(parseServerBroadcastDataCommand(packet)==CONST_BROADCAST_COMMAND_PC_OFFLINE)
                    {
                        MainActivity.LogLog(Log.VERBOSE,"CONST_BROADCAST_COMMAND_PC_OFFLINE");
                        // With the address cleared, the next online datagram skips the Thrift
                        // offline call to this server.
                        serverIP = "";
                        serverPortThriftPort = 0;

                        // State changes are posted to the main thread instead of being made on the
                        // listener thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                App.post(new BackupState(SmsSyncState.State_SERVER_WAITING, 0, 0,null, null));
                            }
                        });
                    }
                    else if(parseServerBroadcastDataCommand(packet)==CONST_BROADCAST_COMMAND_PC_ERROR)
                    {
                        // Reached for a datagram that is not 8 bytes long or carries an unknown
                        // command; any recorded server is kept.
                        byte[] outBufferError = responseToServerBroadcastError(packet);
                        DatagramPacket outInvalidParameter = new DatagramPacket(outBufferError, outBufferError.length, packet.getSocketAddress());
                        // The reply goes out on the listening socket to the sender's address and
                        // port.
                        socket.send(outInvalidParameter); //Send To Error Request
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                App.post(new BackupState(SmsSyncState.State_SERVER_WAITING, 0, 0,null, null));
                            }
                        });
                    }
                }
            }
            catch (Exception e)
            {
                MainActivity.LogLog(Log.ERROR,"thread quit IOException: "+e.toString());
            }
            finally {
                // The listening socket is released however the loop ends, and open() may start
                // a new listener.
                DatagramSocket listener = socket;
                if (listener != null)
                    listener.close();
                // Clears the reference only if close() has not already cleared it, so a listener
                // started by a later open() is kept.
                if (aThread == this)
                    aThread = null;
            }
        }

        /**
         * Replies online to the server, then, still on the listener thread, calls SendADeviceInfo
         * and posts one runnable to the main thread that sets the feature flags and the state from
         * the SResult. Any exception is logged and the listener goes on to its next receive().
         */
        public void sendResponseToPC(SocketAddress socketAddr)
        {
            try {
                byte[] outBufferOnLine = responseToServerBroadcastOnline();
                DatagramPacket outGoodResponse = new DatagramPacket(outBufferOnLine, outBufferOnLine.length, socketAddr);
                socket.send(outGoodResponse); //Reseponse Online Data To Target Socket Address

                MainActivity.LogLog(Log.VERBOSE, "sendResponseToPC Start: ");
                // The transport type read from the datagram is saved here. It is restored only by
                // the main-thread runnables of the success, update and error-continue branches.
                final int serverTypeBackup=serverType;
                MainActivity.LogLog(Log.VERBOSE, "serverType = -1 why do this??? \u5bfc\u81f4 sendADeviceInfo \u603b\u662f\u4f7f\u7528 socket \u8fde ");
                // With serverType at -1, sendADeviceInfo() takes its socket branch and connects
                // straight to serverPortThriftPort.
                serverType = -1;
                // Update state left from a previous connection is cleared before the new reply is
                // read.
                needUpdateStatus = 0;
                updateUrl = "";
                final SResult commandResult = sendADeviceInfo();
                MainActivity.LogLog(Log.VERBOSE,"sendResponseToPC: "+commandResult);
                // Success: features are read from a reply of the form #JS# followed by JSON, then
                // the connected state is posted carrying supportWhatsApp.
                if(commandResult.ResultType== EResultType.ASTSuccess) {
                    handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ServerWaitingThread.serverType = serverTypeBackup;
                                supportThreads2 = 0;
                                supportWhatsApp = 0;
                                supportSendLog = 0;
                                supportIMThreads = 0;

                                // A reply shorter than four characters gets an empty prefix and
                                // skips the JSON parse.
                                String prefix = commandResult.ResultString.length() >= 4 ? commandResult.ResultString.substring(0, 4) : "";

                                if (prefix.equals("#JS#")) {

                                    String strDetails = commandResult.ResultString.substring(4);

                                    try {
                                        JSONObject jsonObj = new JSONObject(strDetails);
                                        // Key v must be present, since org.json's getString throws
                                        // JSONException for a missing key and skips every flag
                                        // below. Only NumberFormatException is caught inside, so a
                                        // missing c, d, e or f also leaves that flag and all later
                                        // ones at 0.
                                        jsonObj.getString("v");
                                        try {
                                            String supportThreads2Str = jsonObj.getString("c");
                                            if (supportThreads2Str != null && supportThreads2Str.length() > 0) {
                                                // A non-numeric value leaves this flag at 0, and
                                                // parsing moves on to the next key.
                                                supportThreads2 = Integer.parseInt(supportThreads2Str);
                                            }
                                        } catch (NumberFormatException nfe2) {
                                        }
                                        try {
                                            String supportWhatsAppStr = jsonObj.getString("d");
                                            if (supportWhatsAppStr != null && supportWhatsAppStr.length() > 0) {
                                                supportWhatsApp = Integer.parseInt(supportWhatsAppStr);
                                            }
                                        } catch (NumberFormatException nfe2) {
                                        }
                                        try {
                                            // Key e has no empty check, so an empty value throws
                                            // NumberFormatException and leaves supportSendLog at
                                            // 0.
                                            supportSendLog = Integer.parseInt(jsonObj.getString("e"));
                                        } catch (NumberFormatException nfe2) {
                                        }
                                        try {
                                            String supportIMThreadsStr = jsonObj.getString("f");
                                            if (supportIMThreadsStr != null && supportIMThreadsStr.length() > 0) {
                                                supportIMThreads = Integer.parseInt(supportIMThreadsStr);
                                            }
                                        } catch (NumberFormatException nfe2) {
                                        }

                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                MainActivity.LogLog(Log.VERBOSE, "sendResponseToPC serverWaitingThread.supportWhatsApp: " + supportWhatsApp);
                                MainActivity.LogLog(Log.VERBOSE, "sendResponseToPC serverWaitingThread.supportSendLog: " + supportSendLog);

                                App.post(new BackupState(SmsSyncState.State_SERVER_CONNECT, supportWhatsApp, 0, null, null));
                            }
                        });

                }
                else if(commandResult.ResultType==EResultType.ASTUpdate)
                {
                    // Update required: key a of the JSON reply, or the whole reply text, becomes
                    // updateUrl. Then needUpdateStatus becomes 1 and an update-needed state is
                    // posted.
                    handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ServerWaitingThread.serverType = serverTypeBackup;
                                supportThreads2 = 0;
                                supportWhatsApp = 0;
                                supportSendLog = 0;
                                supportIMThreads = 0;
                                updateUrl="";
                                String prefix = commandResult.ResultString.length() >= 4 ? commandResult.ResultString.substring(0, 4) : "";

                                if (prefix.equals("#JS#")) {

                                    String strDetails = commandResult.ResultString.substring(4);

                                    try {
                                        JSONObject jsonObj = new JSONObject(strDetails);
                                        jsonObj.getString("v");
                                        // Read right after v, so a reply missing key a gets no
                                        // flags and leaves updateUrl empty.
                                        updateUrl = jsonObj.getString("a");
                                        try {
                                            String supportThreads2Str = jsonObj.getString("c");
                                            if (supportThreads2Str != null && supportThreads2Str.length() > 0) {
                                                supportThreads2 = Integer.parseInt(supportThreads2Str);
                                            }
                                        } catch (NumberFormatException nfe2) {
                                        }
                                        try {
                                            String supportWhatsAppStr = jsonObj.getString("d");
                                            if (supportWhatsAppStr != null && supportWhatsAppStr.length() > 0) {
                                                supportWhatsApp = Integer.parseInt(supportWhatsAppStr);
                                            }
                                        } catch (NumberFormatException nfe2) {
                                        }
                                        try {
                                            supportSendLog = Integer.parseInt(jsonObj.getString("e"));
                                        } catch (NumberFormatException nfe2) {
                                        }
                                        try {
                                            String supportIMThreadsStr = jsonObj.getString("f");
                                            if (supportIMThreadsStr != null && supportIMThreadsStr.length() > 0) {
                                                supportIMThreads = Integer.parseInt(supportIMThreadsStr);
                                            }
                                        } catch (NumberFormatException nfe2) {
                                        }

                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                } else {
                                    // Without the #JS# prefix, the reply text is taken as the
                                    // update address unchanged.
                                    updateUrl=commandResult.ResultString;
                                }

                                needUpdateStatus = 1;
                                CustomerizedException ce = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_NEEDUPDATE, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, updateUrl);
                                App.post(new BackupState(SmsSyncState.State_UPDATE_NEED, 0, 0, null, ce));
                            }
                        });
                }
                else if(commandResult.ResultType==EResultType.ASTErrorContinue) {
                    // Recoverable server error, chosen by JSON key a. Kind 1000 is a lock with its
                    // text from key b. Kind 1001 is a notify-update with the address in b and the
                    // feature flags. Any other kind, a bad JSON body, or a reply without the
                    // prefix gives a lock carrying the whole reply text or a fixed message. An
                    // error state is posted in every case.
                    handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ServerWaitingThread.serverType = serverTypeBackup;
                                supportThreads2 = 0;
                                supportWhatsApp = 0;
                                supportSendLog = 0;
                                supportIMThreads = 0;

                                updateUrl = "";
                                CustomerizedException ce;
                                String prefix = commandResult.ResultString.length() >= 4 ? commandResult.ResultString.substring(0, 4) : "";

                                if (prefix.equals("#JS#")) {

                                    String strDetails = commandResult.ResultString.substring(4);

                                    try {
                                        JSONObject jsonObj = new JSONObject(strDetails);
                                        jsonObj.getString("v");
                                        String strKind = jsonObj.getString("a");
                                        if (strKind.equals("1000")) {
                                            String locker = jsonObj.getString("b");
                                            ce = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_SERVERCOMMUNICATION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_LOCK, locker);
                                            // Stops the listener from the main thread; the error
                                            // state is still posted below.
                                            ServerWaitingThread.close();
                                        } else if (strKind.equals("1001")) {
                                            updateUrl = jsonObj.getString("b");
                                            try {
                                                String supportThreads2Str = jsonObj.getString("c");
                                                if (supportThreads2Str != null && supportThreads2Str.length() > 0) {
                                                    supportThreads2 = Integer.parseInt(supportThreads2Str);
                                                }
                                            } catch (NumberFormatException nfe2) {
                                            }
                                            try {
                                                String supportWhatsAppStr = jsonObj.getString("d");
                                                if (supportWhatsAppStr != null && supportWhatsAppStr.length() > 0) {
                                                    supportWhatsApp = Integer.parseInt(supportWhatsAppStr);
                                                }
                                            } catch (NumberFormatException nfe2) {
                                            }
                                            try {
                                                supportSendLog = Integer.parseInt(jsonObj.getString("e"));
                                            } catch (NumberFormatException nfe2) {
                                            }
                                            try {
                                                String supportIMThreadsStr = jsonObj.getString("f");
                                                if (supportIMThreadsStr != null && supportIMThreadsStr.length() > 0) {
                                                    supportIMThreads = Integer.parseInt(supportIMThreadsStr);
                                                }
                                            } catch (NumberFormatException nfe2) {
                                            }


                                            // Set only after every flag is read; a JSONException
                                            // earlier leaves needUpdateStatus at 0 and posts the
                                            // fixed lock message instead.
                                            needUpdateStatus = 2;
                                            ce = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_SERVERCOMMUNICATION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NOTIFYUPDATE, updateUrl);
                                        } else {
                                            ce = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_SERVERCOMMUNICATION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_LOCK, commandResult.ResultString);
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                        // Missing keys or malformed JSON end here, with a fixed
                                        // lock message in place of the server's text.
                                        ce = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_SERVERCOMMUNICATION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_LOCK, "Error #JS#, Please restart app or contact support@vendor.example");
                                    }
                                } else {
                                    ce = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_SERVERCOMMUNICATION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_LOCK, commandResult.ResultString);
                                }
                                App.post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, ce));
                            }
                        });
                }
                else
                {
                    // Any other result type, including the ASTErrorBreak that sendADeviceInfo()
                    // returns on failure. The reply text, or a localized message plus the result
                    // type when the text is empty, becomes an error state. serverType is not
                    // restored on this path and stays -1.
                    handler.post(new Runnable() {
                            @Override
                            public void run() {

                                String errorMessage;
                                if (commandResult.ResultString != null && commandResult.ResultString.length() > 0)
                                    errorMessage = commandResult.ResultString;
                                else
                                    errorMessage = CommonUtils.getLanguage(R.string.ui_serverwaitingthread_error1) + " " + commandResult.ResultType;

                                CustomerizedException ce = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_SERVERCOMMUNICATION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, errorMessage);
                                BackupState bs = new BackupState(SmsSyncState.State_ERROR, 0, 0, null, ce);
                                App.post(bs);
                                MainActivity.LogLog(Log.VERBOSE, "CustomerizedExceptionType_SERVERCOMMUNICATION:" + bs.toString());
                            }
                        });
                }
            } catch (Exception e) {
                // Covers failures such as sending the online reply; nothing is posted for them.
                MainActivity.LogLog(Log.ERROR,"thread quit sendResponse: "+e.toString());
            }
        }

        /**
         * Builds the announcement. Byte 0 is 2 and byte 1 DEVICE_ONLINE; bytes 2..5 hold the
         * process id low byte first, and bytes 6..7 hold the low 16 bits of the app version with
         * its dots removed, low byte first.
         */
        private byte[] deviceBroadcastData()
        {
            byte[] outBuffer = new byte[8];
            outBuffer[0] = (byte)2;
            outBuffer[1] = (byte)CONST_BROADCAST_COMMAND_DEVICE_ONLINE;
            int pid = android.os.Process.myPid();
            outBuffer[2] = (byte)(pid&0xff);
            outBuffer[3] = (byte)((pid>>8)&0xff);
            outBuffer[4] = (byte)((pid>>16)&0xff);
            outBuffer[5] = (byte)((pid>>24)&0xff);
            outBuffer[6] = 0;
            outBuffer[7] = 0;
            PackageManager manager = MainActivity.applicationContext.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(MainActivity.applicationContext.getPackageName(), 0);
                // Dots are dropped before parsing: versionName 2.10.5 gives 2105 = 0x0839, so byte
                // 6 is 0x39 and byte 7 is 0x08, and a value above 65535 loses its high bits. Only
                // NameNotFoundException is caught, so a non-numeric versionName throws out of
                // run() and ends the listener.
                Integer version=Integer.valueOf(info.versionName.replace(".",""));
                outBuffer[6] = (byte)(version&0xff);
                outBuffer[7] = (byte)((version>>8)&0xff);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            MainActivity.LogLog(Log.VERBOSE,"deviceBroadcastData myPid():"+String.valueOf(pid));
            return outBuffer;
        }

        /**
         * Reply to a server's online datagram, with the same layout and values as the announcement
         * from deviceBroadcastData().
         */
        private byte[] responseToServerBroadcastOnline()
        {
            byte[] outBuffer = new byte[8];
            outBuffer[0] = (byte)2;
            outBuffer[1] = (byte)CONST_BROADCAST_COMMAND_DEVICE_ONLINE;

            int pid = android.os.Process.myPid();
            outBuffer[2] = (byte)(pid&0xff);
            outBuffer[3] = (byte)((pid>>8)&0xff);
            outBuffer[4] = (byte)((pid>>16)&0xff);
            outBuffer[5] = (byte)((pid>>24)&0xff);
            outBuffer[6] = 0;
            outBuffer[7] = 0;
            PackageManager manager = MainActivity.applicationContext.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(MainActivity.applicationContext.getPackageName(), 0);
                // Same parse as in deviceBroadcastData(); a NumberFormatException here reaches the
                // catch in sendResponseToPC(), so no device info is sent.
                Integer version=Integer.valueOf(info.versionName.replace(".",""));
                outBuffer[6] = (byte)(version&0xff);
                outBuffer[7] = (byte)((version>>8)&0xff);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            MainActivity.LogLog(Log.VERBOSE,"responseToServerBroadcastOnline myPid():"+String.valueOf(pid));
            return outBuffer;
        }

        /**
         * Builds the error reply. Byte 0 is 1 and byte 1 DEVICE_ERROR; byte 2 holds a reason code,
         * bytes 3..6 the process id low byte first (one byte later than in the other datagrams),
         * and byte 7 is left 0.
         */
        private byte[] responseToServerBroadcastError(DatagramPacket packet)
        {
            byte[] buffer =  packet.getData();
            byte[] outBuffer = new byte[8];
            outBuffer[0] = (byte)1;
            outBuffer[1] = (byte)CONST_BROADCAST_COMMAND_DEVICE_ERROR;
            // Reason 0 stays only for an 8-byte datagram whose byte 0 is 1, where the command in
            // byte 1 alone was unknown.
            outBuffer[2] = (byte)0;
            int pid = android.os.Process.myPid();
            outBuffer[3] = (byte)(pid&0xff);
            outBuffer[4] = (byte)((pid>>8)&0xff);
            outBuffer[5] = (byte)((pid>>16)&0xff);
            outBuffer[6] = (byte)((pid>>24)&0xff);

            // Reason 1, wrong length, is checked first because bytes past a short datagram may be
            // left from an earlier one; a 5-byte datagram gives reason 1 whatever its first byte.
            if(packet.getLength()!=8)
            {
                outBuffer[2] = (byte)1;
                return outBuffer;
            }
            else if(buffer[0]!=1)
            {
                // Reason 2: the datagram is 8 bytes long but its byte 0 is not 1.
                outBuffer[2] = (byte)2;
            }

            return outBuffer;
        }

        /**
         * Classifies a datagram by its length and byte 1 only. Byte 0 is not checked, so an 8-byte
         * datagram with command 1 counts as online whatever its first byte.
         */
        private int parseServerBroadcastDataCommand(DatagramPacket packet) {
            if(packet.getLength()!=8)
                return CONST_BROADCAST_COMMAND_PC_ERROR;
            byte[] buffer = packet.getData();
            if(buffer[1]==CONST_BROADCAST_COMMAND_PC_ONLINE)
                return CONST_BROADCAST_COMMAND_PC_ONLINE;
            else if(buffer[1]==CONST_BROADCAST_COMMAND_PC_OFFLINE)
                return CONST_BROADCAST_COMMAND_PC_OFFLINE;
            else
                return CONST_BROADCAST_COMMAND_PC_ERROR;

        }

        /**
         * Builds a string map describing the device and its default SMS app, sends it to the
         * recorded server with SendADeviceInfo, and returns the server's SResult. Thrift and other
         * exceptions become an ASTErrorBreak result carrying the exception text instead of being
         * thrown.
         */
        private SResult sendADeviceInfo() {
            try {
                Map<String, String> infos = new HashMap<String, String>();
                infos.put("Version", "2"); // second version
                infos.put("BRAND", Build.BRAND);
                infos.put("MODEL", Build.MODEL);

                infos.put("RELEASE", Build.VERSION.RELEASE);
                infos.put("SDK_INT", String.valueOf(Build.VERSION.SDK_INT));

                infos.put("DEVICENAME", "Android Phone");

                String strIPs="";
                for(LocalIP localIP: WifiUtils.localIPs.values())
                {
                    strIPs+=localIP.ip+" ";
                }
                infos.put("IP", strIPs);

                String pid = String.valueOf(android.os.Process.myPid());
                infos.put("PROCESS_ID", pid);

                String currentMessageAppPackageName = "";
                PackageManager manager = MainActivity.applicationContext.getPackageManager();
                try {
                    PackageInfo info = manager.getPackageInfo(MainActivity.applicationContext.getPackageName(), 0);
                    // Unlike the datagram builders, any exception here is caught, so a bad
                    // versionName only leaves out CLIENTVERSION.
                    Integer version=Integer.valueOf(info.versionName.replace(".",""));
                    infos.put("CLIENTVERSION", String.valueOf(version));
                } catch (Exception e) {
                    e.printStackTrace();
                    MainActivity.LogLog(Log.ERROR,"sendADeviceInfo getPackageInfo Exception 1:"+e.toString());
                }

                infos.put("MANUFACTURER", Build.MANUFACTURER);

                try {
                    // The default SMS package may be null. DEFAULTSMSAPP is then left out, and the
                    // null is checked again before the lookup below.
                    currentMessageAppPackageName = Telephony.Sms.getDefaultSmsPackage(MainActivity.applicationContext);
                    if (currentMessageAppPackageName != null && currentMessageAppPackageName.length() > 0)
                        infos.put("DEFAULTSMSAPP", currentMessageAppPackageName);
                } catch (Exception e) {
                    e.printStackTrace();
                    MainActivity.LogLog(Log.ERROR,"sendADeviceInfo getPackageInfo Exception 2:"+e.toString());
                }

                PackageInfo info = null;
                try {
                    MainActivity.LogLog(Log.VERBOSE, "sendADeviceInfo currentMessageAppPackageName 2: " + currentMessageAppPackageName);
                    // DEFAULTSMSAPPVERSION is added only when the default SMS package is known and
                    // its package info can be read.
                    if (currentMessageAppPackageName != null && currentMessageAppPackageName.length() > 0) {
                        MainActivity.LogLog(Log.VERBOSE, "sendADeviceInfo currentMessageAppPackageName 3: " + currentMessageAppPackageName);
                        info = manager.getPackageInfo(currentMessageAppPackageName, PackageManager.GET_ACTIVITIES);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MainActivity.LogLog(Log.ERROR,"sendADeviceInfo getPackageInfo Exception 3:"+e.toString());
                }

                if (info != null) {
                    MainActivity.LogLog(Log.VERBOSE,"sendADeviceInfo pkgInfo.versionName:" + info.versionName);
                    infos.put("DEFAULTSMSAPPVERSION", info.versionName);
                    MainActivity.LogLog(Log.VERBOSE, "sendADeviceInfo getPackageInfo: " + info.versionName);
                } else {
                    MainActivity.LogLog(Log.ERROR, "sendADeviceInfo getPackageInfo No ");
                }
                MainActivity.LogLog(Log.VERBOSE,"sendADeviceInfo  ServerWaitingThread.serverIP() "+ServerWaitingThread.serverIP);
                MainActivity.LogLog(Log.VERBOSE,"sendADeviceInfo  ServerWaitingThread.serverPortThriftPort() "+String.valueOf(ServerWaitingThread.serverPortThriftPort));
                MainActivity.LogLog(Log.VERBOSE,"sendADeviceInfo  ServerWaitingThread.serverType "+String.valueOf(ServerWaitingThread.serverType));

                TTransport transportCommon;
                // sendResponseToPC() sets serverType to -1 just before calling this, which selects
                // the socket branch.
                if(serverType==1)
                {
                    String baseUrlNext = "http://" + serverIP + ":" +String.valueOf(serverPortThriftPort+2);
                    transportCommon = new THttpClient(baseUrlNext);
                }
                else {
                    transportCommon = new TSocket(serverIP, serverPortThriftPort);
                }
                TProtocol protocol = new TBinaryProtocol(transportCommon);
                ThriftBackup.Client client = new ThriftBackup.Client(protocol);
                transportCommon.open();

                // Blocks the listener thread until the server replies, so no datagrams are read in
                // the meantime.
                SResult sBack = client.SendADeviceInfo(infos, ignoreNotifyUpdate);

                MainActivity.LogLog(Log.VERBOSE,"sendADeviceInfo transportCommon.close(); "+sBack.toString());
                transportCommon.close();
                return sBack;
            }
            catch (TException x) {
                MainActivity.LogLog(Log.ERROR,"sendADeviceInfo org.apache.thrift.TException:" + x.toString());

                // ASTErrorBreak falls into the last branch of sendResponseToPC(), which posts an
                // error state with this exception text.
                return new SResult(EResultType.ASTErrorBreak, x.toString());
            } catch (Exception e) {
                MainActivity.LogLog(Log.ERROR,"sendADeviceInfo TException:" + e.toString());
                return new SResult(EResultType.ASTErrorBreak, e.toString());
            }
        }
    }


}
