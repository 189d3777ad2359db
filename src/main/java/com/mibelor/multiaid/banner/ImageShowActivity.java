/*
 * Lets the user pick one image and hands it back through the ImagePicker singleton, optionally
 * after cropping. On API 33 and above it opens the system content picker, which needs no
 * permission. Below API 33 it asks for the read-storage permission, then loads image folders
 * through ImageFolderLoader into a grid, with a popup list for switching folders. Each pick path
 * (grid tap, picker result, camera result for request code 1001) puts the item at index 0 of the
 * PhotoSelector singleton. It then calls onResult or onOriginResult, or routes through beginCrop,
 * whose result under request code 6709 calls onCropResult; the activity then finishes. The
 * needCrop and needOrigin flags read from the launching intent decide which of these outcomes
 * applies.
 */
package com.mibelor.multiaid.banner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.feedback.CommonDialog;
import com.galtenor.kxqp.util.DialogUtil;
import com.mibelor.multiaid.feedback.FeatureSwitch;
import com.mibelor.multiaid.common.FileUtil;
import com.mibelor.multiaid.feedback.BaseFragmentActivity;
import com.mibelor.multiaid.feedback.ToastUtil;
import com.mibelor.multiaid.feedback.UCropHelper;
import com.mibelor.multiaid.feedback.ViewFinder;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.IntentUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import theme.BackgroundUtil;
import theme.ResourceNameUtil;

public class ImageShowActivity extends BaseFragmentActivity implements View.OnClickListener, ImageFolderLoader.LoaderCallback, PhotoAdapter.OnPhotoClickListener {

    private static final String TAG = "ImageShowActivity";

    public Context mContext;
    public RelativeLayout topBar;
    public ImageView backButton;
    public GridView gridView;
    public PhotoAdapter photoAdapter;

    public RelativeLayout bottomBar;
    public TextView folderTextView;
    public PopupWindow folderPopup;
    /**
     * Static, so the value is shared by every instance of this activity. onImageFoldersLoaded uses
     * it as an index into the loaded folder list, so it must be below that list's size whenever
     * the list is not empty.
     */
    public static int selectedFolderIndex;
    public List<ImageFolder> folders;
    public PhotoSelector photoPicker;
    public View rootView;
    public FrameLayout maskLayout;

    /**
     * Both flags are read from the "needCrop" and "origin" intent extras. needCrop takes priority:
     * when it is set, needOrigin is not consulted on any pick path.
     */
    public boolean needCrop;
    public boolean needOrigin;
    /**
     * Set only from the crop result, to the absolute path of the cropped output file.
     */
    public String cameraPath;


    // 权限相关
    public View loadingView;
    /**
     * Receives only the CAMERA entry of a permission result, as granted or not; image permissions
     * are handled inside onRequestPermissionsResult instead.
     */
    public PermissionCallback permissionCallback;

    // PhotoPicker 适配：api33+ 使用
    public ActivityResultLauncher<String> pickerLauncher;

    // 根据系统版本选择权限（仅旧路径用）
    public String imagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_IMAGES
            : Manifest.permission.READ_EXTERNAL_STORAGE;


    /**
     * Callback for the outcome of a CAMERA permission request, delivered from
     * onRequestPermissionsResult.
     */
    public interface PermissionCallback {
        void onResult(boolean granted);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        BiReport.builder()
                .putKey("da_activity", getActivityName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");

        // 注册 PhotoPicker Launcher
        registerPickerLauncher();

        // If inflation returns null, no content view is set and initViews is skipped, so every
        // view field stays null.
        rootView = ResUtil.inflate(mContext, R.layout.activity_image_show);
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
        // On API 33 and above, a recreated activity (savedInstanceState present) does not launch
        // the picker again, because the launcher registered above delivers the pending result
        // after recreation. The flags are still re-read so handlePhotoPicked sees the correct crop
        // and origin mode.
        if (savedInstanceState == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            checkPermissionAndStart();
        } else {
            needCrop = getIntent().getBooleanExtra("needCrop", false);
            needOrigin = getIntent().getBooleanExtra("origin", false);
        }
    }


    @Override
    public void onClick(View v) {
        // Every view registered with this listener must carry a tag whose text parses as an int.
        // The values set in initViews are 0 for back, 1 for the folder selector, and 2 to 4 for
        // the root, bottom bar and mask.
        final int index = Integer.parseInt(v.getTag().toString());
        switch (index) {
            case 0: {
                // 返回
                handleBack();
                break;
            }
            case 1: { // 相册目录
                showFolderPopup();
                break;
            }
            case 2:
            case 3:
            case 4: { // 根布局、底部区域、蒙层：关闭弹窗
                dismissPopupWindow();
                break;
            }
        }
    }


