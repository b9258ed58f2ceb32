// A stand-in for the ASP.NET SignalR Java client's ConnectionState.
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
    Connecting, Connected, Reconnecting, Disconnected
}
