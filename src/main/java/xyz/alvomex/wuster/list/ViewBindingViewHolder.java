package xyz.alvomex.wuster.list;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import androidx.viewbinding.ViewBinding;

public class ViewBindingViewHolder<VB extends ViewBinding> extends BaseViewHolder {

    /**
     * Only subclasses can build it. The item view handed up is the binding's root.
     */
    protected ViewBindingViewHolder(VB binding) {
        super(binding.getRoot());
    }
}