    /**
     * Shared by the back button and the system back key. An open folder popup is closed first, and
     * only a second back finishes the activity.
     */
    public final void handleBack() {
        if (folderPopup != null && folderPopup.isShowing()) {
            dismissPopupWindow();
        } else {
            finishSelf();
        }
    }


    /**
     * 处理返回键或后退按钮点击
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }


    public final void finishSelf() {
        finish();
    }


    /**
     * 注册 PhotoPicker Launcher（适配 api33+）
     */
    public final void registerPickerLauncher() {
        // registerForActivityResult must run before the activity reaches STARTED, which is why
        // onCreate calls this ahead of any launch. A null uri means the user backed out of the
        // picker, and the activity closes with no result.
        pickerLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                uri -> {
                    LogUtil.log(TAG, "PhotoPicker result: uri=" + uri);
                    if (uri != null) {
                        handlePhotoPicked(uri);
                    } else {
                        LogUtil.log(TAG, "PhotoPicker cancelled");
                        finish();
                    }
                }
        );
    }


    /**
     * 检查权限并启动（适配 api33+）
     */
    public final void checkPermissionAndStart() {
        // The flags are read here, before any branch, so they are already set when the picker,
        // grid or camera result handlers run.
        needCrop = getIntent().getBooleanExtra("needCrop", false);
        needOrigin = getIntent().getBooleanExtra("origin", false);

        // api33+ 使用 PhotoPicker，无需权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LogUtil.log(TAG, "使用 PhotoPicker 方案（零权限）");
            launchPhotoPicker();
            return;
        }

