package android.support.v7.widget;

/**
 * Stand-in for the support library's SimpleItemAnimator: this list does not animate its changes.
 */
public class SimpleItemAnimator extends RecyclerView.ItemAnimator {

    /**
     * Ignored here; in the support library this switches change animations on or off.
     */
    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
    }
}
