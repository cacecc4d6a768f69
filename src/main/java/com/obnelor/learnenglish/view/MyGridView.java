/*
 * Makes a GridView always measure tall enough to lay out every item, by replacing the parent's
 * height constraint with an AT_MOST spec carrying a very large size.
 */
package com.obnelor.learnenglish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {


    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 以极大的 AT_MOST 高度重新测量，使网格展开显示全部子项
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //通过重新构造heightMeasureSpec来实现控制大小
        int expandSpec  = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting right by two keeps the size inside the 30 bits a MeasureSpec leaves for size,
        // since the top two bits hold the mode; the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }


}
