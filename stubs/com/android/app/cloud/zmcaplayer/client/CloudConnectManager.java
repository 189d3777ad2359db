package com.android.app.cloud.zmcaplayer.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the cloud-phone streaming client (no video). It opens a connection to the cloud
 * phone's "host:port" and asks for the stream with the session token; when the phone accepts it
 * broadcasts "<package>.action.check.Connect", when it can't connect or is refused it stays
 * silent, as a player still trying would. "<package>.action.finish.video_activity" closes it.
 */
public class CloudConnectManager {
    private static final String TAG = "CloudConnectManager";
    public static boolean sCloudConnectSuccess = false;
    private static Socket stream;
    private static Context registered;

    public static void connect(Context context, String address, String token, boolean videoMode) {
        Context app = context.getApplicationContext();
        if (registered != app) {
            registered = app;
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    close();
                }
            }, new IntentFilter(app.getPackageName() + ".action.finish.video_activity"));
        }
        new Thread(() -> {
            try {
                int colon = address.lastIndexOf(':');
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 3000);
                OutputStream out = socket.getOutputStream();
                out.write(("GET /cloud/stream?token=" + token + "&video=" + videoMode + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                String status = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                if (status == null || !status.contains(" 200")) {
                    throw new IOException("refused: " + status);
                }
                close();
                stream = socket;
                app.sendBroadcast(new Intent(app.getPackageName() + ".action.check.Connect"));
            } catch (IOException | RuntimeException e) {
                Log.d(TAG, "connect " + address + " failed: " + e);
            }
        }).start();
    }

    public static synchronized void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
            stream = null;
        }
    }
}
