// A stand-in for the ASP.NET SignalR Java client's HubConnection, reduced to what SignalRService uses.
//
// The protocol, laid out like ASP.NET SignalR 2 and reduced to what this client and the stub server
// use ({url} is the address given, "signalr/" appended when useDefaultUrl; {qs} is the query string
// given, e.g. AccessToken=..&MemberID=..; query values are URL-encoded):
//   GET  {url}negotiate?clientProtocol=1.5&connectionData=[{"name":"socketserver"}]&{qs}
//        -> {"ConnectionToken":"..","ConnectionId":".."}
//   GET  {url}connect?transport=serverSentEvents&connectionToken=..&connectionData=..&{qs}
//        -> text/event-stream: "data: initialized" first, then one event per server call:
//           data: {"M":[{"H":"socketServer","M":"MethodName","A":[args...]}]}
//   POST {url}send?transport=serverSentEvents&connectionToken=..&{qs}
//        form body data={"H":"socketServer","M":"SendMessage","A":[args...],"I":n}
//        -> {"I":"n"} or {"I":"n","E":"error"}
//   POST {url}abort?transport=serverSentEvents&connectionToken=..&{qs}   (stop(): the server ends the stream)
// Arguments travel as Gson 2.2.2 makes them; field names follow Jackson's @JsonProperty when present.
// Left out: other transports, reconnecting (the stream ending means Disconnected, then closed runs),
// keep-alives, groups tokens, message ids and hub state.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

/**
 * A reading thread per start() does negotiate and reads the event stream, and one daemon thread
 * posts hub calls and abort, all through HttpURLConnection. The library's HubConnection extends
 * Connection and hands these steps to the ClientTransport it is given.
 */
public class HubConnection {
    /** Names a field like Jackson's @JsonProperty on it does, else by the field's own name. */
    private static final FieldNamingStrategy JSON_PROPERTY_NAMES = new FieldNamingStrategy() {
        @Override
        public String translateName(Field field) {
            for (Annotation a : field.getAnnotations()) {
                if (a.annotationType().getName().equals("com.fasterxml.jackson.annotation.JsonProperty")) {
                    try {
                        String name = (String) a.annotationType().getMethod("value").invoke(a);
                        if (name.length() > 0) {
                            return name;
                        }
                    } catch (Exception e) {
                        break;
                    }
                }
            }
            return field.getName();
        }
    };

