// Stand-in for the vendor library's devmgr.api.rpc.SelectManager: only the members this project calls.
package devmgr.api.rpc;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One selector thread serving the channels of many NIORPCClients: it reports each ready channel
 * to the handler it was registered with.
 */
public class SelectManager implements SelectManagerMBean {
    interface Handler {
        void ready(SelectionKey key);

        void failed(IOException e);
    }

    private final Selector selector;
    private final Queue<Runnable> changes = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;

    public SelectManager(String name) {
        try {
            selector = Selector.open();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Thread thread = new Thread(this::run, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** Registers channel for ops on the selector thread; the handler hears of a failed registration. */
    void register(SelectableChannel channel, int ops, Handler handler) {
        changes.add(() -> {
            try {
                channel.register(selector, ops, handler);
            } catch (ClosedChannelException | RuntimeException e) {
                handler.failed(e instanceof IOException ? (IOException) e : new IOException(e));
            }
        });
        selector.wakeup();
    }

    void changeOps(SelectionKey key, int ops) {
        changes.add(() -> {
            if (key.isValid()) {
                key.interestOps(ops);
            }
        });
        selector.wakeup();
    }

    @Override
    public int getNumberOfChannels() {
        return running ? selector.keys().size() : 0;
    }

    public void stop() {
        running = false;
        selector.wakeup();
    }

    private void run() {
        try {
            while (running) {
                selector.select();
                for (Runnable change = changes.poll(); change != null; change = changes.poll()) {
                    change.run();
                }
                for (SelectionKey key : selector.selectedKeys()) {
                    if (key.isValid()) {
                        ((Handler) key.attachment()).ready(key);
                    }
                }
                selector.selectedKeys().clear();
            }
        } catch (IOException | RuntimeException e) {
            running = false;
        } finally {
            for (SelectionKey key : selector.keys()) {
                ((Handler) key.attachment()).failed(new IOException("Select manager stopped"));
            }
            try {
                selector.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }
}
