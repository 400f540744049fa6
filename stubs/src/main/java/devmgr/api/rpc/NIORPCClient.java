// Stand-in for the vendor library's devmgr.api.rpc.NIORPCClient: only the members this project calls.
package devmgr.api.rpc;

import devmgr.api.runtime.XdrMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * SYMbol RPC over TCP, non-blocking: a SelectManager reads the replies. Messages are framed with
 * RPC record marking, as in StreamingChannel. Without an explicit port it uses the system
 * property symbol.port, else 2463.
 */
public class NIORPCClient extends Client {
    private static final int DEFAULT_PORT = 2463;
    private static final int CONNECT_TIMEOUT_SECONDS = 30;
    private static final AtomicLong SYMBOL_CALLS = new AtomicLong();

    private final SelectManager selectManager;
    private final int port;
    private final Object writeLock = new Object();
    private volatile SocketChannel channel;
    private final ByteBuffer header = ByteBuffer.allocate(4);
    // read state, used by the selector thread only
    private ByteBuffer fragment;
    private boolean lastFragment;
    private XdrMessage incoming = new XdrMessage();

    public NIORPCClient(SelectManager selectManager, SocketChannel channel) throws IOException {
        this(selectManager, channel, Integer.getInteger("symbol.port", DEFAULT_PORT));
    }

    public NIORPCClient(SelectManager selectManager, SocketChannel channel, int port) throws IOException {
        this.selectManager = selectManager;
        this.port = port;
        if (channel != null) {
            attach(channel);
        }
    }

    public static long getSymbolCallCount() {
        return SYMBOL_CALLS.get();
    }

    @Override
    public void connect(InetAddress server) throws IOException {
        SocketChannel ch = SocketChannel.open();
        try {
            ch.socket().connect(new InetSocketAddress(server, port), CONNECT_TIMEOUT_SECONDS * 1000);
            attach(ch);
        } catch (IOException e) {
            ch.close();
            throw e;
        }
    }

    @Override
    public void connect(InetAddress server, NIOClientCallback callback) {
        AtomicBoolean finished = new AtomicBoolean();
        try {
            SocketChannel ch = SocketChannel.open();
            ch.configureBlocking(false);
            if (ch.connect(new InetSocketAddress(server, port))) {
                attach(ch);
                CALLBACKS.execute(() -> callback.onSuccess(Boolean.TRUE));
                return;
            }
            int seconds = getTimeout() > 0 ? getTimeout() : CONNECT_TIMEOUT_SECONDS;
            ScheduledFuture<?> timer = TIMER.schedule(() -> {
                if (finished.compareAndSet(false, true)) {
                    closeQuietly(ch);
                    callback.onTimeout();
                }
            }, seconds, TimeUnit.SECONDS);
            selectManager.register(ch, SelectionKey.OP_CONNECT, new SelectManager.Handler() {
                @Override
                public void ready(SelectionKey key) {
                    try {
                        ch.finishConnect();
                    } catch (IOException e) {
                        key.cancel();
                        failed(e);
                        return;
                    }
                    if (finished.compareAndSet(false, true)) {
                        timer.cancel(false);
                        channel = ch;
                        key.attach(readHandler(ch));
                        key.interestOps(SelectionKey.OP_READ);
                        CALLBACKS.execute(() -> callback.onSuccess(Boolean.TRUE));
                    }
                }

                @Override
                public void failed(IOException e) {
                    if (finished.compareAndSet(false, true)) {
                        timer.cancel(false);
                        closeQuietly(ch);
                        CALLBACKS.execute(() -> callback.onError(e));
                    }
                }
            });
        } catch (IOException e) {
            CALLBACKS.execute(() -> callback.onError(e));
        }
    }

    private void attach(SocketChannel ch) throws IOException {
        ch.configureBlocking(false);
        channel = ch;
        selectManager.register(ch, SelectionKey.OP_READ, readHandler(ch));
    }

    private SelectManager.Handler readHandler(SocketChannel ch) {
        return new SelectManager.Handler() {
            @Override
            public void ready(SelectionKey key) {
                try {
                    if (!readAvailable(ch)) {
                        key.cancel();
                        failed(new IOException("Connection closed by " + getDestinationIP()));
                    }
                } catch (IOException | RPCError e) {
                    key.cancel();
                    failed(e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }

            @Override
            public void failed(IOException e) {
                closeQuietly(ch);
                connectionFailed(e);
            }
        };
    }

    /** Reads what the channel has, passing on each complete message; false at end of stream. */
    private boolean readAvailable(SocketChannel ch) throws IOException, RPCError {
        while (true) {
            ByteBuffer target = fragment == null ? header : fragment;
            int n = ch.read(target);
            if (n < 0) {
                return false;
            }
            if (target.hasRemaining()) {
                return true;
            }
            if (fragment == null) {
                header.flip();
                int word = header.getInt();
                header.clear();
                int length = word & ~StreamingChannel.LAST_FRAGMENT;
                if (length > StreamingChannel.MAX_MESSAGE - incoming.getMessageSize()) {
                    throw new RPCError(RPCError.ErrorType.PROTOCOL_ERROR);
                }
                fragment = ByteBuffer.allocate(length);
                lastFragment = (word & StreamingChannel.LAST_FRAGMENT) != 0;
                if (length > 0) {
                    continue;
                }
            }
            incoming.addBuffer(fragment.array());
            fragment = null;
            if (lastFragment) {
                receive(incoming);
                incoming = new XdrMessage();
            }
        }
    }

    @Override
    protected void transmit(int xid, XdrMessage message) throws IOException {
        SocketChannel ch = channel;
        if (ch == null || !ch.isOpen()) {
            throw new IOException("Not connected");
        }
        byte[] data = message.toByteArray();
        ByteBuffer frame = ByteBuffer.allocate(4 + data.length);
        frame.putInt(StreamingChannel.LAST_FRAGMENT | data.length).put(data).flip();
        SYMBOL_CALLS.incrementAndGet();
        synchronized (writeLock) {
            while (frame.hasRemaining()) {
                if (ch.write(frame) == 0) {
                    awaitWritable(ch);
                }
            }
        }
    }

    private void awaitWritable(SocketChannel ch) throws IOException {
        try (Selector selector = Selector.open()) {
            ch.register(selector, SelectionKey.OP_WRITE);
            if (selector.select(TimeUnit.SECONDS.toMillis(CONNECT_TIMEOUT_SECONDS)) == 0) {
                throw new IOException("Send stalled");
            }
        }
    }

    @Override
    public boolean isConnected() {
        SocketChannel ch = channel;
        return ch != null && ch.isOpen() && ch.isConnected();
    }

    @Override
    public InetAddress getLocalAddress() {
        return address(() -> channel.getLocalAddress());
    }

    @Override
    public InetAddress getDestinationIP() {
        return address(() -> channel.getRemoteAddress());
    }

    private interface AddressSource {
        SocketAddress get() throws IOException;
    }

    private InetAddress address(AddressSource source) {
        try {
            SocketAddress a = channel == null ? null : source.get();
            return a instanceof InetSocketAddress ? ((InetSocketAddress) a).getAddress() : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void close() throws IOException {
        SocketChannel ch = channel;
        if (ch != null) {
            ch.close();
        }
        connectionFailed(new IOException("Connection closed"));
    }

    private static void closeQuietly(SocketChannel ch) {
        try {
            ch.close();
        } catch (IOException e) {
            // already unusable
        }
    }

    @Override
    public String toString() {
        return "NIORPCClient " + getControllerRef() + " " + getDestinationIP();
    }
}