        // api33 以下版本：使用最小权限方案
        LogUtil.log(TAG, "使用最小权限方案");
        // Below API 33 the grid is loaded straight away if permission is already held. Otherwise a
        // rationale dialog runs first, and its confirm button triggers the actual request.
        if (hasImagePermission()) {
            init();
        } else {
            showPermissionRationale();
        }
    }


    /**
     * 获得图片访问权限后加载图片
     */
    public final void init() {
        // The selector is a singleton, so it is cleared before binding; this stops items from an
        // earlier session being returned. photoPicker must be assigned here before
        // onImageFoldersLoaded runs, because that callback calls setFolders on it.
        photoPicker = PhotoSelector.getInstance();
        photoPicker.clear();
        photoPicker.bind(this);
        photoAdapter = new PhotoAdapter((Activity) mContext, null);
        // The loader reports back through onImageFoldersLoaded, because this activity is passed as
        // its LoaderCallback; the adapter is created with no data until then.
        new ImageFolderLoader(this, null, this);
    }


    /**
     * 初始化控件
     */
    public final void initViews() {
        final ViewFinder finder = ViewFinder.with(mContext);

        // The tag numbers passed to findWithTag here match the cases in onClick.
        backButton = (ImageView) finder.findWithTag(rootView, R.id.iv_back, 0);
        backButton.setOnClickListener(this);
        // Light, green and white styles get dark back and title colours, which suggests a light
        // top bar.
        if (FeatureSwitch.isLightStyle() || FeatureSwitch.isGreenStyle() || FeatureSwitch.isWhiteStyle()) {
            backButton.setImageResource(R.drawable.button_back_normal_black);
        }
        TextView titleTextView = findViewById(R.id.title);
        if (FeatureSwitch.isLightStyle() || FeatureSwitch.isGreenStyle() || FeatureSwitch.isWhiteStyle()) {
            titleTextView.setTextColor(ResUtil.getColor(mContext, R.color.color_333333));
        }
        gridView = findViewById(R.id.gv_image_show);

        folderTextView = (TextView) finder.findWithTag(rootView, R.id.tv_folder_select, 1);
        folderTextView.setOnClickListener(this);

        // Despite its name, this field is found by the activity_image_show id and carries tag 2,
        // so onClick treats a tap on it as a request to close the popup.
        topBar = (RelativeLayout) finder.findWithTag(rootView, R.id.activity_image_show, 2);
        topBar.setOnClickListener(this);

        bottomBar = (RelativeLayout) finder.findWithTag(rootView, R.id.rl_bottom_selector, 3);
        BackgroundUtil.setBgColor(bottomBar, ResourceNameUtil.getByName(mContext, "add_title_bg"), "rl_bottom_selector");
        bottomBar.setOnClickListener(this);

        maskLayout = (FrameLayout) finder.findWithTag(rootView, R.id.fl_bg, 4);
        maskLayout.setOnClickListener(this);

        if (FeatureSwitch.isGreenStyle()) {
            // This runs after BackgroundUtil.setBgColor above, so in green style this fixed colour
            // replaces the themed background.
            bottomBar.setBackgroundColor(Color.parseColor("#37B73F"));
        }
    }


    /**
     * 是否为图片访问权限
     */
    public final boolean isImagePermission(final String permission) {
        // Covers both the pre-33 storage permission and the API 33 media permission, so a result
        // for either one is routed the same way.
        return TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)
                || TextUtils.equals(permission, Manifest.permission.READ_MEDIA_IMAGES);
    }


    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.log(TAG, "onRequestPermissionsResult: requestCode=" + requestCode);
        // Walks the permissions and grantResults arrays in parallel, one entry per requested
        // permission. Image permissions either load the grid or go to the denied flow. CAMERA is
        // only forwarded to permissionCallback, if one is set.
        for (int i = 0; i < permissions.length; i++) {
            final String permission = permissions[i];
            final int grantResult = grantResults[i];
            if (isImagePermission(permission)) {
                DialogUtil.dismissView(loadingView);
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    handlePermissionDenied(permission);
                } else {
                    init();
                }
            } else if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                LogUtil.log(TAG, "onRequestPermissionsResult: CAMERA grantResult=" + grantResult);
                if (permissionCallback != null) {
                    permissionCallback.onResult(grantResult == PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }


    /**
     * 处理图片权限被禁
     */
    public final void handlePermissionDenied(final String permission) {
        // When the system says a rationale should be shown, the activity simply closes. In the
        // other case a non-cancelable dialog offers to open the app's system settings page.
        final boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        LogUtil.log(TAG, "handleImagePermissionDenied: shouldShowRationale=" + shouldShowRationale);
        if (shouldShowRationale) {
            finishSelf();
        } else {
            // A one-element array, so the anonymous listener and the dismiss lambda can both read
            // and change the same flag.
            final boolean[] dialogConfirmed = {false};
            int negativeButtonTextRes = R.string.refuse;
            // The negative button reads as "refuse" unless the cancel-text switch is on.
            if (FeatureSwitch.useCancelText()) {
                negativeButtonTextRes = R.string.dialog_cancel;
            }
            getAppName();
            final Dialog dialog = new CommonDialog.Builder()
                    .setMessage(ResUtil.getString(mContext, R.string.permission_sd_02))
                    .setCancelable(false)
                    .setNegativeButton(mContext.getResources().getString(negativeButtonTextRes))
                    .setPositiveButton(ResUtil.getString(mContext, R.string.permission_go_02))
                    .setListener(new CommonDialog.DialogListener() {
                        @Override
                        public void onCancel(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            finishSelf();
                        }

                        @Override
                        public void onConfirm(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            dialogConfirmed[0] = true;
                            // The activity finishes only when a settings intent is returned; with
                            // a null intent the dialog closes and the activity stays open, because
                            // the dismiss handler skips finishing once confirm was pressed.
                            final Intent intent = IntentUtil.getSettingsIntent(mContext.getPackageName());
                            if (intent != null) {
                                ImageShowActivity.this.startActivity(intent);
                                ImageShowActivity.this.finish();
                            }
                        }
                    })
                    .create(mContext);
            if (dialog != null && !dialog.isShowing()) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // The listener is attached after show(), so it fires on any later dismissal,
                // including the ones from onCancel and onConfirm.
                dialog.setOnDismissListener(dialogInterface -> onPermissionDialogDismiss(dialogConfirmed, dialogInterface));
            }
        }
    }


    /**
     * Closes the activity when the dialog is dismissed by anything other than the confirm button.
     * Confirm handles its own navigation and finishing.
     */
    private void onPermissionDialogDismiss(final boolean[] dialogConfirmed, final DialogInterface dialogInterface) {
        if (dialogConfirmed[0]) return;
        finish();
    }

    /**
     * 启动 PhotoPicker（零权限）
     */
    public final void launchPhotoPicker() {
        try {
            LogUtil.log(TAG, "launchPhotoPicker: 启动图片选择器");
            pickerLauncher.launch("image/*");
        } catch (Exception e) {
            // If the launch throws, for example when no activity can handle the request, the code
            // falls back to the permission and grid path, using the API 33 media permission.
            Log.e(TAG, "launchPhotoPicker failed: " + e.getMessage());
            // fallback 到旧方案
            if (hasImagePermission()) {
                init();
            } else {
                showPermissionRationale();
            }
        }
    }


    /**
     * 处理 PhotoPicker 返回的图片
     */
    public final void handlePhotoPicked(Uri uri) {
        LogUtil.log(TAG, "handlePhotoPickerResult: uri=" + uri);
        photoPicker = PhotoSelector.getInstance();
        photoPicker.clear();
        photoPicker.bind(this);
        // getPrivatePath maps the picked uri to a local path. When it returns null, the uri's
        // string form is stored as the path instead, and the uri itself is always kept on the
        // item.
        String privatePath = ImagePicker.getPrivatePath(this, uri);
        LogUtil.log(TAG, "handlePhotoPickerResult: privatePath=" + privatePath);

        PhotoItem item = new PhotoItem();
        item.uri = uri;
        item.path = (privatePath == null) ? uri.toString() : privatePath;
        // The same three-way decision appears in onPhotoClick and in the camera result. Crop
        // defers the result to the 6709 branch of onActivityResult; the other two branches publish
        // the item straight away and finish.
        if (needCrop) {
            beginCrop(item, this);
        } else {
            if (needOrigin) {
                photoPicker.addPhoto(0 /* 把要回传的item放到picker里 */, item, true /** 回传*/);
                ImagePicker.getInstance().onOriginResult();
                finish();
            } else {
                photoPicker.addPhoto(0 /* 把要回传的item放到picker里 */, item, true /** 回传*/);
                ImagePicker.getInstance().onResult(true);
                finish();
            }
        }
    }


    /**
     * 判断是否有权限
     */
    public final boolean hasImagePermission() {
        return ContextCompat.checkSelfPermission(this, imagePermission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 请求图片访问权限（仅旧版本用）
     */
    private void requestImagePermission() {
        // Request code 100 is not matched in onRequestPermissionsResult; results are routed by
        // permission name instead.
        this.loadingView = DialogUtil.showLoading(mContext, R.array.write_external_storage);
        final String[] permissions = getImagePermissions();
        LogUtil.log(TAG, "requestImagePermission: permissions=" + Arrays.toString(permissions));
        ActivityCompat.requestPermissions(this, permissions, 100);
        DialogUtil.hideLoading(mContext, this.loadingView);
    }


    public final String getAppName() {
        return ResUtil.getString(mContext, R.string.app_name);
    }


    /**
     * 显示权限说明
     */
    public final void showPermissionRationale() {
        // The permission_for_main_sd2 string is a format pattern filled with the app name. Cancel
        // finishes the activity, and confirm issues the real permission request.
        final String appName = ResUtil.getString(mContext, R.string.app_name);
        final String content = String.format(ResUtil.getString(mContext, R.string.permission_for_main_sd2), appName);
        DialogUtil.showRationaleDialog(mContext, content, () -> onPermissionCanceled(), () -> requestImagePermission());
    }


    /**
     * 权限取消回调
     */
    private void onPermissionCanceled() {
        finishSelf();
    }


    public final String[] getImagePermissions() {
        return new String[]{imagePermission};
    }


    /**
     * 显示相册选择弹窗
     */
    public final void showFolderPopup() {
        // Guards against opening a second popup while one is already showing.
        if (folderPopup != null && folderPopup.isShowing()) {
            return;
        }

        if (topBar != null) {
            // Makes the root layout (tag 2) clickable while the popup is open, so a tap outside
            // closes it through onClick. dismissPopupWindow turns this off again.
            topBar.setClickable(true);
        }
        // 没有图片时提示
        if (folders != null && folders.isEmpty()) {
            String tip = ResUtil.getString(mContext, R.string.no_image_photos);
            if (!TextUtils.isEmpty(tip)) {
                ToastUtil.show(mContext, tip);
            }
            return;
        }

        if (maskLayout != null) {
            maskLayout.setVisibility(View.VISIBLE);
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.window_image_folder_ly, null, false);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_image_folder);
        listView.setAdapter(new FolderAdapter((Activity) mContext, folders));
        int height = mContext.getResources().getDisplayMetrics().heightPixels;
        folderPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                height / 3 * 2, true);
        folderPopup.setBackgroundDrawable(new BitmapDrawable());
        folderPopup.setOutsideTouchable(false);
        folderPopup.setFocusable(false);
        folderPopup.showAsDropDown(bottomBar);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label reads the folder from photoPicker's list, while the grid reads from
                // the folders field. Both were filled from the same loader list in
                // onImageFoldersLoaded.
                folderTextView.setText(((ImageFolder) photoPicker.getFolders().get(position)).name + " ("
                        + ((ImageFolder) photoPicker.getFolders().get(position)).images.size() + ")");
                photoAdapter.setData(folders.get(position).images);
                if (folderPopup != null && folderPopup.isShowing()) {
                    dismissPopupWindow();
                }

            }
        });
        // The slide distance is the display height minus the bottom bar's natural height. For
        // example, 2400 - 144 = 2256 px, so the list starts 2256 px below its place and slides up
        // into position.
        int tempHeight = ((WindowManager) (mContext.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getHeight() - measureHeight(bottomBar);

        LogUtil.log(TAG, "tempHeight = " + tempHeight);
        final Animation inAnimation = createInAnimation(mContext, tempHeight);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtil.log(TAG, "inAnimation start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.log(TAG, "inAnimation end");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        folderPopup.getContentView().setAnimation(inAnimation);
        inAnimation.start();
    }


    public final int measureHeight(View view) {
        // UNSPECIFIED in both dimensions makes the view report its natural size. This works even
        // before layout has run, at the cost of overwriting its last measured size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }


    /**
     * The content slides from dy px below its final place back to 0 over 500 ms. setFillAfter
     * keeps the final position once the animation ends.
     */
    public final Animation createInAnimation(Context ctx, int dy) {
        AnimationSet set = new AnimationSet(ctx, null);
        set.setFillAfter(true);
        TranslateAnimation translate = new TranslateAnimation(0, 0, dy, 0);
        translate.setDuration(500);
        set.addAnimation(translate);
        return set;
    }

    /**
     * This is the mirror of createInAnimation: it slides from 0 down to dy over 500 ms and holds
     * there.
     */
    public final Animation createOutAnimation(Context ctx, int dy) {
        AnimationSet set = new AnimationSet(ctx, null);
        set.setFillAfter(true);
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, dy);
        translate.setDuration(500);
        set.addAnimation(translate);
        return set;
    }


    /**
     * Set while the slide-out animation is running, so repeated taps or back presses during those
     * 500 ms do not start a second dismissal.
     */
    public boolean popupDismissing = false;

    public final void dismissPopupWindow() {
        if (popupDismissing) {
            return;
        }
        popupDismissing = true;
        int tempHeight = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() - measureHeight(bottomBar);
        LogUtil.log(TAG, "dismissPopupWindow tempHeight = " + tempHeight);
        if (folderPopup != null && folderPopup.isShowing()) {
            final Animation outAnimation = createOutAnimation(mContext, tempHeight);
            LogUtil.log(TAG, "outAnimation Start");
            folderPopup.getContentView().startAnimation(outAnimation);
            // The 500 ms delay matches the out-animation duration, so the popup and mask vanish
            // only after the slide finishes. The flag is cleared here so that a later dismissal
            // can run.
            folderPopup.getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.log(TAG, "onAnimationEnd");
                    if (maskLayout != null) {
                        maskLayout.setVisibility(View.GONE);
                    }
                    if (folderPopup != null && folderPopup.isShowing()) {
                        folderPopup.dismiss();
                    }
                    if (topBar != null) {
                        topBar.setClickable(false);
                    }
                    popupDismissing = false;
                }
            }, 500);
        } else {
            LogUtil.log(TAG, "mPopupWindow is null nor mPopupWindow is not showing");
            // The flag is cleared at once when there is nothing to animate, so later calls are not
            // blocked.
            popupDismissing = false;
        }
    }

    /**
     * 图片加载完毕
     */
    @Override
    public void onImageFoldersLoaded(List<ImageFolder> folders) {
        // Stores the list both here and on the selector; the folder popup reads from both.
        this.folders = folders;
        photoPicker.setFolders(folders);
        int count = 0;
        // With no folders the grid is empty and the label shows a count of 0. Otherwise it shows
        // the selected folder's images, and that folder's size fills the user_all_images format.
        if (folders.size() == 0) {
            photoAdapter.setData(null);
        } else {
            photoAdapter.setData(folders.get(selectedFolderIndex).images);
            count = folders.get(selectedFolderIndex).images.size();
        }
        folderTextView.setText(String.format(ResUtil.getString(mContext, R.string.user_all_images), count));
        photoAdapter.setOnPhotoClickListener(this);
        // The adapter is attached to the grid only at this point, so the grid stays empty until
        // loading completes.
        gridView.setAdapter(photoAdapter);
    }


    /**
     * 图片item点击
     */
    @Override
    public void onPhotoClick(View view, PhotoItem item, int position) {
        // Grid taps follow the same crop, original or plain result choice as handlePhotoPicked.
        LogUtil.log(TAG, "onPhotoItemClick: " + needCrop + ", " + item + ", " + position + " mNeedOrigin = " + needOrigin);
        if (needCrop) {
            beginCrop(item, this);
        } else {
            if (needOrigin) {
                photoPicker.addPhoto(0 /* 把要回传的item放到picker里 */, item, true /** 回传*/);
                ImagePicker.getInstance().onOriginResult();
                finish();
            } else {
                photoPicker.addPhoto(0 /* 把要回传的item放到picker里 */, item, true /** 回传*/);
                ImagePicker.getInstance().onResult(true);
                finish();
            }
        }
    }

    public void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log(TAG, "onActivityResult: " + requestCode + ", " + resultCode + ", " + data);
        // A cancelled camera capture with request code 1001 leaves the activity open, so the user
        // can still choose from the grid.
        if (requestCode == 1001 && resultCode == Activity.RESULT_CANCELED) {
            LogUtil.log(TAG, "有可能没有给权限，或者back");
            return;
        }
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // The camera file comes from the selector singleton. If it is null, the item's path
            // stays null and the bounds decode below finds nothing to read.
            File file = photoPicker.getCameraFile();
            PhotoSelector.scanFile(mContext, file);
            PhotoItem item = new PhotoItem();
            if (file != null) {
                item.path = file.getAbsolutePath();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the image header to fill outWidth and outHeight, with
            // no pixel memory allocated. If decoding fails, both values are -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.path, options);
            item.width = options.outWidth;
            item.height = options.outHeight;

            if (needCrop) {
                beginCrop(item, this);
            } else {
                if (needOrigin) {
                    photoPicker.addPhoto(0 /* 把要回传的item放到picker里 */, item, true /** 回传*/);
                    ImagePicker.getInstance().onOriginResult();
                    finish();
                } else {
                    photoPicker.addPhoto(0 /* 把要回传的item放到picker里 */, item, true /** 回传*/);
                    ImagePicker.getInstance().onResult(true);
                    finish();
                }
            }
        } else if (requestCode == 6709) {
            if (resultCode == Activity.RESULT_OK) {
                // The crop output uri is turned into a File and published with both its path and
                // its uri. The activity finishes under request code 6709 whatever the result code,
                // so a cancelled crop closes it with no result.
                Uri resultPath = UCropHelper.getOutput(data);
                LogUtil.log(TAG, "onActivityResult: " + resultPath);
                File resultFile = FileUtil.getFile(this, getContentResolver(), resultPath);
                LogUtil.log(TAG, "onActivityResult: " + resultFile.exists());
                PhotoItem item = new PhotoItem();
                cameraPath = resultFile.getAbsolutePath();
                item.path = cameraPath;
                item.uri = resultPath;
                photoPicker.addPhoto(0 /* 把要回传的item放到picker里 */, item, true /** 回传*/);
                ImagePicker.getInstance().onCropResult();
            }
            finish();
        }
    }

    /**
     * The item's uri is preferred as the crop input; otherwise a file uri is built from its path.
     * With neither, the method logs and returns, leaving the activity open.
     */
    public final void beginCrop(PhotoItem item, Activity activity) {
        Uri input = item.uri;
        if (input == null) {
            if (TextUtils.isEmpty(item.path)) {
                LogUtil.log(TAG, "beginCrop: image path is null");
                return;
            }
            input = Uri.fromFile(new File(item.path));
        }

        // The output name is the current time in milliseconds plus ".jpg" inside ImagePicker's
        // cache directory, for example 1700000000000.jpg. The activity parameter is used only to
        // find that directory, while the crop itself starts from this activity.
        Uri outputUri = Uri.fromFile(new File(ImagePicker.getCacheDir(activity) + "/" + System.currentTimeMillis() + ".jpg"));
        UCropHelper.of(input, outputUri).withDefaults().start(this);
    }

    @NonNull
    @Override
    public String getActivityName() {
        // This label is sent as the activity name in the event report built in onCreate.
        return "图片选择";
    }
}
