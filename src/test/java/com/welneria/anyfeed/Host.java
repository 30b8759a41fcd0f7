package com.welneria.anyfeed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that Robolectric leaves out: networks named as a device names them ("WIFI",
 * "MOBILE"), and a story site served on 127.0.0.1.
 */
final class Host {

    private Host() {
    }

    /** Wi-Fi and mobile data, each connected or not; the active network is Wi-Fi, else mobile, else none. */
    static void network(boolean wifi, boolean mobile) {
        Context context = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifiInfo = info(ConnectivityManager.TYPE_WIFI, "WIFI", wifi);
        NetworkInfo mobileInfo = info(ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
        cm.setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
    }

    private static NetworkInfo info(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Serves each path's html on 127.0.0.1 at a free port; a missing path answers 404. */
    static HttpServer site(Map<String, String> pages) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String page = pages.get(exchange.getRequestURI().getPath());
            byte[] body = (page == null ? "" : page).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
