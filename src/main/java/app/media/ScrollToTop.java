package app.media;

/**
 * Scrolls the scan's list back to its first row.
 */
public final class ScrollToTop implements Runnable {
    public final MediaUtils.ScanTask task;

    public ScrollToTop(MediaUtils.ScanTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.recyclerView.scrollToPosition(0);
    }
}
