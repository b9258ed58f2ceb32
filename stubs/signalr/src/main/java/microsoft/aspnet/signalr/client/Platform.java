// A stand-in for the ASP.NET SignalR Java client's Platform.
package microsoft.aspnet.signalr.client;

public class Platform {
    /** Nothing to load: this client uses java.net.HttpURLConnection, which every platform has. */
    public static void loadPlatformComponent(Object component) {
    }
}
