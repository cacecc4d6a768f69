/*
 * Gives every RecyclerView item the same inset, in pixels, on all four sides. Neighbouring items
 * therefore end up twice that far apart: with space 8 there are 16 pixels between two cells.
 */
package com.obnelor.learnenglish.Bean;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 *  GradView的item之间的间隔距离::
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        public SpacesItemDecoration(int space) {
            this.space = space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            //边距
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            // 上边距
            outRect.top = space;
        }
    }
