/*
 * Pages a RecyclerView from a main-thread Handler. attach jumps to the stored start position, and
 * start posts the first page step. Each step then re-posts itself until stop removes it. The
 * running flag makes start idempotent, and it makes a step that was already dequeued do nothing
 * after stop.
 */
package banner;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Pages an endless banner. {@link #setInterval} gives the position the banner starts at when
 * attached (far into the list so it can be paged both ways); while started, it moves one page on
 * every {@link #PAGE_PERIOD_MS}.
 */
public class AutoScroller {
    static final long PAGE_PERIOD_MS = 5000;

    /**
     * Posting on the main looper keeps every scroll call on the UI thread, whichever thread calls
     * start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks in stop finds and drops the pending post.
     */
    private final Runnable nextPage = this::showNextPage;
    private RecyclerView recyclerView;
    private int startPosition;
    private boolean running;

    public void setInterval(int startPosition) {
        this.startPosition = startPosition;
    }

    public void attach(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // setInterval must be called first, or the banner starts at position 0.
        recyclerView.scrollToPosition(startPosition);
    }

    public void scrollTo(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(nextPage, PAGE_PERIOD_MS);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(nextPage);
    }

    private void showNextPage() {
        if (!running || recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            int current = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            if (current != RecyclerView.NO_POSITION) {
                // Steps from the first visible page, so a page the user swiped to is where the
                // next step begins.
                recyclerView.smoothScrollToPosition(current + 1);
            }
        }
        // Re-posted even when no step was taken (another layout manager, or no visible position),
        // so paging carries on once items appear.
        handler.postDelayed(nextPage, PAGE_PERIOD_MS);
    }
}
