/*
 * Unlike the support library's RecyclerView, a ViewGroup that binds views only for visible items,
 * this stub is a ScrollView that binds every item on each layout, and every notify call lays out
 * the whole list again.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the Android support library's RecyclerView, which no registry
 * here serves: a scrolling list whose holders the adapter makes per view type and binds, and
 * whose layout manager places them; every notify call lays the list out again.
 */
public class RecyclerView extends ScrollView {

    final LinearLayout content;
    private final Recycler recycler = new Recycler();
    private final ItemAnimator itemAnimator = new SimpleItemAnimator();
    private Adapter adapter;
    private LayoutManager layoutManager;
    private int scrollPosition = -1;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        layout.recyclerView = this;
        layoutChildren();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        adapter.recyclerView = this;
        recycler.clear();
        layoutChildren();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public ItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    public void scrollToPosition(int position) {
        scrollPosition = position;
        requestLayout();
    }

    /**
     * Jumps to the position without animation, unlike the library, which scrolls there smoothly.
     */
    public void smoothScrollToPosition(int position) {
        scrollToPosition(position);
    }

    void layoutChildren() {
        if (adapter != null && layoutManager != null) {
            layoutManager.onLayoutChildren(recycler, new State(adapter.getItemCount()));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPosition >= 0 && scrollPosition < content.getChildCount()) {
            scrollTo(0, Math.max(0, content.getChildAt(scrollPosition).getBottom() - getHeight()));
        }
        scrollPosition = -1;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.layoutChildren();
            }
        }

        /**
         * Changes and insertions rebind every item here, not just the one position as in the
         * library.
         */
        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int itemViewType;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getItemViewType() {
            return itemViewType;
        }

        public final int getLayoutPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {

        RecyclerView recyclerView;

        public abstract void onLayoutChildren(Recycler recycler, State state);
    }

    public static class State {

        private final int itemCount;

        State(int itemCount) {
            this.itemCount = itemCount;
        }

        public int getItemCount() {
            return itemCount;
        }
    }

    public abstract static class ItemAnimator {
    }

    /**
     * Keeps the holders shown, so that a new layout binds the same holder (and keeps what was
     * typed into it) where the position and view type stay.
     */
    public final class Recycler {

        private final List<ViewHolder> shown = new ArrayList<>();
        private final List<ViewHolder> scrap = new ArrayList<>();

        void clear() {
            content.removeAllViews();
            shown.clear();
            scrap.clear();
        }

        void scrapAll() {
            content.removeAllViews();
            scrap.addAll(shown);
            shown.clear();
        }

        public View getViewForPosition(int position) {
            int type = adapter.getItemViewType(position);
            ViewHolder holder = null;
            for (ViewHolder old : scrap) {
                if (old.itemViewType == type && (holder == null || old.position == position)) {
                    holder = old;
                }
            }
            if (holder == null) {
                holder = adapter.onCreateViewHolder(RecyclerView.this, type);
                holder.itemViewType = type;
            } else {
                scrap.remove(holder);
            }
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            shown.add(holder);
            return holder.itemView;
        }
    }
}
