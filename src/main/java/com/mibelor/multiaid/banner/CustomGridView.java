/*
 * Shows a user's apps as a grid of fixed-size cells and handles tapping an app to launch it and
 * long-pressing to drag it to a new position. The inner adapter binds each AppInfo from the shared
 * list to a cell and holds the launch chain, which runs through several gates in order: the add
 * item, a plugin install, a payment check, an install-type dialog and then the actual launch.
 * Dragging is only active while DragState.editUid matches this grid's uid. In that mode,
 * dispatchTouchEvent records the touch and schedules longPressRunnable, which shows a floating
 * bitmap in the WindowManager. onTouchEvent then moves that bitmap, reorderItems animates the
 * cells between the old and new slots, and finishDrag saves the move through InitialData. The grid
 * measures itself at full height inside a MainScrollView, and autoScrollRunnable scrolls that view
 * while the finger is near the top or bottom of the screen.
 */
package com.mibelor.multiaid.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.app.alone.AloneManager;
import com.android.app.manager.AITD;
import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.AppConfigManager;
import com.mibelor.multiaid.CleanManager;
import com.mibelor.multiaid.DragState;
import com.mibelor.multiaid.DrawableUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.app.platforms.ASM;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.feedback.AdBlockChecker;
import com.mibelor.multiaid.feedback.AppInfo;
import com.mibelor.multiaid.feedback.AppLaunchCallback;
import com.mibelor.multiaid.feedback.AppEditMenu;
import com.mibelor.multiaid.feedback.BaseAppAdapter;
import com.mibelor.multiaid.feedback.CustomPopupWindow;
import com.mibelor.multiaid.feedback.ClickRecorder;
import com.mibelor.multiaid.feedback.DensityUtil;
import com.mibelor.multiaid.feedback.IndependentUtil;
import com.mibelor.multiaid.feedback.InstallChecker;
import com.mibelor.multiaid.feedback.LaunchChecker;
import com.mibelor.multiaid.feedback.LaunchInterceptor;
import com.mibelor.multiaid.feedback.MainScrollView;
import com.mibelor.multiaid.feedback.OnDataChangedListener;
import com.mibelor.multiaid.feedback.ScreenUtil;
import com.mibelor.multiaid.feedback.ShortcutCallback;
import com.mibelor.multiaid.feedback.ViewCapture;
import com.mibelor.multiaid.home.launch.LaunchOverlay;
import com.mibelor.multiaid.free.FSU;
import com.mibelor.multiaid.pay.PU;
import com.mibelor.multiaid.statistic.StatisticUtil;
import com.mibelor.multiaid.ui.MainActivity;
import com.mibelor.multiaid.ui.MainFragment;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.pay.PayOrderManager;
import com.galtenor.kxqp.pay.ali.PayOrderDirectDialog;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import abtest.AbTestConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cloud.CloudUtil;

import theme.BackgroundUtil;

import apps.AppPackageUtil;

import app.launch2.ProducerHelper;

public class CustomGridView extends GridView {
	private static final String TAG = "CustomGridView";
	private static final String LOG_TAG = "MyGridView";

	 /**
	  * Created by ensureAdapter on the first non-empty list. It stays null until then, which makes
	  * isValidPosition return false and notifyDataChanged unusable.
	  */
	 GridAdapter adapter;
	 private List<AppInfo> list;
	 Context context;
	 CustomGridView self;
	 /**
	  * Index the dragged app currently occupies in list. It moves to targetPosition each time a
	  * reorder animation finishes.
	  */
	 private int dragPosition;
	private float itemPadding = 2;
	private float bottomPadding = 8 ;
	private float strokeWidth = 2 ;
	private float spacing = 2 ;
	/**
	 * Milliseconds a finger must stay on a cell before longPressRunnable starts a drag.
	 */
	private long longPressDelay = 100;
	/**
	 * Set by longPressRunnable and cleared on ACTION_UP; onTouchEvent only runs drag logic while
	 * this is true.
	 */
	private boolean isDragMode = false;
	private Paint paint ;
	/**
	 * Overwritten in getView with the uid of each item it binds, so it holds the uid of the last
	 * bound item. It is compared with DragState.editUid to decide whether this grid is in edit
	 * mode.
	 */
	private int uid = 0 ;
	/**
	 * Set after a tap that clears a selected item; the next dispatchDraw consumes it to scroll and
	 * run the launch animation once.
	 */
	private boolean needsDragSync = false;

	private boolean debugLog = true;
	private Vibrator vibrator;
	private WindowManager windowManager;
	// 拖动变量
	private int dragOffsetY;
	/**
	 * Distance from the touch point to the overlay's top-left corner, recomputed on ACTION_DOWN.
	 * Subtracting it from the raw touch position keeps the overlay under the finger at the same
	 * grip point.
	 */
	private int dragOffsetX;
	// 拖动的项的View
	private ImageView dragImageView;
	// 拖动的位图
	private Bitmap dragBitmap;
	// 上下滚动的边界
	private int downScrollBorder ;
	/**
	 * Set on ACTION_DOWN to one quarter and three quarters of screenHeight (for 2400 px these are
	 * 600 and 1800). autoScrollRunnable scrolls only while the finger is beyond them.
	 */
	private int upScrollBorder;
	MainScrollView mainScroller;
	OnDataChangedListener dataChangeListener;
	// 当前的item
	private View dragItemView = null;
	private int dragWidth;
	private int dragHeight;
	private int downX;
	private int downY;
	private int downRawX;
	private int downRawY;
	/**
	 * Raw Y of the initial press; it is not updated during the move, so scrollDirection is
	 * measured against the starting point.
	 */
	private int rawY;
	/**
	 * Adapter position under the initial press, or INVALID_POSITION; longPressRunnable copies it
	 * into all three drag positions.
	 */
	private int downPosition;
	private CustomPopupWindow dragHelper;
	private boolean isLongPressPending = false;
	private OperationListener listener;
	private int splitLineColor = 0;
	private final ASM appManager;
	private final Handler handler = new Handler(Looper.getMainLooper()) ;

	/**
	 * Set by finishDrag once the target cell is shown again, so a late animation end does not hide
	 * that cell.
	 */
	private boolean isDragItemHidden = false;
	/**
	 * True from the start of a move animation until the target animation ends, so reorderItems is
	 * not started again mid-animation.
	 */
	private boolean isAnimating = false;

