/*
 * Screen where a merchant applicant supplies three identity photos: card front, card back and a
 * hand-held shot. Each slot's picture comes back through onActivityResult, where selectedSlot
 * tells which slot it belongs to. The picture is scaled to 512 pixels wide, shown in its
 * PhotoUploadBt and saved as a PNG under photoDir. uploadFiles and submitDeviceInfo build requests
 * on the parameter map kept in UserSingleton, and their responses go to the stored ResultHandler
 * fields. Back asks for confirmation before the application is abandoned.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.app.view.PhotoUploadBt;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.request.ListRequestTask;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadPhoto extends BaseActivity {

    /**
     * Set when a picture has been stored for the front, back and hand slot respectively; this
     * class only ever sets them to true.
     */
    boolean frontSelected = false;
    boolean backSelected = false;
    boolean handSelected = false;
    /**
     * Directory for the saved slot images and for img_cache.png, read back after a camera capture.
     */
    public String photoDir = Environment.getExternalStorageDirectory() + "/Android/data/";
    /**
     * File names for slots 1, 2 and 3, indexed by slot minus one.
     */
    String[] fileNames = {
            "id_front.png",
            "id_back.png",
            "id_hand.png"
    };
    MessageDialog dialog;
    private PhotoUploadBt backPhotoButton;
    private PhotoUploadBt handPhotoButton;
    Handler handler = new EnableButtonHandler(this);
    /**
     * Slot awaiting an image: 1 front, 2 back, 3 hand, 0 none. onActivityResult routes the image
     * by this value and then resets it to 0.
     */
    int selectedSlot = 0;
    private PhotoUploadBt frontPhotoButton;
    private View.OnClickListener selectListener = new NoOpClickListener(UploadPhoto.this);
    private Button backupButton;
    Map params = new HashMap();
    UserSingleton userSession = UserSingleton.INSTANCE;
    ArrayList photoList;
    Runnable pendingTask = new UploadPhotoRunnable(UploadPhoto.this);
    /**
     * Receives the response of the batch upload started in uploadFiles.
     */
    ResultHandler uploadCallback = new IdCardUploadCallback(UploadPhoto.this);
    ResultHandler submitCallback = new UploadResponseCallback(this);
    Button confirmButton;
    /**
     * Receives the response of the B105 request sent by submitDeviceInfo.
     */
    private ResultHandler bindCallback = new ReqCodeResponseCallback(this);
    Intent intent;

    /**
     * Writes bmp as a PNG to path, creating the file first when it is missing; a null bitmap
     * writes nothing. PNG is lossless, so the quality value 50 has no effect on the output. A
     * failing create or write is caught and not reported to the caller.
     */
    private void saveBitmap(Bitmap bmp, String path) {
        if (bmp != null) {
            File f = new File(path);
            OutputStream out;
            try {
                try {
                    if (!f.exists()) {
                        f.createNewFile();
                        LogUtils.logDebug("-------------Create New File--------------" + photoDir);
                    } else {
                        LogUtils.logDebug("-------------File is Exists--------------" + photoDir);
                    }
                    out = new FileOutputStream(f);
                    bmp.compress(Bitmap.CompressFormat.PNG, 50, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                }
            } catch (IOException e) {
            }
        }
    }

    void showPhotoSourceDialog(View view, boolean photo) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // The listener receives the tapped index in array order (0 take photo, 1 album, 2 cancel)
        // along with the photo flag.
        builder.setItems(new String[]{"拍照", "相册", "取消"}, new PhotoSourceDialogListener(this, photo));
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Starts from the map stored in UserSingleton, so keys set by earlier steps travel with the
     * B102 request. The file list goes both into the map and to ListRequestTask.
     */
    void uploadFiles(ArrayList files) {
        params = userSession.getParamMap();
        params.put("req_code", "B102");
        params.put("file", files);
        params.put("mobile_no", userSession.getPhoneNo());
        params.put("user_id", userSession.getUserID());
        params.put("merchant_id", userSession.getMerchantID());
        ListRequestTask listRequestTask = new ListRequestTask(UploadPhoto.this, "http://api.example:8080/MposUploadServer/fileBatchUpload.do", params, files, uploadCallback);
        listRequestTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap resizedBitmap;
        Log.d("dialog", "requestCode" + requestCode);
        Log.d("dialog", "Result-1" +
                "   ");
        Log.d("dialog", "resultCode" + resultCode);
        // A result other than RESULT_OK is ignored and leaves selectedSlot unchanged.
        if (resultCode == RESULT_OK) {
            // Request 2 carries the chosen image's Uri in data. A file: Uri is decoded from its
            // path, and any other Uri is loaded through the content resolver.
            if (requestCode == 2) {
                Uri selectedImageUri = data.getData();
                LogUtils.logInfo(selectedImageUri.toString());
                try {
                    String path = selectedImageUri.toString();
                    if (path.split(":")[0].equals("file")) {
                        Bitmap bmp = BitmapFactory.decodeFile(selectedImageUri.getPath());
                        // An undecodable file resets the slot and returns without touching any
                        // preview.
                        if (bmp == null) {
                            selectedSlot = 0;
                            return;
                        }
                        // Scales to 512 wide while keeping the aspect ratio: a 2048x1536 image
                        // gives a factor of 0.25 and a height of 384. The source is then recycled,
                        // since only the scaled copy is used.
                        resizedBitmap = Bitmap.createScaledBitmap(bmp, 512, (int) (bmp.getHeight() * (512.0 / bmp.getWidth())), true);
                        bmp.recycle();
                    } else {
                        Bitmap img = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                        resizedBitmap = Bitmap.createScaledBitmap(img, 512, (int) (img.getHeight() * (512.0 / img.getWidth())), true);
                        LogUtils.logDebug(resizedBitmap.getByteCount() + "");
                        img.recycle();
                    }
                    // The scaled image is shown in the slot's button and saved under the slot's
                    // file name; a slot of 0 or any other value drops it.
                    switch (selectedSlot) {
                        case 1:
                            frontPhotoButton.setPhotoReView(resizedBitmap);
                            saveBitmap(resizedBitmap, photoDir + fileNames[0]);
                            frontSelected = true;
                            break;
                        case 2:
                            backPhotoButton.setPhotoReView(resizedBitmap);
                            saveBitmap(resizedBitmap, photoDir + fileNames[1]);
                            backSelected = true;
                            break;
                        case 3:
                            handPhotoButton.setPhotoReView(resizedBitmap);
                            saveBitmap(resizedBitmap, photoDir + fileNames[2]);
                            handSelected = true;
                            break;
                    }
                    selectedSlot = 0;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    Bitmap tmpBitmap = BitmapFactory.decodeFile(photoDir + "img_cache.png");
                    if (tmpBitmap != null) {
                        resizedBitmap = Bitmap.createScaledBitmap(tmpBitmap, 512, (int) (tmpBitmap.getHeight() * (512.0 / tmpBitmap.getWidth())), true);
                        tmpBitmap.recycle();
                        switch (selectedSlot) {
                            case 1:
                                frontPhotoButton.setPhotoReView(resizedBitmap);
                                saveBitmap(resizedBitmap, photoDir + fileNames[0]);
                                frontSelected = true;
                                break;
                            case 2:
                                backPhotoButton.setPhotoReView(resizedBitmap);
                                saveBitmap(resizedBitmap, photoDir + fileNames[1]);
                                backSelected = true;
                                break;
                            case 3:
                                handPhotoButton.setPhotoReView(resizedBitmap);
                                saveBitmap(resizedBitmap, photoDir + "id_hand.png");
                                handSelected = true;
                                break;
                        }
                    }
                }
                selectedSlot = 0;
            }
        }
    }


    private void initViews() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.photo_upload_title));
        photoList = new ArrayList();
        backupButton = (Button) findViewById(R.id.backup);
        frontPhotoButton = (PhotoUploadBt) findViewById(R.id.id_front);
        backPhotoButton = (PhotoUploadBt) findViewById(R.id.id_back);
        handPhotoButton = (PhotoUploadBt) findViewById(R.id.id_hand);
        confirmButton = (Button) findViewById(R.id.confirm_upload);
        frontPhotoButton.setTextHint(getResources().getString(R.string.id_front));
        frontPhotoButton.setPhotoReView(R.drawable.id_front_example);
        backPhotoButton.setTextHint(getResources().getString(R.string.id_back));
        backPhotoButton.setPhotoReView(R.drawable.id_back_example);
        handPhotoButton.setTextHint(getResources().getString(R.string.id_hand));
        handPhotoButton.setPhotoReView(R.drawable.id_hand_example);

        // Passed to the submit listener in front, back, hand order.
        final PhotoUploadBt[] uploadList = {frontPhotoButton, backPhotoButton, handPhotoButton};
        // Each PhotoUploadBt contains its own upload_select_btn, so the lookup is scoped to each
        // compound view. A search from the activity would find only the first of them.
        ImageButton frontBT = (ImageButton) frontPhotoButton.findViewById(R.id.upload_select_btn);
        ImageButton backBT = (ImageButton) backPhotoButton.findViewById(R.id.upload_select_btn);
        ImageButton handBT = (ImageButton) handPhotoButton.findViewById(R.id.upload_select_btn);
        frontBT.setOnClickListener(new PhotoSlot1ClickListener(this));
        backBT.setOnClickListener(new PhotoSlot2ClickListener(this));
        handBT.setOnClickListener(new PhotoSlot3ClickListener(this));
        confirmButton.setOnClickListener(new PhotoSubmitClickListener(this, uploadList));
        backupButton.setOnClickListener(new UploadPhotoBackClickListener(this));
    }


    /**
     * Reuses the UserSingleton parameter map, adds the B105 fields and stores the map back before
     * sending it; the reply goes to bindCallback.
     */
    final void submitDeviceInfo() {
        params = userSession.getParamMap();
        params.put("req_code", "B105");
        params.put("s_token", userSession.getS_token());
        params.put("user_id", userSession.getUserID());
        params.put("device_uuid", userSession.getIMEI());
        userSession.setParamMap(params);
        new RequestTask(this, "http://api.example:8844/mobi", params, bindCallback).execute();
    }

    final void showSuccessDialog() {
        // If building or showing the dialog throws, the same message is shown as a toast instead.
        try {
            MessageDialog successDialog = new MessageDialog(this, "注册成功，请耐心等待审核", "上传成功");
            successDialog.setCallback(new LoginOnConfirmCallback(this));
            successDialog.show();
        } catch (Exception e) {
            ToastUtils.showToast("注册成功，请耐心等待审核");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_upload_photo);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        // A failure while wiring the views is printed and the screen stays open, possibly with
        // some listeners unset.
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows a yes/no dialog asking whether to cancel this merchant application; its
        // answer goes to FinishOnConfirmCallback.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MessageDialog cancelDialog = new MessageDialog(this, true, "是否取消本次商户申请？");
            cancelDialog.setCallback(new FinishOnConfirmCallback(this));
            cancelDialog.show();
        }
        // Returns false for every key without calling super.onKeyDown, so the activity's default
        // key handling is skipped here.
        return false;
    }
}