    final Gson gson = new GsonBuilder().setFieldNamingStrategy(JSON_PROPERTY_NAMES).create();
    private final String url;
    private final String queryString;
    private final Logger logger;
    private final Map<String, HubProxy> proxies = new ConcurrentHashMap<String, HubProxy>();
    private final AtomicInteger callId = new AtomicInteger();
    private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "signalr-send");
            t.setDaemon(true);
            return t;
        }
    });
    private volatile ConnectionState state = ConnectionState.Disconnected;
    private volatile Session session;
    private volatile Runnable onConnected, onReconnected, onClosed;
    private volatile ErrorCallback onError;

    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        if (!url.endsWith("/")) {
            url += "/";
        }
        this.url = useDefaultUrl ? url + "signalr/" : url;
        this.queryString = queryString;
        this.logger = logger;
    }

    public HubProxy createHubProxy(String hubName) {
        HubProxy proxy = new HubProxy(this, hubName);
        // Each call makes a new proxy that replaces any earlier one of the same name, ignoring
        // case, so the earlier proxy's handlers get no more server calls. The state is not
        // checked, so a proxy added after start() is missing from the connectionData already sent.
        // The library's createHubProxy instead returns the existing proxy for a known name and
        // throws when the connection is not Disconnected.
        proxies.put(hubName.toLowerCase(Locale.ENGLISH), proxy);
        return proxy;
    }

    public ConnectionState getState() {
        return state;
    }

    public void connected(Runnable handler) {
        onConnected = handler;
    }

    /** Kept for the caller; this client never reconnects by itself. */
    public void reconnected(Runnable handler) {
        onReconnected = handler;
    }

    public void closed(Runnable handler) {
        onClosed = handler;
    }

    public void error(ErrorCallback handler) {
        onError = handler;
    }

    /** Negotiates, then reads the event stream on a thread of its own; completes on "initialized". */
    public SignalRFuture<Void> start(final ClientTransport transport) {
        // Only getName() of the transport is used. Whatever ClientTransport is passed, the
        // requests keep the layout described above with that name in the query, whereas the
        // library runs negotiate, connect, send and abort through the transport's own methods.
        final Session s = new Session(transport.getName());
        synchronized (this) {
            session = s;
            state = ConnectionState.Connecting;
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(s);
            }
        }, "signalr-read");
        reader.setDaemon(true);
        reader.start();
        return s.future;
    }

    /**
     * The state becomes Disconnected and the closed handler runs; an abort request asks the server to
     * end the stream (closing it from here would wait for the reading thread's next event).
     */
    public void stop() {
        final Session s = session;
        if (s == null) {
            return;
        }
        end(s, null);
        if (s.token != null) {
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection http = post(s, "abort", "");
                        readAll(http);
                    } catch (IOException e) {
                        logger.log("abort failed: " + e, LogLevel.Information);
                    }
                }
            });
        }
    }

    private void read(Session s) {
        try {
            String data = encode(connectionData());
            String answer = readAll(open(url + "negotiate?clientProtocol=1.5&connectionData=" + data + "&" + queryString));
            s.token = new JsonParser().parse(answer).getAsJsonObject().get("ConnectionToken").getAsString();
            s.http = open(url + "connect?transport=" + s.transport + "&connectionToken=" + encode(s.token)
                    + "&connectionData=" + data + "&" + queryString);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.http.getInputStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null && session == s) {
                if (!line.startsWith("data:")) {
                    continue;
                }
                String event = line.substring(5).trim();
                if (event.equals("initialized")) {
                    state = ConnectionState.Connected;
                    logger.log("connected", LogLevel.Information);
                    Runnable handler = onConnected;
                    if (handler != null) {
                        handler.run();
                    }
                    s.future.setResult(null);
                } else {
                    dispatch(event);
                }
            }
            end(s, null);
        } catch (Exception e) {
            end(s, e);
        } finally {
            if (s.http != null) {
                s.http.disconnect();
            }
        }
    }

    private void dispatch(String event) {
        logger.log("event " + event, LogLevel.Verbose);
        JsonArray calls = new JsonParser().parse(event).getAsJsonObject().getAsJsonArray("M");
        if (calls == null) {
            return;
        }
        for (JsonElement element : calls) {
            JsonObject call = element.getAsJsonObject();
            HubProxy proxy = proxies.get(call.get("H").getAsString().toLowerCase(Locale.ENGLISH));
            if (proxy == null) {
                continue;
            }
            try {
                proxy.dispatch(call.get("M").getAsString(), call.getAsJsonArray("A"));
            } catch (RuntimeException e) {
                logger.log("handler of " + call.get("M") + " failed: " + e, LogLevel.Critical);
            }
        }
    }

    private void end(Session s, Exception e) {
        synchronized (this) {
            if (session != s) {
                return;
            }
            session = null;
            state = ConnectionState.Disconnected;
        }
        logger.log("disconnected" + (e == null ? "" : ": " + e), LogLevel.Information);
        s.future.triggerError(e != null ? e : new IOException("Connection closed"));
        ErrorCallback errorHandler = onError;
        if (e != null && errorHandler != null) {
            errorHandler.onError(e);
        }
        Runnable closedHandler = onClosed;
        if (closedHandler != null) {
            closedHandler.run();
        }
    }

    /** POSTs one hub call on the sending thread; the future completes with the server's reply. */
    SignalRFuture<Void> send(String hubName, String method, Object[] args) {
        final SignalRFuture<Void> future = new SignalRFuture<Void>();
        final Session s = session;
        if (s == null || state != ConnectionState.Connected) {
            future.triggerError(new IllegalStateException("The connection is not connected"));
            return future;
        }
        JsonArray a = new JsonArray();
        for (Object arg : args) {
            a.add(gson.toJsonTree(arg));
        }
        final JsonObject call = new JsonObject();
        call.addProperty("H", hubName);
        call.addProperty("M", method);
        call.add("A", a);
        call.addProperty("I", callId.getAndIncrement());
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection http = post(s, "send", "data=" + encode(call.toString()));
                    JsonObject reply = new JsonParser().parse(readAll(http)).getAsJsonObject();
                    if (reply.has("E")) {
                        future.triggerError(new Exception(reply.get("E").getAsString()));
                    } else {
                        future.setResult(null);
                    }
                } catch (Exception e) {
                    future.triggerError(e);
                }
            }
        });
        return future;
    }

    private HttpURLConnection post(Session s, String what, String form) throws IOException {
        HttpURLConnection http = open(url + what + "?transport=" + s.transport + "&connectionToken="
                + encode(s.token) + "&" + queryString);
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = http.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return http;
    }

    private String connectionData() {
        JsonArray hubs = new JsonArray();
        for (String name : proxies.keySet()) {
            JsonObject hub = new JsonObject();
            hub.addProperty("name", name);
            hubs.add(hub);
        }
        return hubs.toString();
    }

    private static HttpURLConnection open(String address) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(address).openConnection();
        http.setConnectTimeout(15000);
        return http;
    }

    private static String readAll(HttpURLConnection http) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            text.append(buffer, 0, n);
        }
        in.close();
        return text.toString();
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** One start(): its future, its token and its open stream. */
    private static final class Session {
        final SignalRFuture<Void> future = new SignalRFuture<Void>();
        final String transport;
        volatile String token;
        volatile HttpURLConnection http;

        Session(String transport) {
            this.transport = transport;
        }
    }
}
