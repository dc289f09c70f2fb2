// Stand-in for the desktop program (stubs/desktop): discovery, the Thrift service, the stored backup.
/*
 * Stands in for the desktop program that the app finds on the local network and backs up to.
 * That program is not available, so this one does its part of the work for tests and manual
 * runs, on loopback:
 * - UDP discovery: it listens on port 60257 for the device's 8-byte packets and announces itself
 *   to the device's port 60256 with the "PC online" packet (once a second until a device has
 *   called SendADeviceInfo, and again on each "device online" packet); stop() sends "PC offline".
 * - Thrift (the generated ThriftBackup service, unframed): TBinaryProtocol on port P for
 *   SendADeviceInfo, GetBackupConfig and Offline, TCompactProtocol on P+1 for the data calls.
 * - What arrives is stored under the output folder: tables/<ETableType>.txt (one line per row,
 *   tab-separated colName=value cells), files/<sent name> (assembled from its chunks), log.txt
 *   (SendLog) and backup.txt (one line per start/finish call). BackupStart begins a fresh stored
 *   backup (tables and files); SendTableStart2 starts its table afresh unless it is a retry.
 *
 * Start on its own: java desktopstandin.DesktopStandIn [outputFolder [port [deviceAddress]]]
 */
package desktopstandin;

