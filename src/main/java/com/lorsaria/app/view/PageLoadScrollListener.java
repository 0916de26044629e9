/*
 * Drives paging for DetailView's list. onScroll records whether the last row is on screen, and
 * onScrollStateChanged, when scrolling stops there, either requests the next page or shows a "no
 * more" prompt. The page number lives in the user's parameter map and is advanced before each
 * request. The reply goes to DetailView's callback.
 */
package com.lorsaria.app.view;

import android.widget.AbsListView;

import com.lorsaria.common.request.RequestTask;

import java.util.Map;

/**
 * 页面加载滚动监听器 (Page Load Scroll Listener)
 * 处理列表滚动事件，检测到达列表底部时自动加载更多数据
 */
class PageLoadScrollListener implements AbsListView.OnScrollListener {

    // 关联的详情视图
    final DetailView detailView;

    /**
     * 构造函数
     * @param view 目标详情视图
     */
    PageLoadScrollListener(DetailView view) {
        this.detailView = view;
    }

    /**
     * 滚动回调方法 (Scroll callback method)
     * 当列表可见项发生变化时调用，用于检测是否到达底部
     * @param view 列表组件
     * @param firstVisibleItem 第一个可见项索引
     * @param visibleItemCount 可见项数量
     * @param totalItemCount 总项数
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // 第一个条目的索引号加上屏幕可见条数等于列表总条数时，表明已滚动至列表末端
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
            detailView.atListEnd = true;   // 本次列表为末端最后一屏
        } else {
            detailView.atListEnd = false;
        }
    }

    /**
     * 滚动状态改变回调 (Scroll state changed callback)
     * 当滚动状态发生变化时调用，当停止滚动且在列表底部时加载更多数据
     * @param view 列表组件
     * @param scrollState 当前滚动状态
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading starts only when the list comes to rest with its last row visible. For example,
        // with 20 rows and rows 12 to 19 shown, onScroll sees 12 + 8 == 20.
        if (detailView.atListEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Raised before the page checks; OrderListCallback clears it when a reply arrives.
            detailView.loadingMore = true;    // 以下代码执行时即说明正在分页加载
            Map paramMap = detailView.user.getParamMap();

            // OrderListCallback sets totalPageNum to "" when the reply carried no page count, and
            // in that case no request or prompt follows.
            if (!detailView.totalPageNum.equals("")) {
                int totalPages = Integer.parseInt(detailView.totalPageNum);
                int nextPage = Integer
                        .parseInt(paramMap.get("cur_page_no").toString())
                        + 1;
                // Example: with cur_page_no "2" and totalPageNum "3", page 3 is requested; once at
                // page 3, the prompt is shown instead. Both values must parse as integers.
                if (nextPage <= totalPages) {
                    // 如果不是最后一页数据，就将加载的下一页的页码作为参数放在 paramMap 中传递给后台
                    paramMap.put("cur_page_no",
                            String.valueOf(nextPage));

                    // 请求数据
                    RequestTask task = new RequestTask(
                            detailView.context, "http://syn.mpos-server.example:8844/mobi", paramMap,
                            detailView.callback);
                    task.execute();
                } else {
                    // 已是最后一页数据，提示没有更多数据
                    MessageDialog dialog = new MessageDialog(detailView.context, "没有更多结算明细");
                    // 确认后关闭提示对话框
                    dialog.setCallback(new CancelDialogCallback(this,
                            dialog));
                    dialog.show();
                }
            }
        }
        // Reset after every state change so that a later stop away from the end does not load.
        // onScroll sets it again if the end is still visible.
        detailView.atListEnd = false;
    }
}
