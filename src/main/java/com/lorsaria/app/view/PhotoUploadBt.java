/*
 * Builds a photo-upload tile with a placeholder image, a title and an area that shows a chosen
 * bitmap. The placeholder and title stay visible until a bitmap is set. setPhotoReView(Bitmap)
 * then replaces them with the picture, and getDrawingCache returns a snapshot of that picture.
 */
package com.lorsaria.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsaria.app.activity.ChoiceActivity.UploadPhoto;
import com.lorsaria.mpos_individual.R;

public class PhotoUploadBt extends RelativeLayout {

    private TextView gridTitleView;

    private ImageView photoPreview;
    private ImageView uploadedPhoto;

    private ImageButton selectButton;

    /**
     * Field initializers run after the superclass constructor, so getContext is already set here.
     * Because of the cast, this view can only be created with an UploadPhoto context; any other
     * context throws ClassCastException.
     */
    private UploadPhoto uploadActivity = (UploadPhoto) this.getContext();

    public PhotoUploadBt(Context context) {
        this(context, null);
    }

    public PhotoUploadBt(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_grid_selfapply, this, true);

        gridTitleView = (TextView) findViewById(R.id.tv_grid);

        photoPreview = (ImageView) findViewById(R.id.iv_photo);
        uploadedPhoto = (ImageView) findViewById(R.id.up_photo);

        selectButton = (ImageButton) findViewById(R.id.upload_select_btn);
    }

    /**
     * Returns a bitmap of the uploaded-image view, not of this whole layout. The copy is made
     * while the cache is on, before it is switched off again.
     */
    @Override
    public Bitmap getDrawingCache() {
        Bitmap myBitmap;

        uploadedPhoto.setDrawingCacheEnabled(true);
        myBitmap = Bitmap.createBitmap(uploadedPhoto.getDrawingCache());
        uploadedPhoto.setDrawingCacheEnabled(false);

        return myBitmap;
    }

    public void setPhotoReView(int resId){
        photoPreview.setImageDrawable(this.getResources().getDrawable(resId));
    }

    /**
     * Hides the placeholder and title so that only the uploaded picture remains, scaled to fit
     * inside its view.
     */
    public void setPhotoReView(Bitmap myBitmap){
        uploadedPhoto.setImageBitmap(myBitmap);
        uploadedPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoPreview.setVisibility(GONE);
        gridTitleView.setVisibility(GONE);
    }

    public void setTextHint(String hint) {
        gridTitleView.setText(hint);
    }
}