	private WindowManager.LayoutParams dragLayoutParams;

	//动画
	private String animationTag;
	/**
	 * Slide applied to the cell at the original drag position when the target cell's animation
	 * starts.
	 */
	private Animation returnAnimation;

	/**
	 * Computed in dispatchDraw; reorderItems divides by it, so dragging relies on at least one
	 * draw with children.
	 */
	private int columnCount;
	private int statusBarHeight;
	private int moveX;
	private int moveY;
	private int moveRawX;
	private int moveRawY;
	/**
	 * Adapter position of the cell last found under the finger; finishDrag saves the move to this
	 * slot.
	 */
	private int targetPosition ;
	/**
	 * Position where the drag started, fixed at long press; finishDrag compares it with
	 * targetPosition to decide whether anything moved.
	 */
	private int tempPosition;
	private int screenHeight = 0;
	private int screenWidth = 0;
	/**
	 * 1 when the finger is below the starting raw Y, -1 otherwise; autoScrollRunnable only scrolls
	 * in this direction.
	 */
	private int scrollDirection = 0;
	private String packageName = null;

	public CustomGridView(Context context) {
		this(context, null);
	}
	public CustomGridView(Context context, AttributeSet attrs) {
		this(context ,attrs, 0) ;
	}
	public CustomGridView(Context context,
			AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		this.context = context ;
		packageName = context.getPackageName() ;
		// Padding and stroke are stored in dp and converted to pixels once here.
		itemPadding = ScreenUtil.dpToPx(context, itemPadding);
		strokeWidth = ScreenUtil.dpToPx(context, strokeWidth);
		bottomPadding = ScreenUtil.dpToPx(context, bottomPadding);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		dragHelper = new CustomPopupWindow();
		appManager = new ASM(context);
		self = this ;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		try {
			statusBarHeight = ScreenUtil.getStatusBarHeight(context);
			// The size string is split on a comma, with width at index 0 and height at index 1. A
			// parse failure is only logged and leaves both at 0.
			screenHeight = Integer.parseInt(ScreenUtil.getScreenSize(context).split
					(",")[1]) ;
			screenWidth = Integer.parseInt(ScreenUtil.getScreenSize(context).split
					(",")[0]) ;
		} catch (Exception e) {
			log("e" + e);
		}
		splitLineColor = getContext().getResources().getColor(R.color.priv_main_color_bg);
	}

	/**
	 * Reads and changes the outer list directly, so the grid and adapter always share one list.
	 */
	public class GridAdapter extends BaseAppAdapter {
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public void onListLoaded(List<AppInfo> l) {
			// A null or empty result is ignored, so an already shown list is not replaced by
			// nothing.
			if (l != null && l.size() != 0) {
				CustomGridView.this.setList(l) ;
				notifyDataSetChanged();
			}
		}

		@Override
		public void onDataRefreshed(){
			notifyDataSetChanged();
			if (listener != null) {
				listener.onDataChanged(uid);
			}
		}
		@Override
		public void onItemDelete(AppInfo item){
			// Items of type "1000" are removed at once and reported through the listener; other
			// items open AppEditMenu on the same list.
			if (TextUtils.equals("1000", item.getType())) {
				CustomGridView.this.getList().remove(item);
				notifyDataSetChanged();
				if (listener != null) {
					listener.onDataChanged(uid);
				}

			} else {
				AppEditMenu dialog = new AppEditMenu();
				dialog.init(context, this, CustomGridView.this.getList(), null);
				dialog.show(item);
			}
		}

