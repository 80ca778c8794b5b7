/*
 * Checks four rules of the driver screens under Robolectric, using the HTTP server held by
 * AppTestBase: date text in the default time zone, the form body that updateUser posts, which
 * profile reply keys are required and which are optional, and the support form's empty-text guard.
 * The network tests go through capture. It registers a handler on server.http under /api plus the
 * path, runs the app call, waits until the handler has recorded the request, then removes the
 * handler again. form decodes a recorded body so it can be compared as a whole map. TeeStream lets
 * the profile test read System.err while the output still reaches the console.
 */
package com.torleren.androidDriver;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.fragments.SupportDetailFragment;
import com.torleren.androidDriver.helpers.DateConvertHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules the driver's own screens rest on: the date text of history, support and earnings, what
 * one WebApiHelper call puts on the wire, the profile reply's strict and lenient keys, and the
 * support form's required text.
 */
public class DriverScreensRulesTest extends AppTestBase {

    /** Unix seconds shown as dd/MM/yyyy HH:mm in the device's time zone. */
    @Test
    public void dateTextIsInTheDeviceTimeZone() throws Exception {
        // TimeZone.setDefault changes the zone for the whole JVM, so the saved zone is put back in
        // finally even when an assert fails.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            // 1000000000 seconds after the epoch is 01:46 UTC on that day, and Amsterdam in
            // September is UTC+2, which gives the 03:46 two lines down.
            assertEquals("09/09/2001 01:46", DateConvertHelper.formatUnixTime(null, 1000000000L));
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
            assertEquals("09/09/2001 03:46", DateConvertHelper.formatUnixTime(null, 1000000000L));
            // In November Amsterdam is UTC+1, so 1700000000 (22:13 UTC) shows as 23:13.
            assertEquals("14/11/2023 23:13", DateConvertHelper.formatUnixTime(null, 1700000000L));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** updateUser: a form POST with every field, an empty phone kept as "phone=", clientType 1. */
    @Test
    public void updateUserSendsItsFieldsAsAForm() throws Exception {
        // The stub reply only needs code "0"; capture returns method, Accept, Content-Type and
        // body in that order.
        String[] request = capture("/driver/update", "{\"code\":\"0\"}", () -> WebApiHelper.updateUser("token-1", "Sanne", "de Vries",
                "sanne.devries@example.nl", "+31", "", new JsonHttpResponseHandler()));
        assertEquals("POST", request[0]);
        assertEquals("application/json", request[1]);
        // startsWith allows a charset parameter after the media type.
        assertTrue(request[2], request[2].startsWith("application/x-www-form-urlencoded"));
        Map<String, String> expected = new HashMap<>();
        expected.put("token", "token-1");
        expected.put("firstName", "Sanne");
        expected.put("lastName", "de Vries");
        expected.put("email", "sanne.devries@example.nl");
        expected.put("countryPhoneCode", "+31");
        // form() turns "phone=" into an empty value, so this entry proves the key is sent even
        // when the phone is empty.
        expected.put("phone", "");
        expected.put("clientType", "1");
        // Comparing whole maps also fails on any extra or missing field.
        assertEquals(expected, form(request[3]));
    }

    /**
     * The profile reply: without settings.showEarningMenu the menu is shown; without a strict key
     * (here the average point under its usual spelling instead of "avaragePoint") no callback runs.
     */
    @Test
    public void profileReplyStrictAndLenientKeys() throws Exception {
        // The key is spelled avaragePoint here, and settings is empty, so the first call shows the
        // default showEarningMenu, true, as the last element below.
        JSONObject reply = new JSONObject("{\"settings\":{},\"user\":{\"email\":\"sanne.devries@example.nl\",\"firstName\":\"Sanne\","
                + "\"lastName\":\"de Vries\",\"phoneNumber\":\"+31612345678\",\"countryPhoneCode\":\"+31\",\"profileImage\":\"https://images.example.org/s.jpg\"},"
                + "\"tripCount\":3,\"tripDistance\":12500,\"avaragePoint\":4.5,\"totalPointCount\":2,\"banned\":false}");
        List<Object[]> calls = new ArrayList<>();
        // Each successful parse adds one row holding six of the callback's twelve arguments.
        WebApiHelper.UserProfileCallback callback = (email, firstName, lastName, phoneNumber, countryPhoneCode, profileImage, tripCount,
                tripDistance, averagePoint, totalPointCount, banned, showEarningMenu) ->
                calls.add(new Object[]{email, countryPhoneCode, tripCount, averagePoint, banned, showEarningMenu});

        capture("/driver", reply.toString(), () -> WebApiHelper.getUserProfile("token-1", callback));
        // The callback is delivered asynchronously after the reply, so the test polls for it.
        waitFor("the profile", () -> !calls.isEmpty());
        assertEquals("[sanne.devries@example.nl, +31, 3, 4.5, false, true]", Arrays.toString(calls.get(0)));

        // remove returns 4.5 and put stores it under averagePoint, so the strict lookup of
        // avaragePoint now fails.
        reply.put("averagePoint", reply.remove("avaragePoint"));
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush pushes each println through at once, so the polled buffer sees the message
        // without waiting for a flush.
        System.setErr(new PrintStream(new TeeStream(err, printed), true));
        try {
            capture("/driver", reply.toString(), () -> WebApiHelper.getUserProfile("token-1", callback));
            // The parse error is printed on the main looper, where the callback would run.
            waitFor("the parse error", () -> printed.toString("UTF-8").contains("No value for avaragePoint"));
        } finally {
            System.setErr(err);
        }
        // Only the first, well-formed reply reached the callback.
        assertEquals(1, calls.size());
    }

    /** The support form sends nothing without text: the field shakes, no overlay, no reply. */
    @Test
    public void supportTicketNeedsText() throws Exception {
        // A logged-in session lets MainActivity open on its normal screen; the form is then placed
        // the way the app navigates, with a back stack tag.
        loggedIn("sanne.devries@example.nl", "sanne123");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        SupportDetailFragment form = new SupportDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", 5);
        bundle.putInt("gy_id", 1);
        form.setArguments(bundle);
        a.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, form).addToBackStack("supportDetailFragmentTag").commit();
        waitFor("the form", () -> form.getView() != null);

        // The ticket count is read under the state lock because the server's threads change that
        // list.
        int tickets;
        synchronized (server.state) {
            tickets = server.state.tickets.size();
        }
        // The click happens with the comment field still empty.
        form.getView().findViewById(R.id.btn_sp_gonder).performClick();
        // A non-null animation on the text field is the shake.
        assertNotNull(form.getView().findViewById(R.id.txt_sp_yorum).getAnimation());
        assertEquals(View.GONE, form.getView().findViewById(R.id.gif).getVisibility());
        // Running queued main-looper work first means a toast posted by the click would already be
        // visible to the check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        synchronized (server.state) {
            assertEquals(tickets, server.state.tickets.size());
        }
    }

    /**
     * Answers the next call to the API path itself with the reply, and returns what reached it:
     * method, Accept header, Content-Type and body.
     */
    private static String[] capture(String path, String reply, Runnable call) throws Exception {
        // The handler runs on a server thread, and the test thread reads the result, so the array
        // is passed through an AtomicReference.
        AtomicReference<String[]> seen = new AtomicReference<>();
        server.http.createContext("/api" + path, ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // Reads in 4 KB chunks until read returns no more bytes, so the full form body is
            // kept.
            for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) body.write(chunk, 0, n);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The content length is the exact byte count of the UTF-8 reply.
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
            // seen is set only after the reply has been written and closed, so once waitFor sees
            // it, the app has its answer on the way.
            seen.set(new String[]{ex.getRequestMethod(), ex.getRequestHeaders().getFirst("Accept"),
                    ex.getRequestHeaders().getFirst("Content-Type"), body.toString("UTF-8")});
        });
        try {
            call.run();
            waitFor(path, () -> seen.get() != null);
        } finally {
            // Removing the context in finally frees the path even when the call fails, because
            // HttpServer refuses a second context on a path that is already registered.
            server.http.removeContext("/api" + path);
        }
        return seen.get();
    }

    /**
     * Splits a=b&c=d on '&' and decodes both sides. A pair without '=' gives index -1, so
     * substring throws, and an empty body throws for the same reason. A repeated key keeps its
     * last value.
     */
    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** Writes to both streams. */
    private static class TeeStream extends OutputStream {
        /**
         * The first stream is the original System.err and the second is the buffer the test polls.
         */
        private final OutputStream first, second;

        TeeStream(OutputStream first, OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws IOException {
            // Only the single-byte write is overridden, so bulk writes reach both streams one byte
            // at a time through OutputStream's default loop.
            first.write(b);
            second.write(b);
        }
    }
}
