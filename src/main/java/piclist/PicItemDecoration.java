/*
 * Gives every list item the same inset on all four sides, converting a dp size to pixels once when
 * it is built.
 */
package piclist;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given number of dp around each item.
 */
public class PicItemDecoration extends RecyclerView.ItemDecoration {
    public final int space;

    public PicItemDecoration(Context context, int dp) {
        // Rounds dp times screen density, so 8 dp at density 2.75 gives 22 px. All four sides get
        // this one value.
        space = Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