		private boolean onItemLongClick(boolean isAddItem, ImageView icon, int pos,
										AppInfo info, View v) {
			// Returns true in both branches, so a long click never falls through to a normal
			// click.
			if (AdBlockChecker.isBlocked(context)) {
				return true;
			}

			dragHelper.setAddItem(isAddItem);
			dragHelper.showPopup(context, icon, pos, info, this);
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// For a reused cell, the hidden flag is refreshed from the item's selection state
			// before rebinding.
			if (null != convertView && null != convertView.getTag() && convertView.getTag() instanceof
					ViewHolder) {
				((ViewHolder) convertView.getTag()).hidden = ((AppInfo)getItem(position)).isSelected();
			}
			// Inflates a new cell when there is nothing to reuse or the tag is not a ViewHolder,
			// then caches its child views in the tag.
			if (convertView == null || convertView.getTag() == null || !(convertView
					.getTag() instanceof ViewHolder)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.app_category_shortcut_activity_recomm, null);
				DrawableUtil.setItemBackground(R.drawable.dr_leftmenu_item,
						convertView, convertView.getContext());
				ViewHolder holder = new ViewHolder();
				holder.root = (LinearLayout) convertView.findViewById(R.id.root);
				int margin = DensityUtil.dip2px(context,7.5f);
				// Four square cells share the screen width minus a 7.5 dp margin. For example,
				// 1080 px with a 24 px margin gives 264 px cells. The size is fixed at inflation,
				// so only new cells pick up a changed screenWidth.
				int w =  (screenWidth - margin) / 4;
				holder.root.setLayoutParams(new AbsListView.LayoutParams(w, w));
				holder.front = (ImageView) convertView.findViewById(R.id
						.item_front);
				holder.hintPoint = (ImageView) convertView.findViewById(R
						.id.hint_point);
				holder.hintPoint.setVisibility(View.GONE);

				holder.name = (TextView) convertView.findViewById(R.id.item_app_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.item_app_icon);
				holder.edit = (ImageView) convertView.findViewById(R.id.edit_item);
				holder.menu = (ImageView)convertView.findViewById(R.id.item_menu);
				convertView.setTag(holder);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();

			convertView.clearAnimation();
			AppInfo item = (AppInfo) getItem(position);
			holder.hidden = item.isSelected();

			ImageView hintPoint = holder.hintPoint;
			final LinearLayout root = holder.root;
			TextView appNameText = holder.name;
			ImageView appIconImage = holder.icon;
			uid = item.getUid();
			ImageView deleteImageView = holder.edit;
			convertView.setEnabled(true) ;
			convertView.setAlpha(1.0f) ;
			//如果当前操作者的分身ID跟该分身中应用的分身ID相同时只让该区域的应用可以编辑
			if (DragState.editUid == uid) {
				deleteImageView.setVisibility(View.GONE);
				convertView.setBackgroundColor(Color.parseColor("#E5F3FF"));
			} else {
				// Some other grid is being edited, so this cell is dimmed to 70% and disabled to
				// leave only the editing grid active.
				if (DragState.editUid != -1) {
					DrawableUtil.setItemBackground(R.drawable.dr_leftmenu_item,
							convertView, convertView.getContext());
					convertView.setAlpha(0.7f) ;
					convertView.setEnabled(false) ;
				} else {
					deleteImageView.setVisibility(View.GONE);
					DrawableUtil.setItemBackground(R.drawable.dr_leftmenu_item,
							convertView, convertView.getContext());
				}
			}

			// Type "1000" marks an add item; it shows the hint dot and installs on tap instead of
			// launching.
			boolean isAddItem = TextUtils.equals("1000", item.getType());

			hintPoint.setImageResource(R.drawable.point_new) ;
			hintPoint.setVisibility(isAddItem ? View.VISIBLE : View.GONE);

			String appName = item.getName();
			// Adds the independent label to the name only when IndependentUtil reports support and
			// the item's install type is 1.
			if (IndependentUtil.isSupported(context)
					&& item.getInstallType() == 1) {
				appName = appName + context.getString(R.string
						.app_independent);
			}
			appNameText.setText(appName);
			String iconPath = item.getIconPath();
			Bitmap iconBmp = item.getIcon();
			// An iconPath without a file separator is loaded by ResourceUtil, and one with a
			// separator is decoded as a file. When neither gives a bitmap, the item's own icon is
			// used.
			if (!TextUtils.isEmpty(iconPath)) {
				if (!iconPath.contains(File.separator)) {
					try {
						iconBmp = ResourceUtil.getBitmap(context, iconPath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					iconBmp = BitmapFactory.decodeFile(iconPath);
				}
			}

			// With no bitmap at all, GlideUtil draws the icon from the item instead.
			if (iconBmp != null) {
				BackgroundUtil.setBgDrawable(appIconImage, new BitmapDrawable(Resources.getSystem(), iconBmp), "localImageView");
			} else {
				GlideUtil.setUseAppIconAsRoundBackground(context, item, appIconImage);
			}
			// Captured at bind time, so the click uses the selection state as it was when the cell
			// was drawn.
			final boolean hidden2 = holder.hidden;
			root.setOnClickListener(new ClickHandler() {
				@Override
				public void onItemClick(View view, boolean isRepeat) {
					// Repeated clicks reported by ClickHandler are dropped, so one tap cannot
					// launch twice.
					if (isRepeat) {
						return;
					}
					LaunchAnimator animator = LaunchAnimator.getInstance();
					boolean needChoose = true;
					// The launch path runs only when LaunchAnimator is idle and the item is not
					// selected; otherwise the else branch further down runs instead.
					if (!animator.active && !hidden2) {
						if (AdBlockChecker.isBlocked(context)){
							return;
						}
						// Add items ask MainFragment to install the package, with source code 2,
						// and stop there; this needs the context to be a MainActivity.
						if (TextUtils.equals("1000", item.getType())
								&& context instanceof MainActivity) {
							StatisticUtil.reportRecommClick(context, item.getPackageName(),
									item.getUid());
							MainFragment fragment = ((MainActivity)
									context).getMainFragment();
							if (fragment != null) {
								ArrayList<String> packageNames = new
										ArrayList<>();
								packageNames.add(item.getPackageName());
								fragment.startInstall(packageNames, 2, item.getUid());
							}
							return;
						}
						// The launch is recorded and the adapter refreshed before any gate below,
						// so the record is kept even if a later gate stops the launch.
						ASM.recordLaunch(context, item);
						GridAdapter.this.notifyDataSetChanged();

						int type = item.getInstallType();
						String typeText = AloneManager.INSTANCE.getAppType(item);
						//--------------↓↓↓↓点击启动应用事件BI上报逻辑↓↓↓↓--------------
						String appPackageName = item.getPackageName();					//应用包名
						int uid = item.getUid();								//应用分身ID
						PackageInfo packageInfo = AppPackageUtil.findPackageInfo(context, item.getPackageName(), true);   //根据包名获取包信息
						int installStatus = (packageInfo != null) ? 1 : 0; 	//安装状态[0：未安装 1：已安装]
						BiReport.builder()
								.putKey("da_pkg",appPackageName)
								.putKey("da_uid",uid)
								.putKey("da_app_type",typeText)
								.putKey("da_install_status",installStatus)
								.putKey("da_launch_status","点击启动")
								.putKey("da_launch_position","主界面ICON")
								.apply("da_launch_app");
						//--------------↑↑↑↑点击启动应用事件BI上报逻辑↑↑↑↑--------------

						String xapkPath = CleanManager.getConfigPath(context, item.getPackageName(), item.getUid());
						// When no config file exists for this package and uid and it is a plugin
						// app, the plugin is installed, if canInstall allows it, instead of
						// launched.
						if (!(new File(xapkPath).exists()) && ASM.isPluginApp(item.getPackageName())) {
							boolean isAdmiss = appManager.canInstall(context);
							if (isAdmiss) {
								ASM.installPlugin(context, item,
										appManager);
							}
							return;
						}
						// When both PU.isVip and PU.isTrialUser return false, use is recorded and
						// the launch waits for the payment check.
						if (!PU.isVip(context) && !PU.isTrialUser(context)) {
							FSU.getInstance(context).recordUse();
							checkPayOrder(() ->
									launchAppByType(view));
							return;
						}
						Log.d(TAG, "getUseView: getAppInstallType=" + type);
						// Install type -1 means no type has been chosen yet, so the user may be
						// asked to pick one.
						if (type == -1) {
							// For this one package, the choice dialog is only wanted for uid 0
							// with cloud enabled. It shows at most once per uid, using a flag
							// stored under "wechat_dialog_for_cloud_" plus the uid.
							if (TextUtils.equals(item.getPackageName(), "com.tencent.mm")) {
								needChoose = item.getUid() == 0 &&
										(CloudUtil.isCloudEnabled(context));

								boolean hasShowDialog = SpM.getBoolean(context, "app_info", "wechat_dialog_for_cloud_" + item.getUid(), false);
								LogUtil.d(TAG, "createListForInstall: hasShowDialog = " + hasShowDialog);
								if (!hasShowDialog) {
									SpM.putBoolean(context, "app_info", "wechat_dialog_for_cloud_" + item.getUid(), true);
								} else {
									needChoose = false;
								}
							}
							LogUtil.d(TAG, "createListForInstall: needChoose = " + needChoose);
							// needChoose starts true, so for any other package with type -1 the
							// dialog always appears.
							if (needChoose) {
								AITD.showInstallTypeDialog(context, item.getUid(), item.getPackageName(), (appType) -> {
									// A result of 2 switches to the independent view instead of
									// launching. A result of -1 launches without saving. Any other
									// value is saved on a worker thread, announced by broadcast,
									// set on the item and launched.
									if (appType != 2) {
										if (appType != -1) {
											//--------------↓↓↓↓记录用户选择的应用分身类型↓↓↓↓--------------
											ThreadUtil.execute(() -> {
												AloneManager.INSTANCE.saveInstallType(context, item, appType);
												context.sendBroadcast(new Intent(context.getPackageName() + ".action.refresh.app"));
											});
											item.setInstallType(appType);
											//--------------↑↑↑↑记录用户选择的应用分身类型↑↑↑↑--------------
										}
										launchAppByType(view);
									} else {
										((MainActivity) context).getMainFragment()
												.switchToIndependent();
									}
								});
								return;
							}
						}
						launchAppByType(view);
						return;
					}
					// Tapping a selected item, or tapping during an animation, clears the
					// selection and broadcasts a private click, then has the next draw sync the
					// launch animation.
					animator.active = false;
					item.setSelected(false);
					Intent intent = new Intent(context.getPackageName() + AppConfigManager.ACTION_SUFFIX);
					intent.putExtra("type", AppConfigManager.TYPE_PRIVATE_CLICK);
					intent.putExtra("user", item.getUid());
					intent.putExtra("pkg", item.getPackageName());
					context.sendBroadcast(intent);
					needsDragSync = true;
				}

				// Install types -1 and 0 go through LaunchChecker, and type 1 is reported and
				// prepared by appManager. Any other value does nothing.
				private void launchAppByType(View convertView) {
					Log.d(TAG, "getUseView: getAppInstallType="+item.getInstallType());
					switch (item.getInstallType()) {
						case -1:
						case 0:
							LaunchChecker.check(
									context, item, () -> launchApp(convertView));
							break;

						case 1:
							//--------------↓↓↓↓应用开始启动 BI事件上报点↓↓↓↓--------------
							PackageInfo pi = AppPackageUtil.getPackageInfo(context, item.getPackageName());
							BiReport.builder()
									.putKey("da_pkg",item.getPackageName())
									.putKey("da_uid",item.getUid())
									.putKey("da_launch_status","开始启动应用")
									.putKey("da_launch_position","主界面ICON")
									.putKey("da_app_type","独立分身")
									.putKey("da_install_status",(pi!=null)?1:0)
									.apply("da_launch_app");
							//--------------↑↑↑↑应用开始启动 BI事件上报点↑↑↑↑--------------
							appManager.prepareLaunch(context, item, () -> openOrHandle(item));
							break;

						default:
							break;
					}
				}

				// When InstallChecker says an install is needed the app is launched directly;
				// otherwise the click goes to ProducerHelper.
				private void openOrHandle(AppInfo info) {
					if (InstallChecker.getInstance().needsInstall(context, info)) {
						ASM.launchDirect(context, info, false);
					} else {
						ProducerHelper.INSTANCE.handleItemClick(context, info);
					}
				}

				// When the A/B subgroup is missing, not 1, or the order amount is not positive,
				// the pay state is checked first with code 3. Otherwise the direct-pay dialog is
				// shown with the launch as its callback.
				private void checkPayOrder(Runnable callback) {
					PayOrderManager payManager = PayOrderManager.INSTANCE;
					AbTestConfig.SubGroup payOrder = payManager.getSubGroup(context);
					Log.d(TAG, "checkPayOrderDirectDialog: subGroup=" + payOrder);
					if (payOrder == null || payOrder.getValue() != 1 || payManager.getOrderAmount() <= 0) {
						payManager.checkPayState(context, 3, () -> runAfterPayCheck(callback));
					} else {
						PayOrderDirectDialog dialog = PayOrderDirectDialog.Companion.newInstance(callback);
						dialog.show( ((FragmentActivity)context).getSupportFragmentManager(), "PayOrderDirectDialog");
					}
				}

				// Re-reads the same subgroup and amount after the pay check, since they may have
				// changed, and picks the entitlement request or the dialog.
				private void runAfterPayCheck(Runnable callback) {
					PayOrderManager payManager = PayOrderManager.INSTANCE;
					AbTestConfig.SubGroup payOrder = payManager.getSubGroup(context);
					if (payOrder == null || payOrder.getValue() != 1 || payManager.getOrderAmount() <= 0) {
						runWithEntitlement(callback);
					} else {
						PayOrderDirectDialog dialog = PayOrderDirectDialog.Companion.newInstance(callback);
						dialog.show( ((FragmentActivity)context).getSupportFragmentManager(), "PayOrderDirectDialog");
					}
				}

				private void runWithEntitlement(Runnable callback) {
					new ShortcutLauncher().request(context,
							new ShortcutCallback.Listener() {
								@Override
								public void onStart(String key) {

								}

								@Override
								public void onSuccess(String key) {
									// The launch runs only if PU.checkVip returns true after the
									// request succeeds; otherwise the tap ends silently.
									if (PU.checkVip(context, true)) {
										callback.run();
									}
								}

								@Override
								public void onFinish() {

								}
							});
				}

				//启动应用
				private void launchApp(View convertView) {
					// The click is recorded before the interceptor, so it is counted even when the
					// launch is held back.
					ClickRecorder.record(context.getApplicationContext
							(), item, false);

					LaunchInterceptor launcher = LaunchInterceptor.getInstance();
					boolean launch = launcher.check(context,
							item,
							new AppLaunchCallback(GridAdapter.this, item));
					// A false result means LaunchInterceptor holds the launch; the
					// AppLaunchCallback it was given is left to continue it.
					if (!launch) {
						return;
					}
					launchInstalled(convertView);
				}

				private void launchInstalled(View convertView) {
					LogUtil.d(TAG, "launchApp: context=" +
							context);
					if (context != null) {
						// The overlay is anchored to the tapped cell before launching, so its
						// animation starts from that icon.
						LaunchOverlay.getInstance().setAnchor(convertView);
						appManager.launch(context, item);
					}
				}
			});

			// A long click opens the drag popup for this cell; edit-mode dragging uses
			// dispatchTouchEvent instead.
			root.setOnLongClickListener(v -> onItemLongClick(
					isAddItem, appIconImage, position, item, v));
			// Selected cells hide the front image and use the pressed color; other cells show the
			// front image again, undoing what a reused cell may carry.
			if (((ViewHolder) convertView.getTag()).hidden) {
				((ViewHolder) convertView.getTag()).front.setVisibility(View.GONE);
				convertView.setBackgroundColor(context.getResources().getColor
						(R.color.app_main_press_multiple));
			} else {
				holder.front.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		/**
		 * Moves the item at tempPosition to startPosition. With [A,B,C,D], moving 0 to 2 adds A at
		 * 3 and then removes index 0, giving [B,C,A,D]. Moving 3 to 1 adds D at 1 and then removes
		 * index 4, giving [A,D,B,C]. Equal positions leave the list unchanged.
		 */
		public void moveItem(int startPosition, int tempPosition)
		{
			if (list!= null) {
				AppInfo m = list.get(tempPosition);
				if (tempPosition < startPosition) {
					list.add(startPosition+1, m);
					list.remove(tempPosition);
				} else {
					list.add(startPosition, m);
					list.remove(tempPosition+1);
				}
			}
		}

	}

	/**
	 * The loop does not stop at a match, so the last matching index wins; -1 means no match or an
	 * empty list.
	 */
	public int getAppIndexFromList(String pkg, int appUid) {
		int appIndex = -1;
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				AppInfo info = list.get(i);
				if (TextUtils.equals(info.getPackageName(), pkg) && appUid == info.getUid()) {
					appIndex = i;
				}
			}
		}
		Log.d(TAG, "getAppIndexFromList: appIndex=" + appIndex);
		return appIndex;
	}

	// 创建移动动画
	public Animation createMoveAnimation(float mX, float mY) {
		// Offsets are fractions of the view's own size, so (-1, 0) slides a cell one width left.
		// Fill-after holds the cell there until clearAnimation, and the slide takes 300 ms.
		TranslateAnimation moveAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
				mX, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, mY);
		moveAnimation.setFillAfter(true);
		moveAnimation.setDuration(300);
		return moveAnimation;
	}


