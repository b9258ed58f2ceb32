// A stand-in for the ASP.NET SignalR Java client's LogLevel.
package microsoft.aspnet.signalr.client;

public enum LogLevel {
    Critical, Information, Verbose
}
