/*
 * Collects a new staff member's phone number, name, ID number and one ID photo for a merchant,
 * then submits them. showPhotoChooser opens a dialog, and the chosen picture comes back through
 * onActivityResult, which sets photo and hasPhoto. validateInput must pass before anything is
 * sent: it needs bankExists and hasPhoto to be true and all three fields filled, and it copies the
 * fields into paramMap. uploadPhotos then adds the request keys and posts the photo list with
 * ListRequestTask, whose outcome goes to uploadCallback.
 */
package com.lorsaria.app.activity.ChoiceActivity;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.request.ListRequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.EmptyUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class AddBusiness extends BaseActivity {

    /**共通变量定义*/
    private Button submitButton;
    String merchantId;
    private String phone;
    private String staffName;
    private String idCardNo;
    Intent pendingIntent;
    Bitmap photo;
    private ImageView photoView;
    private ImageView uploadButton;
    EditText bossPhoneEdit;
    EditText saNameEdit;
    EditText idNumEdit;
    TextView storeNameView;
    ArrayList photoList;
    private TextView hintView;
    /**
     * Becomes true only in onActivityResult, after a bitmap has actually been obtained;
     * validateInput refuses to submit while it is false.
     */
    private boolean hasPhoto = false;

    /**句柄和全局变量*/
    UserSingleton userSingleton = UserSingleton.INSTANCE;
    /**
     * Starts false and nothing in this class sets it, so validateInput rejects every submit until
     * another class in the package sets it to true.
     */
    boolean bankExists = false;
    String userName = "";
    ResultHandler merchantCallback = new MerchantQueryCallback(this);
    EmptyUtils emptyUtils = new EmptyUtils();
    /**
     * Request parameters come from userSingleton.getParamMap(); validateInput and uploadPhotos
     * both write into this one map, so a later write replaces an earlier value for the same key,
     * such as mobile_no.
     */
    Map paramMap = userSingleton.getParamMap();
    private ResultHandler uploadCallback = new AddBusinessUploadCallback(this);
    ResultHandler dialogCallback = new SubmitResultCallback(this);


    /**
     * Adds the upload keys and starts an asynchronous ListRequestTask; the result arrives in
     * uploadCallback, not here. mobile_no comes from phone, which only validateInput assigns, so
     * call validateInput first or phone is still null.
     */
    void uploadPhotos(ArrayList photoList) {
        paramMap.put("req_code", "B102");
        paramMap.put("file", photoList);
        paramMap.put("mobile_no", phone);
        paramMap.put("user_id", userSingleton.getUserID());
        paramMap.put("user_name", userName);
        paramMap.put("merchant_id", merchantId);
        paramMap.put("device_uuid", userSingleton.getIMEI());
        String url = "http://api.mpos.example:8080/MposUploadServer/batchUpload.do";
        ListRequestTask fileTask = new ListRequestTask(AddBusiness.this, url, paramMap, photoList, uploadCallback);
        fileTask.execute();
    }


    /**
     * Shows a cancelable list; AddBusinessPhotoSourceListener receives the tapped item's index (0,
     * 1 or 2, in the order of selectItems).
     */
    void showPhotoChooser(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] selectItems = {"拍照", "相册", "取消"};
        builder.setItems(selectItems, new AddBusinessPhotoSourceListener(this));
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.add_business));
        photoList = new ArrayList();
        submitButton = (Button) findViewById(R.id.btn_submit);
        bossPhoneEdit = (EditText) findViewById(R.id.boss_phone);
        storeNameView = (TextView) findViewById(R.id.store_name);
        saNameEdit = (EditText) findViewById(R.id.sa_name);
        idNumEdit = (EditText) findViewById(R.id.id_num);
        photoView = (ImageView) findViewById(R.id.photo_id);
        uploadButton = (ImageView) findViewById(R.id.upload_btn);
        hintView = (TextView)findViewById(R.id.hint);
        //绑定监听句柄
        saNameEdit.addTextChangedListener(new ChineseInputWatcher(this));
        submitButton.setOnClickListener(new IdPhotoSubmitClickListener(this));
        uploadButton.setOnClickListener(new ChooseIdPhotoClickListener(this));
        Button backBtn = (Button) findViewById(R.id.backup);
        backBtn.setOnClickListener(new AddBusinessBackClickListener(this));
        bossPhoneEdit.setOnFocusChangeListener(new MobileFocusListener(this));
    }

    /**
     * Reads the three fields, then checks them in a fixed order and toasts only the first failure:
     * merchant, photo, phone, name, ID number. For example, with bankExists true, a photo chosen,
     * a phone entered and the name empty, it shows the name toast and returns false.
     */
    final boolean validateInput() {
        phone = bossPhoneEdit.getText().toString();
        staffName = saNameEdit.getText().toString();
        idCardNo = idNumEdit.getText().toString();
        if(!bankExists || !hasPhoto
                || phone.isEmpty() || staffName.isEmpty() || idCardNo.isEmpty()) {
            if(!bankExists) {
                ToastUtils.showToast("商户信息不存在，请重新查询");
                return false;
            }
            else if(!hasPhoto) {
                ToastUtils.showToast("请您按要求选择图片上传");
                return false;
            } else if(phone.isEmpty()) {
                ToastUtils.showToast("号码不能为空");
                return false;
            } else if(staffName.isEmpty()) {
                ToastUtils.showToast("姓名不能为空");
                return false;
            } else {
                ToastUtils.showToast("身份证信息不能为空");
                return false;
            }
        } else {
            // The values reach paramMap only on success, so a failed check leaves the earlier
            // request values in place.
            paramMap.put("staff_name", staffName);
            paramMap.put("mobile_no", phone);
            paramMap.put("idcard_no", idCardNo);
            return true;

        }
    }

    /**
     * Cannot be canceled, so the only way out is the positive button handled by
     * LoginRedirectDialogListener.
     */
    final void showSubmitSuccess() {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提交成功")
                .setMessage("请耐心等待商户法人验证!").setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.confirm),
                        new LoginRedirectDialogListener(this));
        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("dialog", "requestCode" + requestCode);
        Log.d("dialog", "Result-1   ");
        Log.d("dialog", "resultCode" + resultCode);
        if (resultCode == RESULT_OK && null != data) {
            switch (requestCode) {
                // Request code 1 carries the bitmap in the extras under data; it is shown as
                // delivered, without the 512-pixel scaling that album picks get.
                case 1:
                    Bundle ex = data.getExtras();
                    photo = (Bitmap) ex.get("data");
                    photoView.setImageBitmap(photo);
                    hasPhoto = true;
                    hintView.setVisibility(View.GONE);
                    break;

                case 2:
                    Uri uri = data.getData();
                    LogUtils.logInfo(uri.toString());

                    try {
                        Uri impUri = uri;
                        String uriString = impUri.toString();
                        // The text before the first colon is the URI scheme; a file URI is decoded
                        // from its path, and any other URI goes through the content resolver.
                        String[] fileParts = uriString.split(":");
                        if (fileParts[0].equals("file")) {
                            Bitmap bitmap = BitmapFactory.decodeFile(impUri.getPath());
                            // An undecodable file leaves hasPhoto false and keeps the hint
                            // visible.
                            if (bitmap == null) {
                                break;
                            }
                            // Scales to a fixed width of 512 and keeps the aspect ratio: a 2048 by
                            // 1536 image gets height 1536 × 512 / 2048 = 384.
                            photo = Bitmap.createScaledBitmap(bitmap, 512,
                                    (int)(bitmap.getHeight() * (512.0 / bitmap.getWidth())),
                                    true);
                            photoView.setImageBitmap(photo);
                        } else {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            photo = Bitmap.createScaledBitmap(bitmap, 512,
                                    (int)(bitmap.getHeight() * (512.0 / bitmap.getWidth())),
                                    true);
                            photoView.setImageBitmap(photo);
                        }
                        hasPhoto = true;
                        hintView.setVisibility(View.GONE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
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
        setContentLayout(R.layout.activity_add_business);
        // Views are looked up only after setContentLayout has set the layout.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        initViews();
    }

}
