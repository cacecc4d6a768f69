/*
 * A LinearLayoutManager that makes a RecyclerView move one item at a time by attaching a
 * PagerSnapHelper when it joins a window, and reports page events to a PageSelectListener. The
 * scroll overrides record the last scroll delta. When a child is detached, the sign of that delta
 * picks the flag passed to onPageRelease. When scrolling goes idle, the snapped view's position
 * goes to onPageSelected, and every child attach calls onInitComplete; both happen only for
 * vertical orientation. With no listener set, no callbacks fire.
 */
package com.obnelor.learnenglish.layout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnelor.learnenglish.utils.Logger;
import com.obnelor.learnenglish.listener.PageSelectListener;

public class ViewPagerLayoutManager extends LinearLayoutManager {
    private PageSelectListener pageListener;
    private RecyclerView recyclerView;
    private PagerSnapHelper snapHelper;
    /**
     * Last delta passed to scrollHorizontallyBy or scrollVerticallyBy; only its sign is read, to choose the flag passed to
     * onPageRelease.
     */
    private int scrollDelta;

    /**
     * Reverse layout is fixed to false. The snap helper is created here but only bound to a
     * RecyclerView in onAttachedToWindow.
     */
    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
        initSnapHelper();
    }

    private void initSnapHelper() {
        snapHelper = new PagerSnapHelper();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The delta is stored before delegating, so a detach caused by this scroll already sees
        // its direction.
        scrollDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    public void setPageListener(PageSelectListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        // The PagerSnapHelper makes drags and flings settle on a single item, which is the view
        // later returned by findSnapView.
        snapHelper.attachToRecyclerView(recyclerView);
        RecyclerView previous = this.recyclerView;
        this.recyclerView = recyclerView;
        // Registered after the field is set, since the callbacks read listener state from this
        // instance; once per RecyclerView, as a detach and reattach calls this again.
        if (previous != recyclerView) this.recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
    }

    @Override
    public void onScrollStateChanged(int state) {
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE: { // 停止状态
                // The position is of the view the snap helper aligns to, which is the page now on
                // screen after settling.
                int curPosition = getPosition(snapHelper.findSnapView(this));
                // Notified only when getOrientation() returns VERTICAL; the flag is true when
                // curPosition equals getItemCount() - 1.
                if (pageListener != null && getOrientation() == LinearLayoutManager.VERTICAL) {
                    pageListener.onPageSelected(curPosition, (curPosition == getItemCount() - 1));
                }
                break;
            }
            case RecyclerView.SCROLL_STATE_DRAGGING: { // 拖拽状态
                getPosition(snapHelper.findSnapView(this));
                break;
            }
            case RecyclerView.SCROLL_STATE_SETTLING: { // 正在处理滚动
                getPosition(snapHelper.findSnapView(this));
                break;
            }
        }
    }


    /**
     * This listener fires for every child that enters the window, not only the first. Scrolling to
     * each new page therefore calls onInitComplete again.
     */
    private RecyclerView.OnChildAttachStateChangeListener childAttachListener =  new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) { // 当一个子view被添加到RecyclerView时触发
            Logger.log("ViewPagerLayoutManager","onChildViewAttachedToWindow");
            if (pageListener != null && getOrientation() == LinearLayoutManager.VERTICAL) {
                pageListener.onInitComplete();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) { // 当一个子view从RecyclerView中移除时触发
            // The check is >= 0, so a zero delta counts as forward. For example, a detach during
            // layout before any scroll passes true. getPosition(view) gives the adapter position
            // of the page that is leaving.
            if (scrollDelta >= 0) {
                if(pageListener == null) return;
                pageListener.onPageRelease(true, getPosition(view));
            } else {
                if(pageListener == null) return;
                pageListener.onPageRelease(false, getPosition(view));
            }

        }
    };
}
