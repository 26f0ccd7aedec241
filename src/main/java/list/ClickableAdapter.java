/*
 * Base RecyclerView adapter that stores an item click listener taking a position. Its inflateItem
 * helper inflates a row layout using the parent's context and params without attaching it. Binding
 * and click dispatch are left to subclasses.
 */
package list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ClickableAdapter<ViewHolder extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<ViewHolder> {

    public OnItemClickListener listener;

    public static View inflateItem(ViewGroup parent,@LayoutRes int layout){
        return LayoutInflater.from(parent.getContext()).inflate(layout,parent,false);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(int pos);
    }
}
