// A stand-in for the ASP.NET SignalR Java client's AndroidPlatformComponent (nothing to set up).
package microsoft.aspnet.signalr.client.http.android;

public class AndroidPlatformComponent {
}