import com.dalrovex.messagebackup.thift.EResultType;
import com.dalrovex.messagebackup.thift.ETableType;
import com.dalrovex.messagebackup.thift.SBackupConfigResult;
import com.dalrovex.messagebackup.thift.SResult;
import com.dalrovex.messagebackup.thift.STableCell;
import com.dalrovex.messagebackup.thift.ThriftBackup;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.server.ServerContext;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TServerEventHandler;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DesktopStandIn implements ThriftBackup.Iface {
    public static final int PC_LISTEN_PORT = 60257;
    public static final int DEVICE_LISTEN_PORT = 60256;
    public static final int DEFAULT_PORT = 60100;
    /** The "v" value of the SendADeviceInfo answers. */
    public static final String VERSION = "1";

    private final File outputDir;
    private final int port;
    private final InetAddress loopback = InetAddress.getLoopbackAddress();

    // Settings, read when a call arrives.
    private volatile String deviceAddress = "127.0.0.1";
    private volatile boolean supportThreads2 = true;
    private volatile boolean supportWhatsApp = true;
    private volatile boolean supportSendLog = true;
    private volatile boolean supportIMThreads = true;
    private volatile int requiredVersion = 0;
    private volatile int recommendedVersion = 0;
    private volatile String updateUrl = "";
    private volatile int protocolVersion = 2;
    private volatile String refusal = null;

    // What the device did. The Thrift calls are synchronized on this object.
    private volatile boolean deviceConnected = false;
    private volatile Map<String, String> deviceInfo = Collections.emptyMap();
    private String lockHolder = null;
    private String lockText = "";
    private ETableType currentTable = null;
    private int rowsReceived = 0;
    private int chunksReceived = 0;
    private int backupTotal = -1;
    private Boolean lastFinished = null;
    private String whatsappKey = null;
    private int whatsappType = 0;
    private Boolean lastWhatsappFinished = null;

    private volatile boolean running = false;
    private DatagramSocket udpListen;
    private DatagramSocket udpSend;
    private TServer binaryServer;
    private TServer compactServer;
    private ExecutorService pool;
    private final Set<TTransport> clients = ConcurrentHashMap.newKeySet();
    private final Object announceWait = new Object();

    public DesktopStandIn(File outputDir) {
        this(outputDir, DEFAULT_PORT);
    }

    /** port is P: the device reads it from one byte as P - 60000, so it lies in 60000..60255. */
    public DesktopStandIn(File outputDir, int port) {
        if (port < 60000 || port > 60255) {
            throw new IllegalArgumentException("port must lie in 60000..60255: " + port);
        }
        this.outputDir = outputDir;
        this.port = port;
    }

    // ---- settings ----

    /** Where the "PC online"/"PC offline" packets go when no device packet named a sender. */
    public DesktopStandIn setDeviceAddress(String address) { deviceAddress = address; return this; }
    public DesktopStandIn setSupportThreads2(boolean on) { supportThreads2 = on; return this; }
    public DesktopStandIn setSupportWhatsApp(boolean on) { supportWhatsApp = on; return this; }
    public DesktopStandIn setSupportSendLog(boolean on) { supportSendLog = on; return this; }
    public DesktopStandIn setSupportIMThreads(boolean on) { supportIMThreads = on; return this; }
    /** A device whose CLIENTVERSION is below this gets ASTUpdate (0: never). */
    public DesktopStandIn setRequiredVersion(int version) { requiredVersion = version; return this; }
    /** Below this, the update notice ASTErrorContinue "1001", unless the device ignores it. */
    public DesktopStandIn setRecommendedVersion(int version) { recommendedVersion = version; return this; }
    public DesktopStandIn setUpdateUrl(String url) { updateUrl = url == null ? "" : url; return this; }
    public DesktopStandIn setProtocolVersion(int version) { protocolVersion = version; return this; }
    /** Non-null: BackupStart and BackupStartWhatsapp answer ASTErrorBreak with this message. */
    public DesktopStandIn setRefusal(String message) { refusal = message; return this; }

    // ---- what happened ----

    public File getOutputDir() { return outputDir; }
    public int getPort() { return port; }
    public boolean isRunning() { return running; }
    /** True once a device has called SendADeviceInfo, until its "device offline" or reset(). */
    public boolean isDeviceConnected() { return deviceConnected; }
    /** The map of the last SendADeviceInfo. */
    public Map<String, String> getDeviceInfo() { return deviceInfo; }
    public synchronized String getLockHolder() { return lockHolder; }
    public synchronized int getRowsReceived() { return rowsReceived; }
    public synchronized int getChunksReceived() { return chunksReceived; }
    /** The count of the last BackupStart, -1 before any. */
    public synchronized int getBackupTotal() { return backupTotal; }
    /** The flag of the last BackupFinish; null before any and after each BackupStart. */
    public synchronized Boolean getLastFinished() { return lastFinished; }
    public synchronized String getWhatsappKey() { return whatsappKey; }
    public synchronized int getWhatsappType() { return whatsappType; }
    public synchronized Boolean getLastWhatsappFinished() { return lastWhatsappFinished; }
    public File tableFile(ETableType table) {
        return new File(outputDir, "tables/" + (table == null ? "NONE" : table.name()) + ".txt");
    }
    /** Where a file sent under this name by SendFileChunk or SendFileChunk2 is stored. */
    public File storedFile(String sentName) {
        StringBuilder path = new StringBuilder();
        String name = sentName.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://", "").replace('\\', '/');
        for (String part : name.split("/")) {
            if (part.isEmpty() || part.equals(".") || part.equals("..")) {
                continue;
            }
            path.append(path.length() == 0 ? "" : "/").append(part.replaceAll("[^A-Za-z0-9._%+-]", "_"));
        }
        return new File(outputDir, "files/" + (path.length() == 0 ? "unnamed" : path));
    }
    public File logFile() { return new File(outputDir, "log.txt"); }
    public File backupFile() { return new File(outputDir, "backup.txt"); }

    /** Frees the lock and forgets the device, so the announcements start again. */
    public synchronized void reset() {
        lockHolder = null;
        deviceConnected = false;
        wakeAnnouncer();
    }

    // ---- start and stop ----

    public synchronized void start() throws IOException, TTransportException {
        if (running) {
            return;
        }
        lockHolder = null;
        deviceConnected = false;
        new File(outputDir, "tables").mkdirs();
        new File(outputDir, "files").mkdirs();
        try {
            udpListen = new DatagramSocket(new InetSocketAddress(loopback, PC_LISTEN_PORT));
            udpSend = new DatagramSocket(new InetSocketAddress(loopback, 0));
            pool = Executors.newCachedThreadPool(r -> daemon(r, "desktop-thrift"));
            binaryServer = server(port, new TBinaryProtocol.Factory());
            compactServer = server(port + 1, new TCompactProtocol.Factory());
        } catch (IOException | TTransportException | RuntimeException e) {
            stopNow();
            throw e;
        }
        running = true;
        daemon(binaryServer::serve, "desktop-binary-" + port).start();
        daemon(compactServer::serve, "desktop-compact-" + (port + 1)).start();
        daemon(this::listen, "desktop-udp").start();
        daemon(this::announceUntilConnected, "desktop-announce").start();
    }

    /** Sends "PC offline", closes every socket and connection; start() may follow. */
    public synchronized void stop() {
        if (running) {
            sendPacket(2, deviceAddress);
        }
        stopNow();
    }

    private void stopNow() {
        running = false;
        wakeAnnouncer();
        if (binaryServer != null) binaryServer.stop();
        if (compactServer != null) compactServer.stop();
        for (TTransport client : clients) {
            client.close();
        }
        clients.clear();
        if (pool != null) pool.shutdownNow();
        if (udpListen != null) udpListen.close();
        if (udpSend != null) udpSend.close();
        binaryServer = compactServer = null;
        pool = null;
        udpListen = udpSend = null;
    }

    private TServer server(int serverPort, TProtocolFactory protocol) throws TTransportException {
        TServerSocket socket = new TServerSocket(new InetSocketAddress(loopback, serverPort));
        TProcessor processor = new ThriftBackup.Processor<>(this);
        TServer server = new TThreadPoolServer(new TThreadPoolServer.Args(socket)
                .processor(processor).protocolFactory(protocol).executorService(pool));
        // Remembers each connection so that stop() can close it: the app keeps its own open.
        server.setServerEventHandler(new TServerEventHandler() {
            public void preServe() {}
            public ServerContext createContext(TProtocol in, TProtocol out) {
                clients.add(in.getTransport());
                return null;
            }
            public void deleteContext(ServerContext context, TProtocol in, TProtocol out) {
                clients.remove(in.getTransport());
            }
            public void processContext(ServerContext context, TTransport in, TTransport out) {}
        });
        return server;
    }

    private static Thread daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }

    // ---- UDP discovery ----

    /** Sends "PC online" (command 1) or "PC offline" (2) to the device's port 60256. */
    public void announce() {
        sendPacket(1, deviceAddress);
    }

    private void sendPacket(int command, String address) {
        DatagramSocket socket = udpSend;
        if (socket == null) {
            return;
        }
        // [0]=1, [1]=command, [2]=P-60000, [3]=server type 0 (socket), [4..7] unused.
        byte[] data = {1, (byte) command, (byte) (port - 60000), 0, 0, 0, 0, 0};
        try {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(address), DEVICE_LISTEN_PORT));
        } catch (IOException e) {
            log("UDP send to " + address + " failed: " + e);
        }
    }

    private void announceUntilConnected() {
        while (running) {
            if (!deviceConnected) {
                announce();
            }
            synchronized (announceWait) {
                try {
                    announceWait.wait(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void wakeAnnouncer() {
        synchronized (announceWait) {
            announceWait.notifyAll();
        }
    }

    /** Device packets: [0]=2 [1]=3 online, [0]=1 [1]=4 offline, [1]=5 error; [2..5] pid LE. */
    private void listen() {
        DatagramSocket socket = udpListen;
        byte[] buffer = new byte[64];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (running) {
            packet.setLength(buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (packet.getLength() != 8) {
                continue;
            }
            int pid = (buffer[2] & 0xFF) | (buffer[3] & 0xFF) << 8 | (buffer[4] & 0xFF) << 16 | (buffer[5] & 0xFF) << 24;
            if (buffer[1] == 3) {
                sendPacket(1, packet.getAddress().getHostAddress());
            } else if (buffer[1] == 4) {
                synchronized (this) {
                    if (String.valueOf(pid).equals(lockHolder)) {
                        lockHolder = null;
                    }
                    deviceConnected = false;
                }
                wakeAnnouncer();
            } else if (buffer[1] == 5) {
                log("device reports a bad packet, code " + buffer[2]);
            }
        }
    }

    // ---- control calls (binary, port P) ----

    @Override
    public synchronized SResult SendADeviceInfo(Map<String, String> infos, boolean ignoreNotifyUpdate) {
        Map<String, String> info = infos == null ? new HashMap<String, String>() : new HashMap<>(infos);
        deviceInfo = Collections.unmodifiableMap(info);
        deviceConnected = true;
        String pid = String.valueOf(info.get("PROCESS_ID"));
        int clientVersion = parseInt(info.get("CLIENTVERSION"));
        if (lockHolder != null && !lockHolder.equals(pid)) {
            return result(EResultType.ASTErrorContinue, "#JS#" + json("v", VERSION, "a", "1000", "b", lockText));
        }
        String c = flag(supportThreads2), d = flag(supportWhatsApp), e = flag(supportSendLog), f = flag(supportIMThreads);
        if (clientVersion < requiredVersion) {
            return result(EResultType.ASTUpdate,
                    "#JS#" + json("v", VERSION, "a", updateUrl, "c", c, "d", d, "e", e, "f", f));
        }
        if (clientVersion < recommendedVersion && !ignoreNotifyUpdate) {
            return result(EResultType.ASTErrorContinue,
                    "#JS#" + json("v", VERSION, "a", "1001", "b", updateUrl, "c", c, "d", d, "e", e, "f", f));
        }
        lockHolder = pid;
        lockText = "In use by " + info.get("BRAND") + " " + info.get("MODEL") + " (process " + pid + ")";
        return result(EResultType.ASTSuccess, "#JS#" + json("v", VERSION, "c", c, "d", d, "e", e, "f", f));
    }

    @Override
    public SBackupConfigResult GetBackupConfig() {
        return new SBackupConfigResult(ok(), false, protocolVersion, 0);
    }

    @Override
    public synchronized SResult Offline(int processId) {
        if (String.valueOf(processId).equals(lockHolder)) {
            lockHolder = null;
        }
        return ok();
    }

    // ---- data calls (compact, port P+1) ----

    @Override
    public synchronized SResult BackupStart(int totalCount) {
        if (refusal != null) {
            return result(EResultType.ASTErrorBreak, refusal);
        }
        backupTotal = totalCount;
        lastFinished = null;
        delete(new File(outputDir, "tables"));
        delete(new File(outputDir, "files"));
        record("BackupStart " + totalCount);
        return ok();
    }

    @Override
    public synchronized SResult SendTableStart2(ETableType tableType, boolean isRetry) {
        currentTable = tableType;
        if (!isRetry) {
            tableFile(tableType).delete();
        }
        append(tableFile(tableType), new byte[0]);
        record("SendTableStart2 " + tableType + " retry=" + isRetry);
        return ok();
    }

    @Override
    public synchronized SResult SendTableRow(Map<Integer, STableCell> row) {
        storeRow(row);
        return ok();
    }

    @Override
    public synchronized SResult SendTableRows(Map<Integer, Map<Integer, STableCell>> rows) {
        for (Map<Integer, STableCell> row : new TreeMap<>(rows).values()) {
            storeRow(row);
        }
        return ok();
    }

    @Override
    public synchronized SResult SendFileChunk(String fileName, int chunkIndex, int chunkCount, java.nio.ByteBuffer data) throws org.apache.thrift.TException {
        storeChunk(fileName, chunkIndex, data);
        return ok();
    }

    @Override
    public synchronized SResult SendFileChunk2(String fileName, int chunkIndex, int chunkCount, java.nio.ByteBuffer data) {
        storeChunk(fileName, chunkIndex, data);
        return ok();
    }

    @Override
    public synchronized SResult BackupFinish(boolean complete) {
        lastFinished = complete;
        record("BackupFinish " + complete);
        return ok();
    }

    @Override
    public synchronized SResult BackupStartWhatsapp(int reserved, int waType, String key64Digit, String firstDbPath) {
        if (refusal != null) {
            return result(EResultType.ASTErrorBreak, refusal);
        }
        whatsappKey = key64Digit;
        whatsappType = waType;
        lastWhatsappFinished = null;
        record("BackupStartWhatsapp type=" + waType + " key=" + key64Digit + " first=" + firstDbPath);
        return ok();
    }

    /** "" means the key of BackupStartWhatsapp. Decrypting is beyond a stand-in: only the form is checked. */
    @Override
    public synchronized SResult BackupFinishWhatsapp(boolean success, String key64Digit) {
        String key = key64Digit == null || key64Digit.isEmpty() ? whatsappKey : key64Digit;
        lastWhatsappFinished = success;
        boolean keyValid = key != null && key.matches("[0-9a-fA-F]{64}");
        record("BackupFinishWhatsapp " + success + " key=" + (keyValid ? "valid" : "invalid"));
        if (success && !keyValid) {
            return result(EResultType.ASTErrorContinue, "The key is not 64 hexadecimal digits");
        }
        if (keyValid) {
            whatsappKey = key;
        }
        return ok();
    }

    @Override
    public synchronized SResult SendLog(String logText) {
        append(logFile(), (logText == null ? "" : logText).getBytes(StandardCharsets.UTF_8));
        return ok();
    }

    // ---- storing ----

    private void storeRow(Map<Integer, STableCell> row) {
        StringBuilder line = new StringBuilder();
        for (STableCell cell : new TreeMap<>(row).values()) {
            line.append(line.length() == 0 ? "" : "\t").append(cell.ColName).append('=').append(escape(value(cell)));
        }
        append(tableFile(currentTable), (line + "\n").getBytes(StandardCharsets.UTF_8));
        rowsReceived++;
    }

    /** ColType is the Cursor.FIELD_TYPE_* of the column: 1 int, 2 float, 3 string, 4 blob (as hex). */
    private static String value(STableCell cell) {
        switch (cell.ColType) {
            case 1:
                return Long.toString(cell.DataInt);
            case 2:
                return Double.toString(cell.DataDouble);
            case 4:
                StringBuilder hex = new StringBuilder();
                for (byte b : cell.DataBlob == null ? new byte[0] : TBaseHelper.byteBufferToByteArray(cell.DataBlob)) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            default:
                return cell.DataString == null ? "" : cell.DataString;
        }
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    /** Chunk 1 starts the file, later chunks append; the chunk count is not trusted (the app sends 1). */
    private void storeChunk(String fileName, int chunkIndex, java.nio.ByteBuffer data) {
        File file = storedFile(fileName == null ? "" : fileName);
        if (chunkIndex <= 1) {
            file.delete();
        }
        append(file, data == null ? new byte[0] : TBaseHelper.byteBufferToByteArray(data));
        chunksReceived++;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }

    private void record(String line) {
        append(backupFile(), (line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void append(File file, byte[] bytes) {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    // ---- answers ----

    private static SResult ok() {
        return new SResult(EResultType.ASTSuccess, "");
    }

    private static SResult result(EResultType type, String text) {
        return new SResult(type, text == null ? "" : text);
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** {"k1":"v1",...} from alternating keys and values, all as strings. */
    private static String json(String... keysAndValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            out.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
        }
        return out.append('}').toString();
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : (text == null ? "" : text).toCharArray()) {
            if (ch == '"' || ch == '\\') {
                out.append('\\').append(ch);
            } else if (ch < 0x20) {
                out.append(String.format("\\u%04x", (int) ch));
            } else {
                out.append(ch);
            }
        }
        return out.append('"').toString();
    }

    private static void log(String message) {
        System.err.println("[desktop stand-in] " + message);
    }

    /** Runs until killed: [outputFolder [port [deviceAddress]]]. */
    public static void main(String[] args) throws Exception {
        File out = new File(args.length > 0 ? args[0] : "desktop-standin-out");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        DesktopStandIn standIn = new DesktopStandIn(out, port);
        if (args.length > 2) {
            standIn.setDeviceAddress(args[2]);
        }
        standIn.start();
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        log("listening on UDP " + PC_LISTEN_PORT + ", Thrift " + port + "/" + (port + 1) + ", storing into " + out.getAbsolutePath());
        new CountDownLatch(1).await();
    }
}
