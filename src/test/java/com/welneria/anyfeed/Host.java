package com.welneria.anyfeed;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.welneria.anyfeed.database.PagesDAL;
import com.welneria.anyfeed.net.getSkelet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that Robolectric leaves out: networks named as a device names them ("WIFI",
 * "MOBILE"), services started when the app asks, a story site served on 127.0.0.1; and stored
 * stories to start from.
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
        // Set directly, since ShadowNetworkInfo.newInstance takes no type name.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Android's part of the start: FirstpageActivity, its 1.5 s, then the MainActivity it opens. */
    static MainActivity openMain() {
        FirstpageActivity first = Robolectric.buildActivity(FirstpageActivity.class).setup().get();
        // FirstpageActivity opens MainActivity after 1.5 s, so the looper is moved on by that much
        // instead of waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Built from the intent that FirstpageActivity sent, so its extras reach MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Runs the main looper until the condition holds, for 20 s at most. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping lets the run's own thread move on between idles.
            Thread.sleep(10);
        }
    }

    /**
     * Starts, as Android would, each service that the app asked for so far, and returns their
     * classes. A run started through AppRunService goes on in its own thread.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<Class<?>> startServices() throws Exception {
        List<Class<?>> started = new ArrayList<>();
        Intent intent;
        // getNextStartedService consumes each intent, so every service runs once. Services started
        // along the way are picked up by the same loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class type = Class.forName(intent.getComponent().getClassName());
            started.add(type);
            // An IntentService's work runs here on the calling thread. Any other service gets
            // onStartCommand.
            if (IntentService.class.isAssignableFrom(type))
                Robolectric.buildIntentService(type, intent).create().handleIntent();
            else
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
        return started;
    }

    /** Waits for the end of a run that goes on in its own thread: its last step starts the recommendations. */
    static void awaitRun() throws Exception {
        until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            return next != null && next.getComponent().getClassName().endsWith("UpdateRecommendationsService");
        });
        // Consumes that intent, so a later startServices does not run it.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** The site list, as SettingSiteDialoge and getSkelet store it. */
    static void sites(String... codes) {
        StringBuilder list = new StringBuilder();
        for (String code : codes)
            list.append(getSkelet.spliter_site).append(code);
        RuntimeEnvironment.getApplication().getSharedPreferences("skelet_data", Context.MODE_PRIVATE).edit().putString("site_list", list.toString()).commit();
    }

    /** Stores count enabled, notified, unseen stories of source, the last one newest; their urls are source/1 up. */
    static void stories(String source, int count) {
        PagesDAL dal = new PagesDAL(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= count; i++)
            dal.insertPage("About " + i, "<p>Body of " + source + " story " + i + "</p>", source + "/" + i, "", "false", "true", "false",
                    source, source + " story " + i, String.valueOf(System.currentTimeMillis()), "", true);
    }

    /** Serves each path's html on 127.0.0.1 at a free port; a missing path answers 404. */
    static HttpServer site(Map<String, String> pages) throws Exception {
        // Port 0 lets the system choose a free port; url() reads it back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> serve(exchange, pages.get(exchange.getRequestURI().getPath())));
        server.start();
        return server;
    }

    static void serve(HttpExchange exchange, String page) throws IOException {
        // A missing path answers 404 with an empty body.
        byte[] body = (page == null ? "" : page).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        // -1 means no body; 0 would mean a chunked body of unknown length.
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
