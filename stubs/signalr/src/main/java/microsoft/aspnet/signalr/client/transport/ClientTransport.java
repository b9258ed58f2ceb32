// A stand-in for the ASP.NET SignalR Java client's ClientTransport: names the transport on the wire.
package microsoft.aspnet.signalr.client.transport;

public interface ClientTransport {
    String getName();
}