	/**
	 * hidden mirrors AppInfo.isSelected at bind time and drives the pressed look in getView.
	 */
	public class ViewHolder {
		ImageView icon;
		TextView name;
		ImageView front;
		ImageView hintPoint;
		ImageView edit;
		ImageView menu;
		LinearLayout root;

		boolean hidden;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Grids that are not in edit mode get normal list touch handling.
		if (DragState.editUid != uid)
			return super.dispatchTouchEvent(ev);
		int action = ev.getAction();
		boolean handle = true;
		switch(action) {
			// DOWN is always consumed here and not passed to super, so in edit mode cells get no
			// normal press.
			case MotionEvent.ACTION_DOWN:
				if (mainScroller != null) {
					DragState.isTouching = true;
				}
				isLongPressPending = true;
				// 根据我们按下的点显示item镜像
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				downRawX = (int)ev.getRawX();
				rawY = downRawY = (int)ev.getRawY();
				// Positions come from grid-local coordinates, while the raw values are kept for
				// placing the overlay window.
				downPosition = pointToPosition(downX, downY);

				log("create bitmap " + isValidPosition(downPosition));
				// A press on empty space or outside the list range arms nothing, so later MOVE
				// events find dragItemView null.
				if (downPosition == INVALID_POSITION || !isValidPosition(downPosition)) {
					handle = true;
					break;
				}
				dragItemView = getChildAt(downPosition
						- getFirstVisiblePosition());
				if (dragItemView == null) {
					handle = true;
					break;
				}
				// Any pending long press from an earlier touch is removed before the new one is
				// scheduled.
				handler.removeCallbacks(longPressRunnable);
				handler.postDelayed(longPressRunnable, longPressDelay);
				dragWidth = dragItemView.getRight() - dragItemView.getLeft();
				dragHeight = dragItemView.getBottom() - dragItemView.getTop();

				dragOffsetY = (downY - dragItemView.getTop());
				dragOffsetX = downX - dragItemView.getLeft();
				if (mainScroller != null) {
					// Borders are only set when a MainScrollView was found, since auto-scroll has
					// nothing to scroll otherwise.
					downScrollBorder = screenHeight * 3 / 4;
					upScrollBorder = screenHeight / 4;
				}

				ViewGroup vg = (ViewGroup) dragItemView;
				View iconView = vg.findViewById(R.id.item_app_icon);
				if (iconView != null) {
					iconView.destroyDrawingCache();
					iconView.setDrawingCacheEnabled(true);
					iconView.buildDrawingCache();
					iconView.getDrawingCache();

					int[] location1 = new int[2];
					iconView.getLocationOnScreen(location1);

					int[] location2 = new int[2];
					dragItemView.getLocationOnScreen(location2);
					// 拖动镜像相对图标的偏移
					int d_y = location1[1] - location2[1];
					int d_x = location1[0] - location2[0];
					// The grip offset is shifted by the icon's position inside the cell plus 10%
					// of the icon size, so the floating image sits slightly offset from the
					// finger.
					dragOffsetY = (downY - dragItemView.getTop() - d_y + (int)(iconView.getHeight() * 0.1f));
					dragOffsetX = downX - dragItemView.getLeft() - d_x + (int)(iconView.getWidth()* 0.1f);

					// The bitmap is captured now, while the cell is still fully visible, because
					// longPressRunnable later makes it transparent.
					dragBitmap = ViewCapture.capture(dragItemView);

					iconView.setDrawingCacheEnabled(false);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (null == dragItemView) {
					handle = true;
					break;
				}
				int touchX = (int) ev.getX();
				int touchY = (int) ev.getY();
				boolean isPointInView = isPointInView(dragItemView, touchX, touchY);

				// Leaving the pressed cell before the delay ends cancels the long press, so a
				// quick swipe never starts a drag.
				if (!isPointInView && isLongPressPending) {
					handler.removeCallbacks(longPressRunnable);
					isLongPressPending = false;
				}
				handle = onTouchEvent(ev);
				break;
			case MotionEvent.ACTION_UP:
				if (mainScroller != null) {
					DragState.isTouching = false;
				}
				// Both runnables are removed before onTouchEvent, so no long press or scroll fires
				// after the finger lifts.
				isLongPressPending = false;
				handler.removeCallbacks(longPressRunnable);
				handler.removeCallbacks(autoScrollRunnable);
				handle = onTouchEvent(ev);
				break;
			// A cancel only clears flags and passes the event on; it does not call finishDrag.
			case MotionEvent.ACTION_CANCEL:
				if (mainScroller != null) {
					DragState.isTouching = false;
				}
				isLongPressPending = false;
				handler.removeCallbacks(longPressRunnable);
				handler.removeCallbacks(autoScrollRunnable);
				handle = super.dispatchTouchEvent(ev);
				break;
			default:
				handle = super.dispatchTouchEvent(ev);
				break;
		}
		return handle;
	}

