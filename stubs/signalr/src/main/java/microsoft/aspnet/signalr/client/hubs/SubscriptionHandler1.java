// A stand-in for the ASP.NET SignalR Java client's SubscriptionHandler1: a hub method with 1 argument(s).
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler1<E1> {
    void run(E1 p1);
}
