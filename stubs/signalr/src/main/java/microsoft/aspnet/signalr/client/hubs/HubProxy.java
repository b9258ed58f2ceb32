// A stand-in for the ASP.NET SignalR Java client's HubProxy: hub methods the server calls, and invoke().
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import microsoft.aspnet.signalr.client.SignalRFuture;

/**
 * Keeps one handler per hub method name, ignoring case, so a second on() for the same name
 * replaces the first, where the library adds it to that method's subscription. Only
 * one-to-three-argument handlers and a Void invoke exist here, without the library's typed invoke.
 */
public class HubProxy {
    private final HubConnection connection;
    private final String hubName;
    private final Map<String, Subscription> subscriptions = new ConcurrentHashMap<String, Subscription>();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    public <E1> void on(String eventName, final SubscriptionHandler1<E1> handler, Class<E1> c1) {
        subscribe(eventName, new Subscription(c1) {
            @SuppressWarnings("unchecked")
            void run(Object[] a) {
                handler.run((E1) a[0]);
            }
        });
    }

    public <E1, E2> void on(String eventName, final SubscriptionHandler2<E1, E2> handler, Class<E1> c1, Class<E2> c2) {
        subscribe(eventName, new Subscription(c1, c2) {
            @SuppressWarnings("unchecked")
            void run(Object[] a) {
                handler.run((E1) a[0], (E2) a[1]);
            }
        });
    }

    public <E1, E2, E3> void on(String eventName, final SubscriptionHandler3<E1, E2, E3> handler,
                                Class<E1> c1, Class<E2> c2, Class<E3> c3) {
        subscribe(eventName, new Subscription(c1, c2, c3) {
            @SuppressWarnings("unchecked")
            void run(Object[] a) {
                handler.run((E1) a[0], (E2) a[1], (E3) a[2]);
            }
        });
    }

    /** Calls the hub method on the server; the future completes with the server's reply. */
    public SignalRFuture<Void> invoke(String method, Object... args) {
        return connection.send(hubName, method, args);
    }

    private void subscribe(String eventName, Subscription subscription) {
        subscriptions.put(eventName.toLowerCase(Locale.ENGLISH), subscription);
    }

    /** A server call: each argument becomes the handler's declared class, as Gson makes it. */
    void dispatch(String method, JsonArray args) {
        Subscription subscription = subscriptions.get(method.toLowerCase(Locale.ENGLISH));
        if (subscription == null) {
            return;
        }
        Object[] values = new Object[subscription.types.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = args != null && i < args.size() ? connection.gson.fromJson(args.get(i), subscription.types[i]) : null;
        }
        subscription.run(values);
    }

    private abstract static class Subscription {
        final Class<?>[] types;

        Subscription(Class<?>... types) {
            this.types = types;
        }

        abstract void run(Object[] args);
    }
}