	/**
	 * 执行跟随手指移动的view的动画
	 */
	private void updateDragImage() {
		// Moves the overlay with the same offset math as showDragImage, then tries to reorder and
		// requests an auto-scroll check.
		WindowManager.LayoutParams lp = dragLayoutParams;
		lp.x = moveRawX - dragOffsetX;
		lp.y = moveRawY - dragOffsetY - statusBarHeight;
		windowManager.updateViewLayout(dragImageView, lp);

		// Reordering is skipped while a move animation runs; later moves or scroll ticks retry it.
		if (!isAnimating) {
			reorderItems(moveX, moveY);
		}

		handler.post(autoScrollRunnable);
	}

	private void finishDrag() {
		// Shows the cell at the final target again. The original cell was only made transparent,
		// so it may still need its alpha restored when nothing moved.
		View view = getChildAt(targetPosition
				- getFirstVisiblePosition());
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.setAlpha(1.0f);
			isDragItemHidden = true;
		}

		removeDragImage();

		log("tempPosition " + targetPosition
				+ " mDragPosition "
				+ dragPosition + "  mFirstPosition "
				+ tempPosition
				+ " uid: " + uid);
		// The new order is saved only when the app really moved to a valid slot. InitialData gets
		// the start and end positions and this grid's uid.
		if (targetPosition != tempPosition
				&& targetPosition != INVALID_POSITION
				&& isValidPosition(targetPosition)) {
			InitialData.getInstance(context).moveApp(
					tempPosition,
					targetPosition,
					uid);
		}

