package com.lorsaria.app.adapter;

/**
 * view holder 接口
 */
public interface ViewHolder {
}
