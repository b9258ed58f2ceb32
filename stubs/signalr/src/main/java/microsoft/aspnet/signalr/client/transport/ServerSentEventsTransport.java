// A stand-in for the ASP.NET SignalR Java client's ServerSentEventsTransport; HubConnection reads the stream.
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public class ServerSentEventsTransport implements ClientTransport {
    public ServerSentEventsTransport(Logger logger) {
    }

    @Override
    public String getName() {
        return "serverSentEvents";
    }
}
