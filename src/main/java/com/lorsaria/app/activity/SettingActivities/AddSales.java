/*
 * Screen for adding staff members, each entered as a SalesInfo row in a list together with an ID
 * photo. The intent's "status" extra chooses the "setting" or "first" button layout. Photos come
 * back through onActivityResult from the camera (request code 1) or a picked image (code 2) and
 * are stored on the row at photoIndex. uploadSalesPhotos sends the files as a "B102" batch upload
 * whose result goes to uploadResultCallback. Separate listener classes handle buttons, dialogs and
 * focus changes and call back into this activity.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.request.ListRequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.mpos_individual.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

// 添加销售员

public class AddSales extends BaseActivity {

    private Button rightButton, backButton, finishButton, overleapButton;  // 添加  返回 提交
    private ListView salesListView;
    SalesListAdapter salesAdapter;
    ArrayList<SalesInfo> salesItems;
    ArrayList uploadItems;
    Intent intent;
    String status = null;
    UserSingleton userSingleton = UserSingleton.INSTANCE;
    /**
     * The singleton's parameter map; uploadSalesPhotos writes req_code and file into it.
     */
    Map paramMap = userSingleton.getParamMap();
    private ResultHandler uploadCallback = new SubmitResponseCallback(this);

    private boolean photoChanged = false;
    /**
     * Static, so every instance shares it; it must hold the row whose photo is being picked before
     * the camera or gallery result returns.
     */
    static int photoIndex;
    private ResultHandler uploadResultCallback = new UploadResponseCallback(this);
    ResultHandler changeCallback = new AddSalesResultListener(this);

    int salesCount = 0;

    /**
     * files is passed both as the "file" parameter and as the ListRequestTask's upload list.
     */
    void uploadSalesPhotos(ArrayList files) {
        paramMap.put("req_code", "B102");
        paramMap.put("file", files);
        new ListRequestTask(AddSales.this, "http://api.example:8080/MposUploadServer/batchUpload.do", paramMap, files, uploadResultCallback).execute();
    }

    private void initViews() {
        uploadItems = new ArrayList();
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText("添加员工");
        // status must be "setting" or "first", because finishButton is only assigned in these
        // branches and is used at the end of initViews. The "first" layout also gets a skip
        // button.
        if (status.equals("setting")) {
            LinearLayout LL = (LinearLayout) findViewById(R.id.setting_ll);
            LL.setVisibility(View.VISIBLE);
            finishButton = (Button) findViewById(R.id.btn_finish);
        } else if (status.equals("first")) {
            LinearLayout LL = (LinearLayout) findViewById(R.id.first_ll);
            LL.setVisibility(View.VISIBLE);
            finishButton = (Button) findViewById(R.id.btn_first_finish);
            overleapButton = (Button) findViewById(R.id.btn_overleap);
            overleapButton.setOnClickListener(new DemoUserClickListener(this));
        }

        salesListView = (ListView) findViewById(R.id.add_sales_info_list);
        backButton = (Button) findViewById(R.id.backup);
        rightButton = (Button) findViewById(R.id.right);

        rightButton.isFocusable();
        rightButton.setBackgroundResource(R.drawable.right_add_sales);
        rightButton.setOnClickListener(new EmptyClickListener(this));
        backButton.setOnClickListener(new SelectImageClickListener(this));

        salesItems = new ArrayList();
        // The list starts with one empty SalesInfo row.
        salesItems.add(new SalesInfo(this));

        salesAdapter = new SalesListAdapter(this, this);
        salesListView.setAdapter(salesAdapter);//适配器适配listview

        // The focus listener and the click listener are attached to the same finish button.
        finishButton.setOnFocusChangeListener(new IdPhotoFocusListener(this));
        finishButton.setOnClickListener(new SalesUploadClickListener(this));
    }

    final void showBindDoneDialog() {
        new AlertDialog.Builder(this)
                .setTitle("完成绑定")
                .setMessage("连接终端进行快速收款")
                .setPositiveButton("确认", new DemoUserDialogListener(this)).create().show();
    }

    final void showPhotoPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The chosen item index (take photo, album, cancel) is passed to
        // ImageSourceDialogListener.
        builder.setItems(new String[]{"拍照", "相册", "取消"}, new ImageSourceDialogListener(this));
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    final void showAddSuccessDialog() {
        // The dialog cannot be cancelled, so the user must press confirm, which
        // AddSalesDialogClickListener handles.
        new AlertDialog.Builder(this)
                .setTitle("提交成功")
                .setMessage("已成功添加员工!")
                .setCancelable(false)
                .setPositiveButton("确定", new AddSalesDialogClickListener(this))
                .create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("dialog", "requestCode" + requestCode);
        Log.d("dialog", "Result-1   ");
        Log.d("dialog", "resultCode" + resultCode);


        // 结果码为成功时

        if (resultCode == RESULT_OK && data != null) {
            Bitmap bm;
            ImageView imageView;
            switch (requestCode) {
                // Camera result: the bitmap comes from the "data" extra and is stored without
                // scaling.
                case 1:
                    bm = (Bitmap) data.getExtras().get("data");
                    // getChildAt only covers visible rows, so the adapter position is offset by
                    // the first visible one; photoIndex 5 with position 3 first gives child 2. A
                    // row that is off screen gives null, and then only the SalesInfo is updated.
                    View itemView = salesListView
                            .getChildAt(photoIndex - salesListView.getFirstVisiblePosition());
                    imageView = itemView == null ? null : (ImageView) itemView.findViewById(R.id.sales_id_photo);
                    ((SalesInfo) salesItems.get(photoIndex)).idPhoto = bm;
                    if (imageView != null) {
                        imageView.setImageBitmap(bm);
                    }
                    photoChanged = true;
                    break;
                case 2:
                    Uri uri = data.getData();
                    try {
                        String uri_str = uri.toString();
                        // The text before the first ':' is the URI scheme; "file" URIs are decoded
                        // from their path, and all others go through the content resolver.
                        String[] scheme = uri_str.split(":");
                        itemView = salesListView.getChildAt(photoIndex - salesListView.getFirstVisiblePosition());
                        imageView = itemView == null ? null : (ImageView) itemView.findViewById(R.id.sales_id_photo);
                        if (scheme[0].equals("file")) {
                            String filePath = uri.getPath();
                            bm = BitmapFactory.decodeFile(filePath);
                            // A file that cannot be decoded leaves the row and photoChanged
                            // untouched.
                            if (bm == null) {
                                break;
                            }

                            // 宽度缩放为512，按比例计算高度
                            bm = Bitmap.createScaledBitmap(bm, 512,
                                    (int) (bm.getHeight() * (512.0 / bm.getWidth())), true);
                            ((SalesInfo) salesItems.get(photoIndex)).idPhoto = bm;
                            if (imageView != null) {
                                imageView.setImageBitmap(bm);
                            }
                        } else {
                            bm = MediaStore.Images.Media.getBitmap(
                                    this.getContentResolver(), uri);

                            // Same scaling as the file branch, so a 1024x768 image becomes
                            // 512x384.
                            bm = Bitmap.createScaledBitmap(bm, 512,
                                    (int) (bm.getHeight() * (512.0 / bm.getWidth())), true);
                            ((SalesInfo) salesItems.get(photoIndex)).idPhoto = bm;
                            if (imageView != null) {
                                imageView.setImageBitmap(bm);
                            }
                        }
                        // Reached for both kinds of URI once a bitmap is stored; an IOException
                        // from the content resolver skips it.
                        photoChanged = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        BaseApplication.finishActivity(this, getSupportFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        // Read before initViews, which branches on it.
        status = intent.getStringExtra("status");// 获取上次状态信息
        setContentLayout(R.layout.activity_add_sales);

        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        initViews();
    }
}
