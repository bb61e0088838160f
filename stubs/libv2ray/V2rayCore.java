// Stand-in for the v2ray core and the TUN device: both are outside code and a device, so this
// class reads the config, carries no traffic and only measures the delay to the server.
package libv2ray;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public class V2rayCore {

    private volatile String address;
    private volatile int port;

    // Throws when the config is not JSON or its first outbound has no address and port.
    public void start(String configJson, List<String> blockedApps) throws Exception {
        JSONObject settings = new JSONObject(configJson).getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings");
        JSONArray targets = settings.has("vnext") ? settings.getJSONArray("vnext") : settings.getJSONArray("servers");
        JSONObject target = targets.getJSONObject(0);
        port = target.getInt("port");
        address = target.getString("address");
        // The TUN device would route these apps around the tunnel.
        Log.i("libv2ray", "started for " + address + ":" + port + ", apps kept out: " + blockedApps);
    }

    public void stop() {
        address = null;
    }

    // Bytes passed since the last call; nothing passes through this stand-in.
    public long queryUploadBytes() {
        return 0;
    }

    public long queryDownloadBytes() {
        return 0;
    }

    // TCP connect time in ms to the first outbound, -1 when it fails (or nothing is started).
    public long measureDelay() {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), 3000);
            return (System.nanoTime() - start) / 1000000;
        } catch (Exception e) {
            return -1;
        }
    }
}
