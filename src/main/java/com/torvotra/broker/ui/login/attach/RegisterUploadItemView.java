/*
 * Compound upload tile that inflates its layout into itself and exposes the child views as public
 * fields for the owning screen. Callers wire the add, delete and preview clicks through the
 * setters. They then switch between the empty state and the preview with showBtn and hideBtn, and
 * hideBtn also drops the bitmap being shown.
 */
package com.torvotra.broker.ui.login.attach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;

/**
 * 注册上传图片Item
 * 
 */
public class RegisterUploadItemView extends RelativeLayout {
    private Context context;
    public ImageView showView;
    public ImageView deleteView;
    public TextView addBtn;
    public TextView showText;
    public RelativeLayout showImageLayout;

    public RegisterUploadItemView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        // Stored before init, because init inflates with this context.
        this.context = context;
        init();
    }

    public RegisterUploadItemView(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0, so inflation from XML runs the same init.
        this(context, attrs, 0);
    }

    public RegisterUploadItemView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // Inflating into this makes the layout the view's own children, so the findViewById calls
        // below search it.
        LayoutInflater.from(this.context).inflate(R.layout.item_act_register_upload_image, this);
        addBtn = (TextView)findViewById(R.id.uploadBtn);
        showView = (ImageView)findViewById(R.id.showImage);
        showText = (TextView)findViewById(R.id.showText);
        deleteView = (ImageView)findViewById(R.id.deleteImage);
        showImageLayout = (RelativeLayout) findViewById(R.id.showImageLayout);
    }

    /**
     * Sets the label of addBtn, not showText.
     */
    public void setShowText(int resId) {
        addBtn.setText(resId);
    }

    public void setShowText(String text) {
        addBtn.setText(text);
    }

    public void setOnClickAdd(OnClickListener listener) {

        // The click target is the uploadItem container rather than addBtn, and it is looked up
        // again on each call instead of being kept in a field.
        View addFileBtn =  findViewById(R.id.uploadItem);
        addFileBtn.setOnClickListener(listener);
    }
    public void setOnClickAgain(OnClickListener listener) {
    }

    public void setOnClickDelete(OnClickListener listener) {
        deleteView.setOnClickListener(listener);
    }
    public void setOnClickShowImage(OnClickListener listener){
        showImageLayout.setOnClickListener(listener);
    }

    public void showBtn() {
        showImageLayout.setVisibility(VISIBLE);
    }

    public void hideBtn() {
        // Clearing the image means a later showBtn shows an empty preview until a new bitmap is
        // set.
        showView.setImageBitmap(null);
        showImageLayout.setVisibility(GONE);
    }
}
