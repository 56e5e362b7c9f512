/*
 * Shows a group's QR code, loaded from a URL passed in the launching intent, and lets the user
 * save it as a JPEG or share it. Both buttons start a worker thread that fetches the bitmap with
 * ImageLoader.loadImageSync and posts a result code to myHandler. myHandler runs on the main
 * thread and shows a toast or the share dialog. initBitmapImagePath writes the bitmap under a
 * "/broker" folder on external storage when it is mounted, otherwise in the app's files folder.
 * Saving reports that path, and the share dialog is given it as the image file.
 */
package com.torvotra.broker.im.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.share.UmengShare;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.recommend.ShareFollowDialog;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 群聊二维码
 */
public class GroupQrcodeActivity extends OldBaseActivity implements View.OnClickListener {

    // 二维码图片
    private ImageView qrCodeImg;
    // 二维码图片链接
    private String qrCodeUrl;
    // 群id
    private String gid;
    // 群名称
    private String gname;

    // 保存按钮
    private Button saveBtn;
    // 分享按钮
    private Button shareBtn;
    private ShareFollowDialog shareFollow;
    /**
     * Message codes between the worker threads and myHandler: QRCODE_SIG carries the Bitmap and
     * QRCODE_SAVE the saved path in obj, while the other two carry nothing.
     */
    public static final int QRCODE_SIG = 100;
    public static final int QRCODE_INVALID = 101;
    public static final int QRCODE_SAVE = 102;
    public static final int QRCODE_SAVE_FAIL = 103;

    /**
     * 存放应用相关资料的根目录
     */
    public static final String DIR_NAME = "/broker";
    /**
     * 图片的文件名称
     */
    public static final String FILE_NAME = "/picShare";

