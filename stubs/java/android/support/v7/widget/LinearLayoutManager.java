package android.support.v7.widget;

import android.content.Context;
import android.view.View;

/**
 * Small working replacement for the support library's LinearLayoutManager: a vertical list of
 * every item, top to bottom.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }

    /**
     * Orientation and reverseLayout are ignored here, unlike the support class, which honours
     * both.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        recycler.scrapAll();
        for (int i = 0; i < state.getItemCount(); i++) {
            recyclerView.content.addView(recycler.getViewForPosition(i));
        }
    }

    /**
     * The last item that the latest layout put on screen, or -1 when none is there.
     */
    public int findLastVisibleItemPosition() {
        int top = recyclerView.getScrollY();
        int bottom = top + recyclerView.getHeight();
        for (int i = recyclerView.content.getChildCount() - 1; i >= 0; i--) {
            View child = recyclerView.content.getChildAt(i);
            if (child.getBottom() > top && child.getTop() < bottom) {
                return i;
            }
        }
        return -1;
    }
}