		// Clearing the cell makes later MOVE and UP events return early until the next press.
		dragItemView = null;
	}

	/**
	 * Bounds are inclusive and use the child's left and top in the grid's own coordinates,
	 * matching ev.getX and ev.getY.
	 */
	private boolean isPointInView(View child, int x, int y) {
		int viewX = child.getLeft();
		int viewY = child.getTop();
		return  x >= viewX && x <= viewX + child.getWidth()
				&& y >= viewY && y <= viewY
				+ child.getHeight();
	}

	/**
	 * Valid means 0 to list.size() - 1 with both list and adapter present; a 5-item list accepts 0
	 * to 4.
	 */
	private boolean isValidPosition(int position) {
		if (list == null || adapter == null) {
			return false;
		}
		int check = 0;
		check = position >= 0 ? check + 1 : check;
		check = position <= (list.size() - 1) ? check + 1 : check;
		if (check == 2) {

			log("check  " + check);
			return true;
		}
		return false;
	}

	private void log(String message) {
		if(debugLog) {
			Log.d(LOG_TAG, " MSG:  " + message);
		}
	}

	//creates and shows the image of the selected item for dragging
	private void showDragImage(Bitmap bitmap, int x, int y) {

		log("bitmap " + bitmap);
		// The overlay is its own window at the top-left, so x and y are screen pixels less the
		// grip offset; y also drops the status bar height.
		WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
		dragLayoutParams = mWindowParams;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowParams.x = x - dragOffsetX;
		mWindowParams.y = y - dragOffsetY - statusBarHeight;
		mWindowParams.width = dragWidth ;
		mWindowParams.height = dragHeight;
		// Not focusable and not touchable, so touches keep reaching this grid during the drag.
		mWindowParams.flags =WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		dragImageView = new ImageView(getContext());

		dragImageView.setImageBitmap(bitmap);
		dragImageView.setBackgroundResource(
				R.color.app_main_press_multiple);
		WindowManager.LayoutParams l = new WindowManager.LayoutParams();
		l.gravity = Gravity.CENTER;
		dragImageView.setLayoutParams(l);
		windowManager.addView(dragImageView, dragLayoutParams);
	}

	/**
	 * Runs on the main handler after longPressDelay. It starts drag mode, sets all three positions
	 * to the pressed cell and vibrates for 50 ms.
	 */
	private final Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			isDragMode = true;
			isDragItemHidden = false;
			dragPosition = downPosition;
			tempPosition = dragPosition;
			targetPosition = dragPosition;
			vibrator.vibrate(50);

