// Stand-in for the vendor library's devmgr.api.rpc.HttpRpcClient: only the members this project calls.
package devmgr.api.rpc;

import devmgr.api.runtime.XdrMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.client.HttpAsyncClient;

/**
 * SYMbol RPC over HTTPS: each call message is POSTed, record-marked as by StreamingChannel, to the
 * controller's symrpc endpoint, and the response body holds the reply. Connecting checks that the
 * endpoint answers.
 */
public class HttpRpcClient extends Client {
    private static final int DEFAULT_PORT = 8443;
    private static final String ENDPOINT = "/devmgr/internal/symrpc";
    private static final int CONNECT_TIMEOUT_SECONDS = 30;

    private final HttpAsyncClient httpClient;
    private final HttpClientContext context;
    private final int port;
    private volatile InetAddress server;
    private volatile InetAddress localAddress;
    private volatile boolean closed;

    public HttpRpcClient(HttpAsyncClient httpClient) {
        this(httpClient, null, DEFAULT_PORT);
    }

    public HttpRpcClient(HttpAsyncClient httpClient, HttpClientContext context) {
        this(httpClient, context, DEFAULT_PORT);
    }

    public HttpRpcClient(HttpAsyncClient httpClient, HttpClientContext context, int port) {
        this.httpClient = httpClient;
        this.context = context;
        this.port = port;
    }

    @Override
    public void connect(InetAddress server) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        connect(server, new NIOClientCallback<Object>() {
            @Override
            public void onTimeout() {
                done.completeExceptionally(new RPCError(RPCError.ErrorType.TIMEOUT));
            }

            @Override
            public void onError(Exception error) {
                done.completeExceptionally(error);
            }

            @Override
            public void onSuccess(Object results) {
                done.complete(results);
            }
        });
        try {
            done.get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    @Override
    public void connect(InetAddress server, NIOClientCallback callback) {
        CompletableFuture<Object> probe = new CompletableFuture<>();
        probe.whenComplete((result, error) -> CALLBACKS.execute(() -> {
            if (error == null) {
                this.server = server;
                this.localAddress = localAddressTowards(server);
                callback.onSuccess(Boolean.TRUE);
            } else if (error instanceof RPCError && ((RPCError) error).getType() == RPCError.ErrorType.TIMEOUT) {
                callback.onTimeout();
            } else {
                callback.onError((Exception) error);
            }
        }));
        int seconds = getTimeout() > 0 ? getTimeout() : CONNECT_TIMEOUT_SECONDS;
        TIMER.schedule(() -> probe.completeExceptionally(new RPCError(RPCError.ErrorType.TIMEOUT)), seconds, TimeUnit.SECONDS);
        execute(new HttpGet(uri(server)), response -> probe.complete(Boolean.TRUE), probe::completeExceptionally);
    }

    @Override
    protected void transmit(int xid, XdrMessage message) throws IOException, RPCError {
        InetAddress target = server;
        if (closed || target == null) {
            throw new IOException("Not connected");
        }
        ByteArrayOutputStream framed = new ByteArrayOutputStream();
        new StreamingChannel(framed, null).sendMsg(message);
        HttpPost post = new HttpPost(uri(target));
        post.setEntity(new ByteArrayEntity(framed.toByteArray(), ContentType.APPLICATION_OCTET_STREAM));
        execute(post, response -> {
            try {
                XdrMessage reply = new StreamingChannel(null, response.getEntity().getContent()).receiveMsg();
                if (reply == null) {
                    throw new RPCError(RPCError.ErrorType.PROTOCOL_ERROR);
                }
                receive(reply);
            } catch (IOException | RPCError e) {
                fail(xid, e);
            }
        }, e -> fail(xid, e));
    }

    /** Runs request; a 200 response goes to onOk, anything else to onError as an exception. */
    private void execute(HttpUriRequest request, Consumer<HttpResponse> onOk, Consumer<Exception> onError) {
        try {
            send(request, onOk, onError);
        } catch (RuntimeException e) {
            onError.accept(e);
        }
    }

    private void send(HttpUriRequest request, Consumer<HttpResponse> onOk, Consumer<Exception> onError) {
        httpClient.execute(request, context != null ? context : HttpClientContext.create(), new FutureCallback<HttpResponse>() {
            @Override
            public void completed(HttpResponse response) {
                int status = response.getStatusLine().getStatusCode();
                if (status == HttpStatus.SC_OK) {
                    onOk.accept(response);
                } else if (status == HttpStatus.SC_UNAUTHORIZED) {
                    onError.accept(new RPCError(RPCError.ErrorType.AUTH_REQUIRED));
                } else if (status == HttpStatus.SC_FORBIDDEN) {
                    onError.accept(new RPCError(RPCError.ErrorType.INVALID_RBAC_PERMS));
                } else {
                    onError.accept(new IOException("HTTP status " + status + " from " + request.getURI()));
                }
            }

            @Override
            public void failed(Exception e) {
                onError.accept(e instanceof SSLException ? new RPCError(RPCError.ErrorType.UNTRUSTED, e) : e);
            }

            @Override
            public void cancelled() {
                onError.accept(new IOException("Request cancelled"));
            }
        });
    }

    private URI uri(InetAddress address) {
        String host = address.getHostAddress();
        return URI.create("https://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + port + ENDPOINT);
    }

    /** The local address the route to server leaves from; no packet is sent. */
    private static InetAddress localAddressTowards(InetAddress server) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.connect(server, DEFAULT_PORT);
            return socket.getLocalAddress();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean isConnected() {
        return !closed && server != null;
    }

    @Override
    public InetAddress getLocalAddress() {
        return localAddress;
    }

    @Override
    public InetAddress getDestinationIP() {
        return server;
    }

    @Override
    public void close() {
        closed = true;
        connectionFailed(new IOException("Connection closed"));
    }
}
