package com.jaeger.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for NineGridImageView (com.jaeger.ninegridimageview, not served here): up to nine
 * square images in a grid, three to a row (two for 2 or 4 images, one larger for a single image),
 * each loaded by the adapter and reporting taps with its index.
 */
public class NineGridImageView<T> extends ViewGroup {
    private static final int MAX_SIZE = 9;
    private final int gap;
    private final List<ImageView> imageViews = new ArrayList<>();
    private NineGridImageViewAdapter<T> adapter;
    private ItemImageClickListener<T> itemImageClickListener;
    private List<T> images = new ArrayList<>();
    private int columns = 1;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    /**
     * The gap is fixed at 4dp and no layout attributes are read. In the library, attributes such
     * as imgGap and singleImgSize set these from XML.
     */
    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = Math.round(4 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setItemImageClickListener(ItemImageClickListener<T> listener) {
        itemImageClickListener = listener;
    }

    public void setImagesData(List<T> list) {
        images = list == null ? new ArrayList<>() : list;
        int count = Math.min(images.size(), MAX_SIZE);
        columns = count == 2 || count == 4 ? 2 : count == 1 ? 1 : 3;
        removeAllViews();
        for (int i = 0; i < count; i++) {
            if (i == imageViews.size()) imageViews.add(adapter.generateImageView(getContext()));
            ImageView imageView = imageViews.get(i);
            int index = i;
            imageView.setOnClickListener(v -> {
                if (itemImageClickListener != null) itemImageClickListener.onItemImageClick(getContext(), imageView, index, images);
            });
            addView(imageView);
            adapter.onDisplayImage(getContext(), imageView, images.get(i));
        }
        requestLayout();
    }

    private int cellSize(int width) {
        int content = width - getPaddingLeft() - getPaddingRight();
        return columns == 1 ? content * 2 / 3 : (content - gap * 2) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int cell = cellSize(width);
        int rows = (count + columns - 1) / columns;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) getChildAt(i).measure(spec, spec);
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i % columns) * (cell + gap);
            int top = getPaddingTop() + (i / columns) * (cell + gap);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
