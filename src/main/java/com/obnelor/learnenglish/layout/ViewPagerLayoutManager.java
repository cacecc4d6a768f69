package com.obnelor.learnenglish.layout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ak;
import android.view.View;

import com.obnelor.learnenglish.util.Logger;
import com.obnelor.learnenglish.listener.PageSelectListener;

/**
 * Lays pages out like LinearLayoutManager and reports page selection and page release to a
 * PageSelectListener.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private PageSelectListener pageListener;
    private RecyclerView recyclerView;
    private ak snapHelper;
    /**
     * Last delta passed to a or b; only its sign is read, to choose the flag passed to
     * onPageRelease.
     */
    private int scrollDelta;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
        initSnapHelper();
    }

    private void initSnapHelper() {
        snapHelper = new ak();
    }

    @Override
    public int a(int dx, RecyclerView.o recycler, RecyclerView.s state) {
        // Stored before delegating so the detach callback sees the direction of the latest scroll.
        scrollDelta = dx;
        return super.a(dx, recycler, state);
    }

    public void setPageListener(PageSelectListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public int b(int dy, RecyclerView.o recycler, RecyclerView.s state) {
        scrollDelta = dy;
        return super.b(dy, recycler, state);
    }

    @Override
    public void c(RecyclerView.o recycler, RecyclerView.s state) {
        super.c(recycler, state);
    }

    @Override
    public void d(RecyclerView recyclerView) {
        super.d(recyclerView);
        snapHelper.a(recyclerView);
        RecyclerView previous = this.recyclerView;
        this.recyclerView = recyclerView;
        // Registered after the field is set, since the callbacks read listener state from this
        // instance; once per RecyclerView, as a detach and reattach calls this again.
        if (previous != recyclerView) this.recyclerView.a(childAttachListener);
    }

    @Override
    public void l(int state) {
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE: { // 停止状态
                int curPosition = d(snapHelper.a(this));
                // Notified only when v() returns VERTICAL; the flag is true when curPosition
                // equals F() - 1.
                if (pageListener != null && v() == LinearLayoutManager.VERTICAL) {
                    pageListener.onPageSelected(curPosition, (curPosition == F() - 1));
                }
                break;
            }
            case RecyclerView.SCROLL_STATE_DRAGGING: { // 拖拽状态
                d(snapHelper.a(this));
                break;
            }
            case RecyclerView.SCROLL_STATE_SETTLING: { // 正在处理滚动
                d(snapHelper.a(this));
                break;
            }
        }
    }


    private RecyclerView.j childAttachListener =  new RecyclerView.j() {
        @Override
        public void a(View view) { // 当一个子view被添加到RecyclerView时触发
            Logger.log("ViewPagerLayoutManager","onChildViewAttachedToWindow");
            // Runs on every call, not just the first, so listeners must tolerate repeated
            // onInitComplete.
            if (pageListener != null && v() == LinearLayoutManager.VERTICAL) {
                pageListener.onInitComplete();
            }
        }

        @Override
        public void b(View view) { // 当一个子view从RecyclerView中移除时触发
            // Zero counts as non-negative, so a zero delta reports true.
            if (scrollDelta >= 0) {
                if(pageListener == null) return;
                pageListener.onPageRelease(true, d(view));
            } else {
                if(pageListener == null) return;
                pageListener.onPageRelease(false, d(view));
            }

        }
    };
}
