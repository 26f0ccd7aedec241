/*
 * Draws a pinned section header over a RecyclerView in onDrawOver. It walks back from the first
 * visible row to that row's section row, and binds a single reusable header holder from the
 * provider only when the section tag changes. It then shifts the header up by however far the next
 * visible section row overlaps it.
 */
package ui;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the header of the section that the list's first visible row belongs to drawn at the top of
 * the list; the next section's header pushes it up as it arrives.
 */
public class SectionDecoration extends RecyclerView.ItemDecoration {

    public interface SectionProvider<VH extends RecyclerView.ViewHolder> {
        boolean isSection(int position);

        boolean hasData();

        String getSectionTag(int position);

        VH createHeaderHolder(ViewGroup parent);

        void bindHeader(VH headerHolder, int position);
    }

    private final SectionProvider<RecyclerView.ViewHolder> provider;
    /**
     * Created lazily on the first draw and kept for the decoration's lifetime.
     */
    private RecyclerView.ViewHolder header;
    /**
     * The tag the header was last bound for; a match skips rebinding and remeasuring.
     */
    private String boundTag;
    private boolean enabled = true;

    @SuppressWarnings("unchecked")
    public SectionDecoration(SectionProvider<? extends RecyclerView.ViewHolder> provider) {
        // An unchecked cast; the provider only ever receives the holder that its own
        // createHeaderHolder made.
        this.provider = (SectionProvider<RecyclerView.ViewHolder>) provider;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Forgets the bound header, for when the list is rebuilt. */
    public void reset() {
        // Clearing the tag forces a rebind on the next draw, even if the section tag is unchanged.
        boundTag = null;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!enabled || !provider.hasData() || parent.getChildCount() == 0) return;
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (first == RecyclerView.NO_POSITION) return;
        int section = first;
        while (section > 0 && !provider.isSection(section)) section--;
        if (!provider.isSection(section)) return;
        if (header == null) header = provider.createHeaderHolder(parent);
        View view = header.itemView;
        String tag = provider.getSectionTag(section);
        if (!tag.equals(boundTag)) {
            provider.bindHeader(header, section);
            boundTag = tag;
            // Measured at the parent's full width and whatever height the header needs, then laid
            // out at the origin, because the drawing below is placed by translating the canvas.
            view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && provider.isSection(position)) {
                // With a 48 px header and the next section row's top at 30, the offset is -18 and
                // the header slides up; a top of 100 gives 0.
                offset = Math.min(0, child.getTop() - view.getHeight());
                break;
            }
        }
        c.save();
        c.translate(0, offset);
        view.draw(c);
        c.restore();
    }
}
