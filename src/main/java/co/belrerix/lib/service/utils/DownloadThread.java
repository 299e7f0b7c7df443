package co.belrerix.lib.service.utils;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the queued download tasks one after another and tells the listener after each one. The
 * counts are cumulative over the life of the thread and may be read from any thread.
 */
public class DownloadThread extends Thread {

    private final DownloadThreadListener listener;
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    private int totalQueued;
    private int totalCompleted;

    public DownloadThread(DownloadThreadListener listener) {
        this.listener = listener;
        // Nothing stops the thread, so it must not keep the process alive.
        setDaemon(true);
    }

    @Override
    public void run() {
        while (true) {
            Runnable task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            // DownloadTask catches its own failures, so a failed download counts as completed.
            task.run();
            synchronized (this) {
                totalCompleted++;
            }
            listener.handleDownloadThreadUpdate();
        }
    }

    /**
     * Queues a task; it may be called before the thread has started running.
     */
    public void enqueueDownload(DownloadTask task) {
        synchronized (this) {
            totalQueued++;
        }
        queue.add(task);
    }

    public synchronized int getTotalQueued() {
        return totalQueued;
    }

    public synchronized int getTotalCompleted() {
        return totalCompleted;
    }
}
