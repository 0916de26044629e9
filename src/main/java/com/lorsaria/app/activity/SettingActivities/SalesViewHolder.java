/*
 * Caches the views of one sales-list row so SalesListAdapter.getView can reach them through the
 * row's tag instead of searching the layout again. The fields are package-private and are set only
 * in getView.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 业务员信息列表类
 */
public final class SalesViewHolder {
    TextView  nameLabel;
    TextView  phoneLabel;
     TextView  idLabel;
    TextView  editButton;
    EditText  nameInput;
    EditText  phoneInput;
    ImageView idPhotoView;
     ImageView upButton;
}