			if (dragItemView != null && dragBitmap != null) {
				dragItemView.setVisibility(View.VISIBLE);
				// The cell stays VISIBLE but fully transparent, so it keeps its slot and can still
				// run move animations.
				dragItemView.setAlpha(0f);
				showDragImage(dragBitmap, downRawX, downRawY);
			}
		}
	};
	/**
	 * Created on first access, so callers never get null.
	 */
	public List<AppInfo> getList() {
		if (list == null) {
			list = new ArrayList<AppInfo>();
		}
		return list;
	}

	public GridAdapter getCurstomAdapter() {
		return adapter;
	}

	/**
	 * The null check lets it be called more than once without removing the window twice.
	 */
	private void removeDragImage() {
		log("removeDragImage  mDragImageView : " + dragImageView);
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}
	/**
	 * Scrolls by 50 px every 50 ms while the finger is past a border and moving that way, then
	 * retries the reorder, because the cells under the finger change as the page scrolls.
	 */
	private final Runnable autoScrollRunnable = new Runnable() {
		@Override
		public void run() {
			log("moveRawY " + moveRawY + "  mUpScrollBorder " +
					upScrollBorder + "  mDownScrollBorder " +
					downScrollBorder + "  orientation  " +
					scrollDirection);
			int speed;
			// 根据当前的滚动控制上下滚动速度和滚动方向
			if ( moveRawY < upScrollBorder && scrollDirection == -1) {
				handler.removeCallbacks(autoScrollRunnable);
				handler.postDelayed(autoScrollRunnable, 50);
				speed = -50;
			} else  if (moveRawY > downScrollBorder && scrollDirection == 1)  {
				handler.removeCallbacks(autoScrollRunnable);
				handler.postDelayed(autoScrollRunnable, 50);
				speed = 50;
			} else {
				handler.removeCallbacks(autoScrollRunnable);
				speed = 0;
			}

			// Without a MainScrollView nothing scrolls and no reorder is attempted here.
			if ( null != mainScroller) {
				mainScroller.scrollBy(moveRawX, speed);
				if (!isAnimating) {
					reorderItems(moveX, moveY);
				}
			}
		}
	};

	/**
	 * Finds the cell under the finger and, if it differs from dragPosition, slides every cell
	 * between them one slot toward the drag origin. The list change waits until the target cell's
	 * animation ends.
	 */
	private void reorderItems(int moveX, int moveY) {
		int tempID = pointToPosition(
				moveX,
				moveY);
		if (tempID != dragPosition && tempID != INVALID_POSITION
				&& isValidPosition(tempID)) {
			final int dragPosition = this.dragPosition;

			targetPosition = tempID;

			final View toIcon = getChildAt(tempID - getFirstVisiblePosition());
			final View dragIcon = getChildAt(dragPosition - getFirstVisiblePosition());

			// Positive means the target lies after the origin, so the cells in between shift back;
			// negative means they shift forward.
			final int effectCount = targetPosition - dragPosition;
			log("effectCount:" + effectCount);
			if (effectCount == 0) {
				return;
			}

			// Both ratios are 1 for any non-zero cell size, so offsets are counted in whole cells.
			float rw = (float) this.dragWidth / this.dragWidth;
			float rh = (float) this.dragHeight / this.dragHeight;

			float rY = 0;
			float rX = 1;
			// With 4 columns, dragging from 1 to 3 slides cells 2 and 3 one width left. Dragging
			// from 3 to 4 moves cell 4, the start of the next row, by (3, -1) to the end of the
			// row above.
			for (int i = 1; i <= Math.abs(effectCount); i++) {
				float dX;
				float dY;
				int offset;
				if (effectCount > 0) {
					if ((dragPosition + i) / columnCount == dragPosition / columnCount) {
						dX = -rw;
						dY = 0;
						if (rY == 0) {
							rX = rw;
							rY = 0;
						}
					} else if ((dragPosition + i) % columnCount == 0) {
						dX = rw * (columnCount - 1);
						dY = -rh;
						rX = 0;
						rY = rh;
					} else {
						dX = -rw;
						dY = 0;
						if (rY == 0) {
							rX = rw;
							rY = 0;
						}
					}
					offset = i;
					// For a two-cell move, the return slide for the origin cell is changed to one
					// row down and one column left.
					if (i == 2 && effectCount == i) {
						rY = rh;
						rX = -1;
					}
				} else {
					offset = -i;
					if (dragPosition / columnCount ==  (dragPosition-i) / columnCount) {
						dX = rw;
						dY = 0;
						if (rY == 0) {
							rX = -rw;
							rY = 0;
						}
					} else if ((dragPosition-i+1) % columnCount == 0) {
						dX = -(columnCount - 1) * rw;
						dY = rh;
						rX = 0;
						rY = -rh;
					} else {
						dX = rw;
						dY = 0;
						if (rY == 0) {
							rX = -rw;
							rY = 0;
						}
					}
					if (offset == -2 && effectCount == offset) {
						rY = -rh;
						rX = 1;
					}
				}

				// Assumes each affected position has a visible child; the first visible position
				// turns adapter positions into child indices.
				int position = dragPosition + offset;
				final ViewGroup v = (ViewGroup) getChildAt(position - getFirstVisiblePosition());
				final ViewGroup v2 = (ViewGroup) getChildAt(dragPosition
						- getFirstVisiblePosition());
				Animation moveAnimation = createMoveAnimation(dX, dY);
				v.startAnimation(moveAnimation);
				// Only the target cell's animation is tagged. Its end, matched by toString, is the
				// single point where the move is committed.
				if (position == targetPosition) {
					this.animationTag = v.getAnimation().toString();
					returnAnimation =
							createMoveAnimation(rX, rY);
				}

				moveAnimation
						.setAnimationListener(new Animation.AnimationListener() {
							//animation listener for return effect to item
							@Override
							public void onAnimationEnd(Animation animation) {
								v.clearAnimation();
								// When the tagged animation ends, the adapter list is reordered,
								// dragPosition moves to the target, animations are cleared and the
								// grid is rebound.
								if (animation.toString().equalsIgnoreCase(
										animationTag)) {
									v2.clearAnimation();
									log("tempPosition  " +
											targetPosition +
											"  mDragPosition  " +
											dragPosition);
									// Arguments are the destination first and then the source, as
									// moveItem expects.
									adapter.moveItem(
											targetPosition,
											dragPosition);
									CustomGridView.this.dragPosition
											= targetPosition;

									isAnimating = false;
									dragIcon.setVisibility(View.VISIBLE);
									dragIcon.setAlpha(1f);
									// The new target cell is hidden again, because the dragged app
									// now sits there under the overlay, unless finishDrag has
									// already run.
									if (!isDragItemHidden) {
										toIcon.setAlpha(0f);
									}

									for (int i = 0; i < getChildCount(); i++) {
										View c = getChildAt(i);
										if (c != null) {
											c.clearAnimation();
										}
									}

									// Rebinding redraws cells at their real positions, so the
									// cleared fill-after offsets do not leave gaps.
									adapter.notifyDataSetChanged();
								}
							}

							@Override
							public void onAnimationRepeat(
									Animation animation) {}

							@Override
							public void onAnimationStart(
									Animation animation) {
								// The return slide on the origin cell starts together with the
								// target cell's slide and reuses this listener.
								isAnimating = true;
								if (animation.toString()
										.equalsIgnoreCase(animationTag)) {
									if (returnAnimation != null) {
										returnAnimation.setAnimationListener(this);
										v2.startAnimation(returnAnimation);
									}
								}
							}
						});
			}
		}
	}

	/**
	 * Pixel size comes from dp times densityDpi/160; 360 dp at 480 dpi gives 1080 px. Setting the
	 * adapter again rebuilds the cells, so they are sized with the new width.
	 */
	private void onScreenConfigChanged(Configuration newConfig) {

			try {
				statusBarHeight = ScreenUtil.getStatusBarHeight(context);
				float density = newConfig.densityDpi / 160F;
				screenHeight = (int) (newConfig.screenHeightDp * density);
				screenWidth =  (int) (newConfig.screenWidthDp * density);
			} catch (Exception e) {
				log("e" + e);
			}
		if (adapter != null)
		setAdapter(adapter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onScreenConfigChanged(newConfig);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The pending launch-animation sync runs after children are drawn, so child views already
		// exist.
		super.dispatchDraw(canvas);
		if (needsDragSync) {
			scrollParentIfNeeded();
			syncDragItemView();
		}

		if(getChildCount()<=0)
			return;
		View view = getChildAt(0);
		if(view==null)
			return;
		// Columns are the grid width divided by the first child's width; 1080 / 270 gives 4.
		columnCount =  getWidth()/view.getWidth();
		Log.d("column","customgridView:"+columnCount);
	}

	/**
	 * Only scrolls when the grandparent is an enabled ScrollContainer and a MainScrollView was
	 * found. The parent is laid out again before the scroll offset is worked out.
	 */
	private void scrollParentIfNeeded() {
		View parent = (View) getParent();
		View view;
		if (parent == null) {
			view = parent;
		} else {
			view = (View) parent.getParent();
		}

		if (view instanceof ScrollContainer && ((ScrollContainer) view).isScrollEnabled()) {
			if ( null != mainScroller ) {
				int lastScrollY = mainScroller.getScrollY();
				parent.requestLayout();
				mainScroller.scrollBy(0, parent.getBottom() - lastScrollY - parent.getWidth() / 2 + view.getTop() / 2);
			}
		}
	}

	/**
	 * Clears the flag first, so the animation runs once per request even if the last child is
	 * missing.
	 */
	private void syncDragItemView() {
		if (!needsDragSync) {
			return;
		}
		needsDragSync = false;
		LaunchAnimator animator = LaunchAnimator.getInstance();
		// Uses the child at index getCount() - 1 and returns if there is none.
		View lastChild = getChildAt(getCount() - 1);
		if (lastChild == null) {
			return;
		}
		ViewHolder holder2 = (ViewHolder) lastChild.getTag();
		ImageView icon = holder2.icon;
		ImageView redPoint = holder2.hintPoint;
		ImageView clip = holder2.front;

		if (null != icon && null != redPoint && null != clip) {
			animator.start(context, holder2.root, redPoint, clip);
			animator.finish(context);
		}
	}


	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 不限制高度，让所有item都显示出来
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(
				0x1fffffff,
				MeasureSpec.AT_MOST);

		// 0x1fffffff fits within MeasureSpec's size bits, and AT_MOST lets GridView grow to its
		// full content height. The main scroller is then looked up once the view is attached.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		findMainScroller();
	}

	/**
	 * The lookup casts the context to Activity and is retried on each measure until the view is
	 * found.
	 */
	private void findMainScroller() {
		if ( null == mainScroller ) {
			mainScroller = (MainScrollView) ((Activity)context).findViewById(R.id
					.main_scroller);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Until longPressRunnable has shown the overlay, touches behave as in a plain GridView.
		if (!isDragMode || dragImageView == null) {
			return super.onTouchEvent(event);
		}

		switch (event.getAction()) {

			case MotionEvent.ACTION_MOVE:
				if (null == dragItemView) {
					return true;
				}

				// If edit mode ends mid-drag, the drag is finished at the current target right
				// away.
				if (DragState.editUid == -1) {
					handler.removeCallbacks(longPressRunnable);
					handler.removeCallbacks(autoScrollRunnable);
					finishDrag();
					return true;
				}

				moveX = (int) event.getX();
				moveY = (int) event.getY();
				moveRawX = (int) event.getRawX();
				moveRawY = (int) event.getRawY();
				int absX =  Math.abs(moveX - downX);
				int absY = Math.abs(moveY - downY);

				// Moves of 2 px or less from the press point are ignored, which filters out
				// jitter.
				if (absX > 2 ||
						absY > 2) {
					if ((moveRawY -  rawY) > 0) {
						scrollDirection = 1;
					} else {
						scrollDirection = -1;
					}
					updateDragImage();

				}

				break;

			case MotionEvent.ACTION_UP:
				log("ACTION_UP........" + dragItemView);

				if (dragItemView == null) {
					return true;
				}

				// UP commits the drag and leaves drag mode; the next press must wait for a new
				// long press.
				finishDrag();
				isDragMode = false;

				break;
		}
		return true;
	}

	public int getUid() {
		return uid;
	}

	/**
	 * Null or empty lists are ignored; the first accepted list creates the adapter.
	 */
	public void setList(List<AppInfo> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		this.list = list;
		ensureAdapter();
	}

	/**
	 * Creates and attaches the adapter only once; later lists reuse it.
	 */
	private void ensureAdapter() {
		if (adapter == null) {
			setAdapter(adapter = new GridAdapter());
		}
	}

	/**
	 * A null listener is ignored, so once set it cannot be cleared through this method.
	 */
	public void setListener(OperationListener listener) {
		if (listener != null) {
			this.listener = listener;
		}
	}

	public void setSpliteLineColor(int color) {
		splitLineColor = color;
	}


	/**
	 * Call only after setList has supplied a non-empty list, since adapter is created there.
	 */
	public void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}


	public void setDataChangeListener(OnDataChangedListener listener) {
		dataChangeListener = listener;
	}

}
