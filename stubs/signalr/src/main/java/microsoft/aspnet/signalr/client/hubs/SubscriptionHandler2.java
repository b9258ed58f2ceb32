// A stand-in for the ASP.NET SignalR Java client's SubscriptionHandler2: a hub method with 2 argument(s).
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler2<E1, E2> {
    void run(E1 p1, E2 p2);
}
