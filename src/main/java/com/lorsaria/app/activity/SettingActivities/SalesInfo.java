/*
 * Holds one salesperson's name, phone number and ID-card photo. AddSales keeps these objects in
 * salesItems, the list adapter displays them, the focus listener fills them in, and the upload
 * listener checks them.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.graphics.Bitmap;

/**
 * 业务员信息类
 */
class SalesInfo {

    //NOTE 活动引用
    //--------------------------------------------------------
    final AddSales salesActivity;
    
    /**
     * All three fields start as null, so a new row shows empty inputs and no image until the user
     * fills it in.
     */
    SalesInfo(final AddSales salesActivity){
        this.salesActivity = salesActivity;
    }
    ///////////////////////////////////////////////////////////
    
    //NOTE 属性
    //--------------------------------------------------------
    /** 姓名 **/
    public String name;
    /** 手机号码 **/
    public String phone;
    /** 业务员身份证照片 **/
    public Bitmap idPhoto;
    ///////////////////////////////////////////////////////////
}
