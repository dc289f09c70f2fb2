/*
 * Collects the device's non-loopback IPv4 addresses and its Wi-Fi, hotspot and USB tethering state
 * into shared static fields, and sets a localized status message when no usable network is found.
 * checkNetworkStatus is the entry point. It resets the statics, rejects an active VPN network,
 * fills localIPs from the network interfaces, and probes the hotspot state by reflection. It then
 * consults getWifiStatusString and getWifiIP, and finally tags each address by kind. getWifiIP
 * depends on getWifiIpAddress, which picks its source by API level, while getEncryptIP rewrites a
 * dotted IPv4 string with a time-dependent offset.
 */
package com.dalrovex.messagebackup.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.dalrovex.messagebackup.R;
import com.dalrovex.messagebackup.activity.MainActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

public class WifiUtils {
    private WifiUtils() {
    }

    public static WifiUtils getInstance() {
        return WifiUtilsHolder.INSTANCE;
    }

    /**
     * Lazy holder idiom: INSTANCE is built when getInstance first touches this class, and the
     * JVM's class initialization makes that creation happen once even across threads.
     */
    private static class WifiUtilsHolder {
        private static final WifiUtils INSTANCE = new WifiUtils();
    }

    /**
     * Keyed by the IPv4 string, so each address appears once. It stays null until the first
     * checkNetworkStatus call gets past the VPN check, and each later call clears and rebuilds it.
     */
    public static HashMap<String, LocalIP> localIPs;
    /**
     * These four fields hold the outcome of the latest checkNetworkStatus call, which resets them
     * on entry, and other code reads them after that call returns.
     */
    public static String networkStatusString = "";
    public static String wifiIP = "";
    public static boolean isWifiApEnabled = false;
    public static boolean isUSBTetheringEnabled = false;

