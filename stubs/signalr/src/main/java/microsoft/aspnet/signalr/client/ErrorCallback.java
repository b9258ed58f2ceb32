// A stand-in for the ASP.NET SignalR Java client's ErrorCallback.
package microsoft.aspnet.signalr.client;

public interface ErrorCallback {
    void onError(Throwable error);
}
