// A stand-in for the ASP.NET SignalR Java client's Action: a callback that receives a result.
package microsoft.aspnet.signalr.client;

public interface Action<T> {
    void run(T obj) throws Exception;
}