    /**
     * 保存的文件名称
     */
    private static String TEST_IMAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_qrcode);
        registerTitleBack();
        setScreenTitle(getString(R.string.group_qrcode)); // 标题

        qrCodeImg = (ImageView) findViewById(R.id.iv_group_qrcode);
        // 保存按钮
        saveBtn = (Button) findViewById(R.id.btn_group_save);
        saveBtn.setOnClickListener(this);
        // 分享按钮
        shareBtn = (Button) findViewById(R.id.btn_group_share);
        shareBtn.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave these fields null; gid and gname then appear as "null" in the
            // saved file name.
            qrCodeUrl = intent.getStringExtra("group_qrcode");
            gid = intent.getStringExtra("group_id");
            gname = intent.getStringExtra("group_name");
        }
        // With no URL the image view is cleared instead of loaded.
        if (!StringUtil.isEmpty(qrCodeUrl)) {
            loadImage(qrCodeImg, qrCodeUrl, 0);
        } else {
            qrCodeImg.setImageResource(0);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_group_save: // 保存按钮

            // loadImageSync blocks while it downloads or decodes, so it runs on a new thread;
            // results reach the UI only through myHandler messages.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Message msg;
                    // A null bitmap means the image could not be loaded and is reported as
                    // QRCODE_INVALID.
                    Bitmap bitmapImage = ImageLoader.getInstance().loadImageSync(qrCodeUrl);
                    if (bitmapImage != null) {
                        // An empty or null path means writing the file failed.
                        String fileDir = initBitmapImagePath(GroupQrcodeActivity.this, bitmapImage, gid);
                        if (!StringUtil.isEmpty(fileDir)) {
                            msg = new Message();
                            msg.what = QRCODE_SAVE;
                            msg.obj = fileDir;
                            myHandler.sendMessage(msg);
                        } else {
                            msg = new Message();
                            msg.what = QRCODE_SAVE_FAIL;
                            myHandler.sendMessage(msg);
                        }
                    } else {
                        msg = new Message();
                        msg.what = QRCODE_INVALID;
                        myHandler.sendMessage(msg);
                    }

                }
            }).start();
            break;
        case R.id.btn_group_share: // 分享按钮
            showSharePad();
            break;
        default:
            break;
        }
    }

    /**
     * 创建分享的shareFollowDialog
     */
    private void createSharePad(Bitmap bitmap) {
        // A new dialog is built for every share request that produced a bitmap.
        shareFollow = new ShareFollowDialog(this);

        shareFollow.initShareContent("", " ", "");
        String fileDir = null;
        // Writes the bitmap to a file, or reuses the one already there, to get a local path; the
        // path is null if writing failed and is passed on as is.
        fileDir = initBitmapImagePath(GroupQrcodeActivity.this, bitmap, gid);
        shareFollow.setShareCircleType(7, fileDir, qrCodeUrl);

        Window win = shareFollow.getWindow();
        WindowManager.LayoutParams params = shareFollow.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;// 此处可以设置dialog显示的位置
        win.setAttributes(params);
        win.setWindowAnimations(R.style.bottom_in_out); // 添加窗口进入退出的动画效果
        shareFollow.setCanceledOnTouchOutside(true);
    }

    private void showSharePad() {
        initShareContent();
    }

    /**
     * Same fetch as the save button, but the bitmap itself travels in the message so the dialog
     * can be built on the main thread.
     */
    private void initShareContent() {
        new Thread(new Runnable() {
            Message msg;

            @Override
            public void run() {
                // 只获取到二维码图片的bitmap对象
                Bitmap bitmapImage = ImageLoader.getInstance().loadImageSync(qrCodeUrl);
                if (bitmapImage != null) {
                    msg = new Message();
                    msg.obj = bitmapImage;
                    msg.what = QRCODE_SIG;
                    myHandler.sendMessage(msg);
                } else {
                    msg = new Message();
                    msg.what = QRCODE_INVALID;
                    myHandler.sendMessage(msg);
                }
            }
        }).start();

    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so handleMessage may touch views and show dialogs.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case QRCODE_SIG:

                Bitmap bitmapImage = (Bitmap) msg.obj;
                // createSharePad must run first because it assigns shareFollow, which show() then
                // uses.
                createSharePad(bitmapImage);
                UmengShare.initWechatShareContents(GroupQrcodeActivity.this, bitmapImage);
                shareFollow.show();
                break;
            case QRCODE_INVALID:
                UIUtil.toastShort(GroupQrcodeActivity.this, "二维码无效");
                break;
            case QRCODE_SAVE:
                String fileDir = (String) msg.obj;
                UIUtil.toastShort(GroupQrcodeActivity.this, "保存成功,保存目录：" + fileDir);
                break;
            case QRCODE_SAVE_FAIL:
                UIUtil.toastShort(GroupQrcodeActivity.this, "保存失败");
                break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 获得分享图片的图片，放到SD卡中
     * 
     */
    private String initBitmapImagePath(Activity activity, Bitmap bitmap, String gid) {
        // Returns the written path, or null when any step throws; on failure the static TEST_IMAGE
        // is cleared as well.
        String path = null;
        try {
            // 判断sd卡是否存在
            boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

            // 如果sd卡存在，则保存到sd卡中
            if (sdCardExist && Environment.getExternalStorageDirectory().exists()) {
                String path_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + DIR_NAME;
                // Example: with gname "Team" and gid "42" the file is
                // <root>/broker/picShare_Team_42.jpg. TEST_IMAGE is static, so every instance
                // shares the last path built.
                TEST_IMAGE = path_dir + FILE_NAME + "_" + gname + "_" + gid + ".jpg";
                File destDir = new File(path_dir);
                // mkdirs creates every missing folder on the way to path_dir.
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
            } else {
                // Without mounted external storage, the app's own files folder is used instead.
                String path_dir = activity.getApplication().getFilesDir().getAbsolutePath() + DIR_NAME;
                TEST_IMAGE = path_dir + FILE_NAME + "_" + gname + "_" + gid + ".jpg";
                File destDir = new File(path_dir);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
            }
            // 文件不存在
            File file = new File(TEST_IMAGE);
            // An existing file is not rewritten and its path is returned as is, so saving the same
            // group twice keeps the first image.
            if (!file.exists()) {
                file.createNewFile();

                FileOutputStream fos = new FileOutputStream(file);

                // 把位图输出到sd，注意：CompressFormat在不同格式保存图片时，所保存的图片品质也大大不同。
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();

                fos.close();
            }
            // Reached only when no step above threw.
            path = TEST_IMAGE;
        } catch (Throwable t) {
            t.printStackTrace();
            TEST_IMAGE = null;
        }

        return path;
    }

}
