/*
 * Each test declares one TestBackend as a @Rule. before() installs Picasso's provider, starts the
 * server on a free port and stores its URL as the Url preference; after() stops it. Tests fill
 * answers and read requests. A test first writes preferences and queues answers, then starts the
 * activity, then calls settle before asserting, because requests and image loads finish on other
 * threads.
 */
package com.mobile.androidapprecharge;

import android.content.Context;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The tests' own backend on 127.0.0.1, as a rule: answers each path with the XML a test gave it
 *  (404 for any other path) and records what was asked. It points the app at itself and, as the
 *  host, installs Picasso's content provider. */
class TestBackend extends ExternalResource {

    /**
     * Keyed by path alone, so the query string never affects which answer is chosen; the test
     * thread writes it while the server thread reads it.
     */
    final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Full request URIs with their query, in arrival order; a copy-on-write list because the
     * server thread appends while the test reads.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Port 0 lets the system pick a free port, which url() reads back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            String body = answers.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A missing answer gives 404 with no body, since a length of -1 means no body. An
            // empty answer string likewise sends no body but keeps status 200.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Runs before every test, because Robolectric gives each test empty preferences; a test
        // may still overwrite Url afterwards.
        prefs("MyPrefsUrl", "Url", url());
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    /** Stores key/value pairs in the app's preferences file of that name. */
    static void prefs(String file, String... pairs) {
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        // pairs alternate key and value; an odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            editor.putString(pairs[i], pairs[i + 1]);
        }
        // commit writes synchronously, so the values are there when the activity reads them.
        editor.commit();
    }

    /** MyPrefs as ActivityLogin stores it for a user that logged in. */
    static void logIn(String usertype) {
        prefs("MyPrefs", "Username", "ravi", "Password", "pw1", "Remember", "On", "Name", "Ravi Kumar", "Email", "ravi@example.com",
                "Balance", "120.50", "Balance2", "30.00", "Usertype", usertype, "whatsapp", "919800000001", "amobile", "9800000001");
    }

    /** Runs the main looper, with its clock, until background work (requests, image loads) and
     *  delays up to 5 s (the splash) have posted their results. */
    static void settle() throws InterruptedException {
        // 100 rounds of 20 ms real time and 50 ms looper time: about 2 s for server and loader
        // threads to answer, and 5 s of clock for posted delays.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