    /**
     * Returns "" rather than null on every failure. A null manager falls back to the system
     * service, but the address lookup itself always uses MainActivity.applicationContext.
     */
    public String getWifiIP(WifiManager wifiManager) {
        if (wifiManager == null) {
            wifiManager = (WifiManager) MainActivity.applicationContext.getSystemService(Context.WIFI_SERVICE);
        }
        if (!wifiManager.isWifiEnabled()) {
            MainActivity.LogLog(Log.ERROR, "getWifiIP isWifiEnabled false 1:");
            return "";
        }

        // A second gate: any state other than WIFI_STATE_ENABLED is treated as having no Wi-Fi
        // address.
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            MainActivity.LogLog(Log.ERROR, "getWifiIP isWifiEnabled false 2:");
            return "";
        }
        String ip = getWifiIpAddress(MainActivity.applicationContext);
        if (ip == null) {
            MainActivity.LogLog(Log.ERROR, "getWifiIP 4:");
            return "";
        }
        return ip;
    }

    /**
     * Returns null when no address is found, which getWifiIP turns into "".
     */
    private String getWifiIpAddress(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // From S on, this takes the first IPv4 link address of the active network when it is a
        // Wi-Fi network. It returns null when there are no link properties or no IPv4 address.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Network network = connectivityManager.getActiveNetwork();
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (linkProperties != null && capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                    InetAddress address = linkAddress.getAddress();
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } else {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            // 0 while Wi-Fi is not associated to a network
            if (ipAddress == 0)
                return null;
            return String.format(
                    "%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24) & 0xff);
        }

        return null;
    }

    private WifiInfo getWifiInfo(Context context) {
        MainActivity.LogLog(Log.VERBOSE, "getWifiInfo: " + String.format("%d", Build.VERSION.SDK_INT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback(
                    ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
                @Override
                public void onCapabilitiesChanged
                        (Network network, NetworkCapabilities networkCapabilities) {

                    WifiInfo wifiInfo = (WifiInfo) networkCapabilities.getTransportInfo();

                }
            };

            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
            return null;
        } else {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            return wifiManager.getConnectionInfo();
        }
    }

    /**
     * Yields "" unless the input splits into exactly four integer parts. Because split drops
     * trailing empty strings, "1.2.3." gives three parts and fails.
     */
    public String getEncryptIP(String ip) {
        String[] strIpParts = ip.split("\\.");
        if (strIpParts.length != 4) {
            return "";
        }
        int parts[] = new int[4];
        try {
            parts[0] = Integer.parseInt(strIpParts[0]);
            parts[1] = Integer.parseInt(strIpParts[1]);
            parts[2] = Integer.parseInt(strIpParts[2]);
            parts[3] = Integer.parseInt(strIpParts[3]);
        } catch (NumberFormatException e) {
            MainActivity.LogLog(Log.ERROR, "getEncryptIP 2: " + strIpParts.toString());
            return "";
        }
        // Time-dependent offset (0-9) used to shift every octet
        double x = Math.floor((System.currentTimeMillis() / 10000000) % 10);
        String encryptedIP =
                getEncryptWifiIPPart((int) x, parts[0]) + "."
                        + getEncryptWifiIPPart((int) x, parts[1]) + "."
                        + getEncryptWifiIPPart((int) x, parts[2]) + "."
                        + getEncryptWifiIPPart((int) x, parts[3]);
        return encryptedIP;
    }

    /**
     * For x from 0 to 9 the four bands map to 300..498, 510..698, 700..880 and 900..982. These
     * ranges never overlap, so the size class of the octet can be read from the output. Negative
     * parts and parts above 255 become "0".
     */
    public String getEncryptWifiIPPart(int x, int part) {
        if (part >= 0 && part <= 9) {
            return "" + (x * 21 + part + 300);
        } else if (part >= 10 && part <= 99) {
            return "" + (x * 11 + part + 500);
        } else if (part >= 100 && part <= 199) {
            return "" + (x * 9 + part + 600);
        } else if (part >= 200 && part <= 255) {
            return "" + (x * 3 + part + 700);
        }
        return "0";
    }

    /**
     * An empty result means Wi-Fi is on and enabled. checkNetworkStatus depends on that
     * empty-means-OK rule.
     */
    public String getWifiStatusString(WifiManager wifiManager) {
        if (wifiManager == null) {
            wifiManager = (WifiManager) MainActivity.applicationContext.getSystemService(Context.WIFI_SERVICE);
        }
        if (!wifiManager.isWifiEnabled()) {
            return CommonUtils.getLanguage(R.string.status_wifiutils_wifierror1);
        }
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return CommonUtils.getLanguage(R.string.status_wifiutils_wifierror2);
        }
        return "";
    }

    /**
     * Returns true only when at least one address was found and either a Wi-Fi IP exists or
     * hotspot or tethering is on. Otherwise it returns false with networkStatusString set. The
     * outer catch logs any exception and returns false.
     */
    public boolean checkNetworkStatus() {
        try {
            // Resetting first means an early return never leaves values from an earlier call in
            // these fields.
            wifiIP = "";
            networkStatusString = "";
            isWifiApEnabled = false;
            isUSBTetheringEnabled = false;

            ConnectivityManager connectivityManager = (ConnectivityManager)
                    MainActivity.applicationContext.
                            getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetwork needs API 23, so older devices skip the VPN check. A VPN return
            // happens before localIPs is cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities capabilities = null;
                boolean activeNetworkVPNInUse = false;
                Network activeNetwork = connectivityManager.getActiveNetwork();

                if (activeNetwork != null) {
                    capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                }
                if (capabilities != null) {
                    activeNetworkVPNInUse = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                    MainActivity.LogLog(Log.VERBOSE, "checkNetworkStatus getActiveNetwork activeNetworkVPNInUse:" + activeNetworkVPNInUse);
                }
                if (activeNetworkVPNInUse) {
                    networkStatusString = CommonUtils.getLanguage(R.string.status_wifiutils_wifierror4);
                    return false;
                }
            }
            // The existing map is reused, so references that other code already holds see the new
            // contents.
            if (localIPs == null) {
                localIPs = new HashMap<>();
            } else {
                localIPs.clear();
            }
            try {
                // Keeps only non-loopback IPv4 addresses with non-empty text. Since the key is the
                // address, a duplicate on a later interface replaces the earlier entry.
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                while (networkInterfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = networkInterfaces.nextElement();
                    String networkInterfaceName = networkInterface.getName();
                    for (Enumeration<InetAddress> enumIpAddress = networkInterface.getInetAddresses();
                         enumIpAddress.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddress.nextElement();
                        if (!inetAddress.isLoopbackAddress()) { //为了过滤掉127.0.0.1
                            if (inetAddress instanceof Inet4Address) {
                                String ip = inetAddress.getHostAddress();
                                if (ip == null || ip.length() <= 0) {
                                    continue;
                                }
                                MainActivity.LogLog(Log.VERBOSE, "getLocalIPs networkInterface 1:" + networkInterface.getInterfaceAddresses());
                                MainActivity.LogLog(Log.VERBOSE, "getLocalIPs networkInterface 1:" + networkInterface.getName());
                                MainActivity.LogLog(Log.VERBOSE, "getLocalIPs networkInterface 1:" + networkInterface.getDisplayName());
                                MainActivity.LogLog(Log.VERBOSE, "getLocalIPs networkInterface 1:" + networkInterface.getMTU());
                                // Addresses on rmnet_data interfaces are logged and then skipped,
                                // so they never reach localIPs.
                                if (networkInterfaceName.startsWith("rmnet_data")) {
                                    continue;
                                }
                                // The rndis and ncm name prefixes set the tethering flag that
                                // later lets the check pass without Wi-Fi.
                                if (networkInterfaceName.startsWith("rndis") || networkInterfaceName.startsWith("ncm")) {
                                    isUSBTetheringEnabled = true;
                                }
                                LocalIP localIP = new LocalIP(ip, networkInterfaceName, "");
                                localIPs.put(ip, localIP);
                            }
                        }
                    }
                }
                MainActivity.LogLog(Log.VERBOSE, "getLocalIPs: " + localIPs.toString());
            } catch (SocketException ex) {
                MainActivity.LogLog(Log.ERROR, "getLocalIPs SocketException:" + ex.getMessage());
            }
            // Uses the same wifierror1 text that getWifiStatusString returns when Wi-Fi is
            // disabled.
            if (localIPs.size() <= 0) {
                networkStatusString = CommonUtils.getLanguage(R.string.status_wifiutils_wifierror1);
                return false;
            }
            WifiManager wifiManager = (WifiManager) MainActivity.applicationContext.getSystemService(Context.WIFI_SERVICE);
            try {
                MainActivity.LogLog(Log.VERBOSE, "checkNetworkStatus check hot spot");
                // Looks up isWifiApEnabled among the declared methods of the runtime WifiManager
                // class and stops at the first match. If there is no match or the call fails, the
                // flag stays false.
                Method[] wmMethods = wifiManager.getClass().getDeclaredMethods(); //得到wifimanager类中的全部函数
                for (Method method : wmMethods) {

                    if (method.getName().equals("isWifiApEnabled")) {
                        try {
                            method.setAccessible(true);

                            isWifiApEnabled = (Boolean) method.invoke(wifiManager);


                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                MainActivity.LogLog(Log.VERBOSE, "checkNetworkStatus isWifiApEnabled:" + isWifiApEnabled);
            } catch (NoClassDefFoundError ex) {
                MainActivity.LogLog(Log.ERROR, "getLocalIPs SocketException:" + ex.getMessage());
            }
            // Wi-Fi being off only fails the check when neither hotspot nor USB tethering is on.
            // Otherwise the message is cleared and the check continues.
            networkStatusString = WifiUtils.getInstance().getWifiStatusString(wifiManager);
            if (!networkStatusString.isEmpty()) {
                if (isWifiApEnabled || isUSBTetheringEnabled) {
                    networkStatusString = "";
                } else {
                    return false;
                }
            }
            // This runs even when Wi-Fi is off but tethering is on, and in that case getWifiIP
            // returns "".
            wifiIP = WifiUtils.getInstance().getWifiIP(wifiManager);
            if (wifiIP == "" && !isWifiApEnabled && !isUSBTetheringEnabled) {
                networkStatusString = CommonUtils.getLanguage(R.string.status_wifiutils_wifierror5);
                return false;
            }
            MainActivity.LogLog(Log.VERBOSE, "checkNetworkStatus wifiIP:" + wifiIP);
            // The Wi-Fi IP match is tested before the name prefixes. So wlan0 carrying wifiIP
            // becomes "wifi", while another wlan or p2p address becomes "hotspot".
            for (LocalIP localIP : localIPs.values()) {
                if (localIP.ip.equals(wifiIP)) {
                    localIP.type = "wifi";
                } else if (localIP.name.startsWith("rndis") || localIP.name.startsWith("ncm")) {
                    localIP.type = "tethering";
                } else if (localIP.name.startsWith("swlan") || localIP.name.startsWith("wlan") || localIP.name.startsWith("p2p")) {
                    localIP.type = "hotspot";
                } else {
                    MainActivity.LogLog(Log.VERBOSE, "localIP.name unknown: " + localIP.name);
                    localIP.type = "unknown";
                }
                // This rewrites an existing key with the same object, so the map's size never
                // changes during the loop.
                localIPs.put(localIP.ip, localIP);
            }
            return true;
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, "checkNetworkStatus Exception: " + e.toString());
        }
        return false;
    }

}
