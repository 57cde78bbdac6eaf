/*
 * A GridView that supplies its own vertical scroll offset by measuring rows through its adapter.
 * computeScrollY stores, at the first index of each row, the summed height of the rows above it.
 * getComputedScrollY subtracts the first child's top from the entry for the first visible
 * position. The gap between measured items is a column count read from a resource.
 */
package com.fenvotix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.fenvotix.R;
import com.fenvotix.interfaces.ComputeScrollY;
import com.fenvotix.util.ALog;

public class QuickReturnGridView extends GridView implements ComputeScrollY {

    private int mItemCount;
    private int[] mItemOffsetY;
    private int mHeight;
    private boolean scrollIsComputed = false;
    /**
     * Read once at construction and used as the loop step, so each measured index starts a row.
     */
    private int nbColumnGridView = getContext().getResources().getInteger(R.integer.number_column_for_grid_view);

    public QuickReturnGridView(Context context) {
        super(context);
    }

    public QuickReturnGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void computeScrollY() {
        mHeight = 0;
        // An adapter must be set before this runs, because this call is outside the try.
        mItemCount = getAdapter().getCount();
        // The array is only replaced when it is too small, so a shrinking adapter reuses the old
        // entries.
        if (mItemOffsetY == null || mItemOffsetY.length < mItemCount) {
            mItemOffsetY = new int[mItemCount];
        }
        // Only the first item of each row is measured: it gives the row height
        for (int i = 0; i < mItemCount; i+=nbColumnGridView) {
            
            try {
                View view = getAdapter().getView(i, null, this);
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                // Example with 2 columns and row heights 120 and 80: index 0 gets 0 and index 2
                // gets 120, and mHeight ends at 200.
                mItemOffsetY[i] = mHeight;
                ALog.e("mItemOffsetY[i] = " + mItemOffsetY[i]);
                mHeight += view.getMeasuredHeight();
                ALog.e("mHeight = " + mHeight);
            } catch (Exception e) {
               // A failed measurement stores offset 0 and adds nothing to the total height.
               mItemOffsetY[i] = 0;
            }
            
        }
        scrollIsComputed = true;
    }

    @Override
    public boolean scrollYIsComputed() {
        return scrollIsComputed;
    }

    @Override
    public int getComputedScrollY() {
        int nScrollY = 0;
        int pos = getFirstVisiblePosition();
        View view = getChildAt(0);
        if (view != null) {
            int nItemY = view.getTop();
            // Example: the first visible position is 2 with offset 120 and the child's top is -30,
            // so the result is 150.
            nScrollY = mItemOffsetY[pos] - nItemY;
        }
        return nScrollY;
    }
    
    @Override
    public int getLayoutHeight() {
        return mHeight;
    }

}
