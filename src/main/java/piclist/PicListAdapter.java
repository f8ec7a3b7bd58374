/*
 * Binds PicItem entries to a RecyclerView, using each item's type directly as the view type. Type
 * 2 inflates the ad layout, which is filled with a native ad for the "mainlist" placement; any
 * other type inflates the picture layout, which Glide loads from the item's path with a center
 * crop. Clicks go to one listener with the holder's adapter position at click time.
 */
package piclist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vallabex.wall.cartoon.R;

import java.util.ArrayList;
import java.util.List;

import app.ads.NativeAdCache;

/**
 * The main list: pictures drawn by Glide, and ad items that show a native ad.
 */
public class PicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(PicListAdapter adapter, View view, int position);
    }

    /**
     * setItems replaces this with the caller's own list, not a copy, so later changes to that list
     * are read here.
     */
    public List<PicItem> items = new ArrayList<>();
    public OnItemClickListener listener = null;

    public void setItems(List<PicItem> list) {
        items = list;
        // Redraws every row, because no difference between the old and new lists is computed.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 2 ? R.layout.item_ad : R.layout.item_pic, parent, false);
        // An anonymous holder is enough, since rows are reached again through holder.itemView and
        // no child views are cached.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(v -> {
            // Read when the click happens rather than captured at creation, because the holder is
            // reused across positions; NO_POSITION, for a row being removed or not yet laid out,
            // is ignored.
            int position = holder.getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(this, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (getItemViewType(position) == 2) {
            // The casts require the ad layout's root to be a FrameLayout and the view's context to
            // be an Activity; the picture layout's root must likewise be an ImageView.
            NativeAdCache.getInstance().showAd("mainlist", (Activity) view.getContext(), (FrameLayout) view);
        } else {
            Glide.with(view).load(items.get(position).path).centerCrop().into((ImageView) view);
        }
    }
}
