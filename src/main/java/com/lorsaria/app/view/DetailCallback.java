/*
 * Passes filter choices from a picker into a DetailView. A count becomes its selected index, a
 * text becomes its query type, and a true flag starts a filtered reload. Only the flag triggers
 * loading, so the index and type delivered before it are already stored when the reload runs.
 */
package com.lorsaria.app.view;

import com.lorsaria.common.callback.ValueCallback;

/**
 * 详情信息处理回调 (Detail Callback)
 * 接收筛选条件的回调，用于响应筛选条件变化
 */
class DetailCallback implements ValueCallback {

    // 关联的详情视图
    final DetailView detailView;

    /**
     * 构造函数
     * @param view 目标详情视图
     */
    DetailCallback(DetailView view) {
        this.detailView = view;
    }

    /**
     * 计数值回调 (Count value callback)
     * 接收选中的筛选条件索引号
     * @param count 回调的计数值
     */
    @Override
    public void onCount(int count) {
        detailView.selectedIndex = count;
    }

    /**
     * 文本值回调 (Text value callback)
     * 接收选中的查询类型文本
     * @param text 回调的文本值
     */
    @Override
    public void onText(String text) {
        detailView.queryType = text;
    }

    /**
     * 标志值回调 (Flag value callback)
     * 标志为 true 时按筛选条件重新加载
     * @param flag 回调的标志值
     */
    @Override
    public void onFlag(boolean flag) {
        // A false flag keeps the stored index and type but does not reload.
        if (flag) {
            detailView.loadFilteredDetail();
        }
    }

}
