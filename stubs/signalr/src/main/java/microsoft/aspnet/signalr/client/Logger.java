// A stand-in for the ASP.NET SignalR Java client's Logger.
package microsoft.aspnet.signalr.client;

public interface Logger {
    void log(String message, LogLevel level);
}
