/*
 * Shows how device memory splits between listed apps, other usage and free memory, and lists
 * running apps per user so they can be stopped one at a time or all at once. onResume shows the
 * progress layout and calls loadTasks, or polls through message 3 until the service is ready.
 * loadTasks gathers apps on a worker thread, updates taskList on the main thread and posts message
 * 2, which redraws the memory bars and binds TaskAdapter. A row button collapses its row and stops
 * that app, while the clean button runs TaskCleaner on a worker thread and calls
 * killSelectedTasks, which stops or defers each non-white-listed task. The shared cleaning flag
 * blocks a second clean until message 2 or an early return clears it.
 */
package com.mibelor.multiaid.feedback;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.AppConfigManager;
import com.mibelor.multiaid.CleanManager;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.wra.PMW;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ViewFinder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import theme.BackgroundUtil;

public class TaskManagerActivity extends BaseActivity{
    private static final String TAG = "TaskManagerActivity" ;
    private Context context;
    /**
     * Slide transitions for opening the white-list screen; they are assigned at the end of
     * initViews and read only when that button is clicked.
     */
    private int slideLeftIn,  slideLeftOut;
    private List<TaskInfo> taskList;
    /**
     * Only index 0 is given an adapter and animated in this class; indexes 1 and 2 and lineViews
     * are looked up by resource name in initViews.
     */
    private ListView[] listViews = new ListView[3];
    private View[] lineViews = new View[3];
    private TaskAdapter adapter;
    private RelativeLayout progressLayout, contentLayout;
    private Button cleanButton,  whiteListButton;
    private TaskCleaner taskCleaner;
    /**
     * Percentages of totalMemory for listed apps, other usage and the remainder, set in
     * refreshMemoryViews and used by handler messages as stop targets.
     */
    private float myPercent, osPercent, lastPercent;
    private int resId = 0;
    private ImageButton backButton;
    private MemoryLayout osTaskLayout, myTaskLayout, lastTaskLayout;
    private ProgressBar myProgress, osProgress, lastProgress;
    private MemoryProgressView memoryProgress;
    private TextView totalText, myMemoryText, osMemoryText, lastMemoryText;
    /**
     * Values in MB: myMemory is the summed pss of listed tasks (plus this app's own memory when
     * none are listed), osMemory is the rest of used memory, and totalMemory comes from
     * /proc/meminfo.
     */
    private float myMemory, osMemory, totalMemory;
    private PackageManager packageManager;
    private String packageName;
    /**
     * True while a single removal or a full clean runs; it is cleared by message 2 or by the early
     * return in killSelectedTasks.
     */
    private boolean cleaning = false;
    private PMW runningHelper;
    /**
     * This process's memory in MB as a string from readAppMemory, set by loadTasks and shown in
     * the header row when taskList is empty.
     */
    private String appMemory;
    /**
     * Holder of the row most recently bound by getView; each bind overwrites it.
     */
    public ViewHolder holder;

    // Sums the memory of entries with the same package and user into the first one, then drops the others
    private void mergeDuplicates(List<TaskInfo> taskList) {
        // Compares each entry with every later one. With the same package and user at indexes 0, 1
        // and 2 holding 10, 20 and 30, entry 0 ends at 60 and entries 1 and 2 are queued; entry 1
        // also absorbs 2, but it is removed anyway.
        List<TaskInfo> toRemove = new ArrayList<TaskInfo>();
        try {
            for (int i = 0; i < taskList.size(); i++) {
                String pkg = taskList.get(i).getPackageName();
                int user = taskList.get(i).getUserId();
                for (int j = i + 1; j < taskList.size(); j++) {
                    if (pkg.equals(taskList.get(j).getPackageName())
                            && user == taskList.get(j).getUserId()) {
                        taskList.get(i).setMemory(
                                taskList.get(i).getMemory() + taskList.get(j).getMemory());
                        toRemove.add(taskList.get(j));
                    }
                }
            }
        } catch(Exception e) {}
        taskList.removeAll(toRemove);
    }

    /**
     * Shrinks the view linearly from its measured height to 0 over 300 ms and sets GONE on the
     * last frame; for example, 120 px at interpolatedTime 0.25 gives 90 px. The changed height
     * stays in the view's layout params, which is why removed rows are marked cleaned.
     */
    private void animateCollapse(final View view,
            Animation.AnimationListener listener) {
        final int originalHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                    Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.height = originalHeight
                            - (int) (originalHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        animation.setDuration(300);
        view.startAnimation(animation);
    }
    
    /**
     * Maps each task to the row view getView last bound for it; killSelectedTasks reads it to find
     * rows to slide out and clears it once the slide ends.
     */
    private HashMap<TaskInfo, View> itemViews = new HashMap<TaskInfo, View>();
    /**
     * Collects every task that is not white-listed for its package and user. If none of them sits
     * in a visible row, they are stopped at once and the list reloads; otherwise their bound rows
     * slide off to the right one after another and the tasks are stopped as the slide starts.
     */
    private void killSelectedTasks() {
        listViews[0].setEnabled(false); 
        int first = listViews[0].getFirstVisiblePosition();
        int last = listViews[0].getLastVisiblePosition();    
        Log.d(TAG, "first" + first + "last" + last); 
        List<TaskInfo> toKillTasks = new ArrayList<TaskInfo>();
        boolean hasVisibleToKillTasks = false;
        for (int i = 0; i < taskList.size(); i++) {
            if(!taskCleaner.isWhiteListed(taskList.get(i).getPackageName(), taskList.get(i).getUserId())) {
                toKillTasks.add(taskList.get(i));
                // Adapter positions are index + 1 because row 0 is the header, so index 0 counts
                // as visible when first <= 1 <= last.
                if(i + 1 >= first && i + 1 <= last) {
                    hasVisibleToKillTasks = true;
                }
            }
        }
        // Nothing to stop: the flag is cleared here because no reload will post message 2.
        if(toKillTasks.size() == 0) {
            cleaning = false;
            listViews[0].setEnabled(true);
            return;
        }
        if(!hasVisibleToKillTasks) {
            StringBuilder cleanRecord = new StringBuilder();
            boolean isFirt = true;
            for(TaskInfo task : toKillTasks) {
                // Deferred tasks are not killed now but are gathered as pkg_user pairs joined by
                // ';', such as a_0;b_2, and saved as one clean record; each task is passed to
                // removeTask either way.
                if(!AppConfigManager.getInstance().shouldDeferKill(context, task.getPackageName(), task.getUserId())) {
                    killTask(task.getPackageName(), task.getUserId());
                } else {
                    if(isFirt) {
                        isFirt = false;
                    } else {
                        cleanRecord.append(";");
                    }
                    cleanRecord.append(task.getPackageName()).append("_").append(task.getUserId());
                }
                CleanManager.getInstance().removeTask(task.getPackageName(), task.getUserId());
            }
            if(cleanRecord.length() > 0) {
                CleanManager.getInstance().saveCleanRecord(context, cleanRecord.toString(), 1);
            }
            listViews[0].setEnabled(true);
            loadTasks();
            return;
        } 
        
        listViews[0].setEnabled(false); 
        Log.d(TAG, "first" + first + "last" + last);
        List<Animator> oas = new ArrayList<Animator>();
        AnimatorSet set = new AnimatorSet();
        // Sliding translationX from 0 to the list width moves each row fully off the right edge.
        int width = listViews[0].getWidth();
        for(int i = 0; i < toKillTasks.size();i++) {
           TaskInfo task = toKillTasks.get(i);
           View view = itemViews.get(task);
           // A task whose row was never bound gets no animator, but it is still stopped in
           // onAnimationStart.
           if(view != null) {
               ViewHolder holder = (ViewHolder)view.getTag();
               // Marked so getView inflates a new row instead of reusing this shifted one.
               holder.cleaned = true;
               ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationX",0, width);
               oas.add(oa);
           }
        }
        set.playSequentially(oas);
        // AnimatorSet.setDuration applies to each child, so with 3 tasks that all have rows each
        // slide lasts 300 ms and the sequence lasts 900 ms.
        set.setDuration(toKillTasks.size() * 100);
        set.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
                // Stopping starts on the first frame, so kills run while rows slide; it is skipped
                // if taskList was emptied in the meantime.
                if(taskList.size() != 0) {
                    StringBuilder cleanRecord = new StringBuilder();
                    boolean isFirt = true;
                    for(TaskInfo task : toKillTasks) {
                        if(!AppConfigManager.getInstance().shouldDeferKill(context, task.getPackageName(), task.getUserId())) {
                            killTask(task.getPackageName(), task.getUserId());
                        } else {
                            if(isFirt) {
                                isFirt = false;
                            } else {
                                cleanRecord.append(";");
                            }
                            cleanRecord.append(task.getPackageName()).append("_").append(task.getUserId());
                        }
                        CleanManager.getInstance().removeTask(task.getPackageName(), task.getUserId());
                    }
                    if(cleanRecord.length() > 0) {
                        CleanManager.getInstance().saveCleanRecord(context, cleanRecord.toString(), 1);
                    }
                }
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
             
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {    
               // Emptying the list and the view map first makes the reload in loadTasks append
               // every entry afresh.
               taskList.clear();
               itemViews.clear();
               loadTasks();
               listViews[0].setEnabled(true); 
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
               
            }
        });
        set.start();
    }

    /**
     * Collapses one row, then stops its task, drops it from taskList and itemViews, and reloads.
     * stopTask must run before taskList.remove because it reads the entry at position.
     */
    private void animateRemove(final View view,
            final int position) {
        animateCollapse(view, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                stopTask(position);
                itemViews.remove(taskList.get(position));
                taskList.remove(position);
                ViewHolder h = (ViewHolder) view.getTag();
                // Keeps the collapsed row, whose height is now zero, from being recycled by
                // getView.
                h.cleaned = true;
                loadTasks();
            }
        });
    }

    /**
     * Caches a row's child views; cleaned marks a row that was collapsed or slid out, which
     * getView then refuses to reuse.
     */
    public class ViewHolder {
        public RelativeLayout itemLayout;
        public ImageView iconView;
        public Button actionButton;
        public TextView nameText;
        public TextView memoryText;
        public View separatorLine;
        public boolean cleaned = false;
    }

    /**
     * Row 0 is a header that is shown only when taskList is empty and lists this app with
     * appMemory; rows 1 to n show taskList[position - 1]. getCount adds 1 for the header, so a
     * null or empty list still gives one row.
     */
    public class TaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int count = 0;
            if(taskList != null) {
               count = taskList.size(); 
            }
            return count + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated for the header, when no row can be reused, or when the
            // recycled row was marked cleaned; otherwise its holder is reused.
            if (convertView == null || position == 0 || ((ViewHolder)convertView.getTag()).cleaned) {
                resId = com.mibelor.multiaid.R.layout.task_list_item;
                convertView = LayoutInflater.from(TaskManagerActivity.this).inflate(resId, null);
                holder = new ViewHolder();
                resId = com.mibelor.multiaid.R.id.game_item_ll;
                holder.itemLayout = (RelativeLayout) convertView.findViewById(resId);

                resId = com.mibelor.multiaid.R.id.task_game_iv;
                holder.iconView = (ImageView) convertView.findViewById(resId);

                holder.separatorLine = ViewFinder.findViewById(com.mibelor.multiaid.R.id.top_separate_line, convertView);

                resId = com.mibelor.multiaid.R.id.task_game_btn;
                holder.actionButton = (Button) convertView.findViewById(resId);
                BackgroundUtil.setBgDrawable(holder.actionButton, ResUtil.getDrawable(context, com.mibelor.multiaid.R.drawable.button_task_off), "task_game_btn");
                BackgroundUtil.setTextColor(holder.actionButton, ResUtil.getColor(context, com.mibelor.multiaid.R.color.home_full_bg_mjb), "task_game_btn");

                resId = com.mibelor.multiaid.R.id.task_game_tv;
                holder.nameText = (TextView) convertView.findViewById(resId);

                resId = com.mibelor.multiaid.R.id.task_memory_tv;
                holder.memoryText = (TextView) convertView.findViewById(resId);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder.separatorLine != null) {
                // The top separator is hidden for the header and the first task row, so the first
                // visible row never has a line above it.
                holder.separatorLine.setVisibility(position <= 1 ? View.GONE : View.VISIBLE);
            }

            if (position == 0) {
                if(taskList.size() == 0) {
                    holder.itemLayout.setVisibility(View.VISIBLE);
                    holder.iconView.setImageDrawable(getAppIcon());
                    holder.nameText.setText(getAppName());
                    holder.memoryText.setText(appMemory + " M");
                    holder.actionButton.setVisibility(View.GONE);
                } else {
                    holder.itemLayout.setVisibility(View.GONE);
                }
                
            } else if (position - 1 < taskList.size()){
                holder.itemLayout.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(taskList.get(position - 1)
                        .getIcon());
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.memoryText.setText(decimalFormat.format(taskList.get(position - 1).getMemory()) + " M");

                int user = taskList.get(position - 1).getUserId();
                // User 0 shows the plain name; user n > 0 appends n + 1, so user 1 shows "Name 2".
                holder.nameText.setText(taskList.get(position - 1).getAppName()
                        + (user > 0 ? (" " + (user + 1)) : ""));
                final View itemView = convertView;
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only one removal or clean may run at a time; another tap while cleaning
                        // shows a loading toast.
                        if(!cleaning){
                            cleaning = true;
                            animateRemove(itemView, position - 1);
                        }else {
                            ToastUtil2.show(context, com.mibelor.multiaid.R.string.loading3, ToastUtil2.DEFAULT_DURATION);
                        }
                    }
                });
            }
            
            // Records which row shows this task so killSelectedTasks can animate it; the header is
            // never recorded.
            if (taskList != null && taskList.size() != 0 && position != 0) {
                TaskInfo task = taskList.get(position - 1);
                itemViews.put(task, convertView);
            }
            
            return convertView;
        }
    }

    /**
     * Created on the activity's main thread, so every case runs there, after any runOnUiThread
     * work posted before it. Cases 1 and 0 animate the overall bar, 2 shows loaded data, 3 polls
     * the service, 4 shows a toast, and 6 to 8 animate the three bars.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            final int progress = memoryProgress.getProgress();
            switch (msg.what) {
                // Steps the bar by 1 every 10 ms up to myPercent, then hands off to case 0, which
                // continues to myPercent + osPercent. With my 12.5 and os 40, case 1 stops at 13
                // and case 0 at 53, one step past each float target.
                case 1:
                    memoryProgress.setProgress(progress + 1);
                    if (progress + 1 <= myPercent) {
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 10);
                    } else {
                        handler.sendEmptyMessageDelayed(0, 0);
                    }
                    break;

                case 0:
                    memoryProgress.setProgress(progress + 1);
                    if (progress + 1 <= (osPercent + myPercent)) {
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 10);
                    }
                    break;

                // Runs after loadTasks has filled taskList: it redraws memory, binds the adapter
                // once or refreshes it, hides the progress layout, re-enables cleaning and clears
                // the flag.
                case 2:
                    handler.removeMessages(2);
                    refreshMemoryViews();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new TaskAdapter();
                        listViews[0].setAdapter(adapter); 
                    }
                    progressLayout.setVisibility(View.GONE);
                    cleanButton.setClickable(true);
                    contentLayout.setVisibility(View.VISIBLE);
                    cleaning = false;
                    break;

                // Retries loadTasks every 500 ms until the service is ready.
                case 3:
                    handler.removeMessages(3);
                    if (GameUtil.isServiceReady()) {
                        loadTasks();
                    } else {
                        handler.sendEmptyMessageDelayed(3, 500);
                    }
                    break;

                // arg1 carries a string resource id; a value of 0 or less shows nothing.
                case 4:
                    int resId = msg.arg1;
                    if(resId > 0) {
                        ToastUtil2.show(context, resId, ToastUtil2.DEFAULT_DURATION);
                    }
                    break;
                // Cases 6 to 8 each step one bar by 1 every 10 ms and move its label to the bar's
                // end, x = progress * width / 100, so at width 600 and progress 25 the label sits
                // 150 px in. Each stops at the first step not below its float target, so 12.5
                // stops at 13.
                case 6:
                    final int progress1 =  myProgress.getProgress();
                    myProgress.setProgress(progress1 + 1);
                    int width = myProgress.getMeasuredWidth();
                    int x = (progress1 + 1) * width / 100;
                    myMemoryText.setTranslationX(x);
                    
                    if (progress1 + 1 < myPercent) {
                        handler.removeMessages(6);
                        handler.sendEmptyMessageDelayed(6, 10);
                    } 
                    break;
                case 7:
                    final int progress2 =  osProgress.getProgress();
                    osProgress.setProgress(progress2 + 1);
                    int width2 = osProgress.getMeasuredWidth();
                    int x2 = (progress2 + 1) * width2 / 100;
                    osMemoryText.setTranslationX(x2);
                    
                    if (progress2 + 1 < osPercent) {
                        handler.removeMessages(7);
                        handler.sendEmptyMessageDelayed(7, 10);
                    }
                    break;
                case 8:
                    final int progress3 =  lastProgress.getProgress();
                    lastProgress.setProgress(progress3 + 1);
                    int width3 = lastProgress.getMeasuredWidth();
                    int x3 = (progress3 + 1) * width3 / 100;
                    lastMemoryText.setTranslationX(x3);
                    
                    if (progress3 + 1 < lastPercent) {
                        handler.removeMessages(8);
                        handler.sendEmptyMessageDelayed(8, 10);
                    }
                    break;
            }
        }
    };

    /**
     * Reads only the first line of /proc/meminfo and keeps its digits, so "MemTotal: 3867648 kB"
     * gives 3867648, a value in kB. Returns 0 if the file cannot be opened or read.
     */
    public long readTotalMemory() {
        long totalMemory = 0;
        FileReader localFileReader;
        try {
            localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 2048);
            String totalMemeryInfo = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            int start = totalMemeryInfo.indexOf("MemTotal:");
            totalMemory = Long.parseLong(totalMemeryInfo.substring(start).replaceAll("\\D+", ""));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return totalMemory;
    }

    /**
     * availMem is in bytes, so dividing by 1024 matches the kB from readTotalMemory; for example,
     * 4,000,000 kB total and 1,024,000,000 bytes available give 3,000,000 kB used.
     */
    public long getUsedMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return (long) (readTotalMemory() - memoryInfo.availMem / 1024f);
    }

    /**
     * Returns null when the package cannot be resolved; the result is used as the header row's
     * icon.
     */
    public Drawable getAppIcon() {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return GameUtil.loadAppIcon(info, packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getAppName() {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return GameUtil.loadAppLabel(info, packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts a new worker thread on each call. It gathers running apps for every user, merges
     * duplicates per user, copies the result into the existing taskList on the main thread,
     * computes memory totals and posts message 2.
     */
    private void loadTasks() {
        runningHelper  = PMW.getInstance();
        if (taskList == null) {
            taskList = new ArrayList<TaskInfo>();
        }
        new Thread() {
            public void run() {
                try {
                    Long memories = 0L;
                    // User ids run from 0 to max inclusive.
                    int max = CleanManager.getMaxUserId(context);
                    List<TaskInfo> all = new ArrayList<TaskInfo>();
                    Map<?, ?> memMap = CleanManager.getInstance().getMemoryMap();
                    for (int u = 0; u <= max; u++) {
                        List<TaskInfo> tempTaskList = new ArrayList<TaskInfo>();
                        // Each entry holds "pkg" and "pss" strings; pss is summed raw into
                        // memories and divided by 1024 for the task's MB value, so "51200" gives
                        // 50.
                        SparseArray<HashMap<String, String>> runningAppMemoryInfos2  =  runningHelper.getRunningAppMemoryInfos(u);
                        Log.d(TAG, "runningAppMemoryInfos2.size():" + runningAppMemoryInfos2.size() + ", u = " + u + ", memMap = " + memMap.size());

                        for (int i = 0; i < runningAppMemoryInfos2.size(); i++) {
                            HashMap<String, String> item = runningAppMemoryInfos2.get(runningAppMemoryInfos2.keyAt(i));
                            String pkgName = item.get("pkg").toString();
                            String pss = item.get("pss").toString();

                            String name = null;
                            Drawable drawable = null;
                            // A cached lookup comes first, and a query is used only when it finds
                            // nothing.
                            AppInfo mInfo = InitialData.getInstance(context).findApp(-1, u, pkgName);
                            if(mInfo == null) {
                                mInfo = InitialData.getInstance(context).queryAppInfo(-1, u, pkgName, true);
                            }
                            if(mInfo != null) {
                                name = mInfo.getName();
                                drawable = new BitmapDrawable(context.getResources(), AdBlockChecker.getIconBitmap(mInfo, context));
                            }
                            
                            // Only apps whose name and icon both resolve are listed and counted in
                            // memories.
                            if (drawable != null && name != null) {
                                memories = memories + Long.parseLong(pss);
                                TaskInfo task = new TaskInfo();
                                task.setUserId(u);
                                task.setIcon(drawable);
                                task.setPackageName(pkgName);
                                task.setMemory(Float.parseFloat(pss) / 1024f);
                                task.setAppName(name);
                                tempTaskList.add(task);
                            }
                        }
                        // Merging happens per user, so the same package under two users stays as
                        // two rows.
                        mergeDuplicates(tempTaskList);
                        all.addAll(tempTaskList);
                        tempTaskList.clear();
                    }
                    int newSize = all.size();
                    // taskList is updated in place, index by index, on the main thread ahead of
                    // message 2, so the adapter keeps the same list object and the list never
                    // sees it change mid-layout. Surplus old entries are trimmed from the end.
                    runOnUiThread(() -> {
                    int oldSize = TaskManagerActivity.this.taskList.size();
                    int itemCount = newSize > oldSize ? newSize : oldSize;
                    TaskInfo task = null;
                    // For example, old size 5 and new size 3 overwrite indexes 0 to 2, then remove
                    // index 3 twice, leaving 3 entries.
                    for(int i = 0; i < itemCount; i++ ) {
                        if(i < newSize) {
                            task = all.get(i);
                                if(task != null) {
                                    if(i < oldSize) {
                                        TaskManagerActivity.this.taskList.set(i, task);
                                    } else {
                                        TaskManagerActivity.this.taskList.add(task);
                                    }
                                }
                        } else {
                            // Trim the surplus old entries; the list shrinks with each removal
                            TaskManagerActivity.this.taskList.remove(newSize);
                        }
                    }
                    });
                    
                    // kB from /proc/meminfo converted to MB.
                    totalMemory = readTotalMemory() / 1024f;
                    appMemory = readAppMemory();
                    // With no tasks listed, the header row shows this app, so its own memory is
                    // counted in myMemory; parsing works because readAppMemory always uses '.' as
                    // the decimal separator.
                    if (newSize == 0) {
                        myMemory = memories / 1024f + Float.parseFloat(appMemory);
                    } else {
                        myMemory = memories / 1024f;
                    }
                    // Used memory minus the listed apps' pss, both in kB, converted to MB and
                    // shown as other usage.
                    osMemory = (getUsedMemory() - memories) / 1024f;
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    /**
     * Formats dalvikPrivateDirty, which is in kB, as MB with up to two decimals, so 12345 kB gives
     * "12.06". The US symbols keep the '.' that Float.parseFloat in loadTasks expects.
     */
    public String readAppMemory() {

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();

        int[] myMempid = new int[] { pid };

        Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(myMempid);
        return String
                .valueOf(decimalFormat.format((memoryInfoArray[0].dalvikPrivateDirty / 1024.0f)));
    }

    /**
     * Resets every bar to 0, writes the MB labels and starts messages 1, 6, 7 and 8, which then
     * reschedule themselves on the same handler.
     */
    public void refreshMemoryViews() {
        memoryProgress.setProgress(0);
        osTaskLayout.setMemoryText("" + decimalFormat.format(osMemory));
        myTaskLayout.setMemoryText("" + decimalFormat.format(myMemory));

        // The remainder is total minus other usage minus listed apps, the same value behind
        // lastPercent.
        lastTaskLayout.setMemoryText("" + decimalFormat.format(totalMemory - osMemory - myMemory));
        
        // For example, 4000 MB total, 1500 other and 500 listed give 37.5, 12.5 and 50 percent.
        osPercent = osMemory / totalMemory * 100f;
        myPercent = myMemory / totalMemory * 100f;
        lastPercent = (totalMemory - osMemory - myMemory) / totalMemory * 100f;
        memoryProgress.setMyMemory(myPercent);
        handler.sendEmptyMessage(1);
        
        DecimalFormat format = decimalFormat;
        totalText.setText(format.format(totalMemory) + "M");
     
        myProgress.setProgress(0);
        osProgress.setProgress(0);
        lastProgress.setProgress(0);
        myMemoryText.setText(format.format(myMemory) + "M");
        osMemoryText.setText(format.format(osMemory) + "M");
        lastMemoryText.setText(format.format(totalMemory - osMemory - myMemory) + "M");
        handler.sendEmptyMessage(6);
        handler.sendEmptyMessage(7);
        handler.sendEmptyMessage(8);
    }

    /**
     * Must run after setContentView and after context is set, because it looks views up by id and
     * by resource name.
     */
    private void initViews() {
        resId = com.mibelor.multiaid.R.id.task_content_list;
        listViews[0] = (ListView)  findViewById(resId);
        
        resId = ResourceUtil.getId(context, "task_line2");
        lineViews[1] = findViewById(resId);
        resId = ResourceUtil.getId(context, "task_content_list2");
        listViews[1] = (ListView)  findViewById(resId);
        
        resId = ResourceUtil.getId(context, "task_line3");
        lineViews[2] = findViewById(resId);
        resId = ResourceUtil.getId(context, "task_content_list3");
        listViews[2] = (ListView)  findViewById(resId);
        
        resId = com.mibelor.multiaid.R.id.task_progressbar;
        memoryProgress = (MemoryProgressView) findViewById(resId);

        resId = com.mibelor.multiaid.R.id.os_task_layout;
        osTaskLayout = (MemoryLayout) findViewById(resId);

        resId = com.mibelor.multiaid.R.id.my_task_layout;
        myTaskLayout = (MemoryLayout) findViewById(resId);

        resId = com.mibelor.multiaid.R.id.last_task_layout;
        lastTaskLayout = (MemoryLayout) findViewById(resId);

        resId = com.mibelor.multiaid.R.id.ib_back;
        backButton = (ImageButton) findViewById(resId);
        
        resId = com.mibelor.multiaid.R.id.progerss_layout;
        progressLayout = (RelativeLayout) findViewById(resId);
        
        resId = com.mibelor.multiaid.R.id.content_layout;
        contentLayout = (RelativeLayout) findViewById(resId);
        
        resId = com.mibelor.multiaid.R.id.tv_total_mm;
        totalText = (TextView) findViewById(resId);
        
        resId = com.mibelor.multiaid.R.id.pb_my;
        myProgress = (ProgressBar) findViewById(resId);
        
        resId = com.mibelor.multiaid.R.id.pb_os;
        osProgress = (ProgressBar) findViewById(resId);
        
        resId = com.mibelor.multiaid.R.id.pb_last;
        lastProgress = (ProgressBar) findViewById(resId);
        
        resId = com.mibelor.multiaid.R.id.tv_my_memory;
        myMemoryText = (TextView) findViewById(resId);
        
        resId = com.mibelor.multiaid.R.id.tv_os_memory;
        osMemoryText = (TextView) findViewById(resId);
        
        resId = com.mibelor.multiaid.R.id.tv_last_memory;
        lastMemoryText = (TextView) findViewById(resId);

        osTaskLayout.setDrawableName(com.mibelor.multiaid.R.drawable.task_dot_my);
        myTaskLayout.setDrawableName(com.mibelor.multiaid.R.drawable.task_dot_os);
        lastTaskLayout.setDrawableName(com.mibelor.multiaid.R.drawable.task_dot_last);

        osTaskLayout.setNameText(com.mibelor.multiaid.R.string.task_os_memory);
        myTaskLayout.setNameText(com.mibelor.multiaid.R.string.app_name);
        lastTaskLayout.setNameText(com.mibelor.multiaid.R.string.task_last_memory);

        resId = com.mibelor.multiaid.R.drawable.button_back;
        backButton.setImageDrawable(getResources().getDrawable(resId));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resId = com.mibelor.multiaid.R.id.task_clean;
        cleanButton = (Button) findViewById(resId);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticBeanBuilder.obtain().createBean().withId(110).withPriKey1(0).enableIntKey1().upload(context);
                // taskList is still null before the first loadTasks, so a clean then only shows
                // the loading toast.
                if (cleaning || taskList == null) {
                    ToastUtil2.show(context, com.mibelor.multiaid.R.string.loading3, ToastUtil2.DEFAULT_DURATION);
                } else {

                    cleaning = true;
                    // TaskCleaner.clean runs off the main thread while killSelectedTasks below
                    // starts at once on the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            long start = System.currentTimeMillis();
                            taskCleaner.clean();
                            long end = System.currentTimeMillis();
                            Message msg = handler.obtainMessage(4);
                            msg.arg1 = com.mibelor.multiaid.R.string.clean_complete;
                            // The toast appears no sooner than 2 s after the start: a 500 ms clean
                            // waits 1500 ms more, and a 2500 ms clean waits 0.
                            handler.sendMessageDelayed(msg, end - start > 2000 ? 0 : (start + 2000 - end));
                        }
                    }.start();
                    killSelectedTasks();
                }
            }
        });

        // The white-list button is wired only when the layout defines it.
        resId = ResourceUtil.getId(context, "task_whiteList");
        if(resId > 0) {
            whiteListButton = (Button) findViewById(resId);
            whiteListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, WhiteListActivity.class));
                    overridePendingTransition(slideLeftIn, slideLeftOut);
                }
            });
        }
        slideLeftIn = com.mibelor.multiaid.R.anim.slide_left_in;
        slideLeftOut = com.mibelor.multiaid.R.anim.slide_left_out;
    }

    /**
     * Up to two decimals and at least one integer digit, so 0.5 prints "0.5" and 3.0 prints "3";
     * the US symbols fix '.' as the separator.
     */
    private DecimalFormat defaultFormat = new DecimalFormat(
            "#0.##",
            new DecimalFormatSymbols(Locale.US));

    private DecimalFormat decimalFormat;

    /**
     * Reads package and user from taskList, so it must run before that entry is removed.
     */
    private void stopTask(int position) {
        String pkgName = taskList.get(position).getPackageName();
        int uid = taskList.get(position).getUserId();
        killTask(pkgName, uid);
        
        CleanManager.getInstance().removeTask(pkgName, uid);
    }
    
    private void killTask(String pkg, int user) {
        CleanManager.getInstance().killApp(context, pkg, user);
    }
    
    @Override
    @NonNull
    public String getActivityName() {
        return "清理缓存";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before initViews and TaskCleaner.getInstance use it.
        context = this;
        BiReport.builder()
                .putKey("da_activity", getPageTitle())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        packageName = getPackageName();
        setContentView(com.mibelor.multiaid.R.layout.activity_task_manager);
        // Assigned before initViews, because the views and adapter format numbers with it.
        decimalFormat = defaultFormat;
        packageManager = getPackageManager();
        taskCleaner = TaskCleaner.getInstance(context);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the list so no reference to the loaded tasks stays on the activity.
        if(taskList != null) {
            taskList.clear();
        }
        if(adapter != null) {
            adapter = null;
        }
    }


    
    /**
     * Each resume reloads from scratch: it shows the progress layout and blocks the clean button
     * until message 2. If the service is not ready, the first check waits 1 s and later checks
     * come every 500 ms through message 3.
     */
    @Override
    public void onResume() {
        super.onResume();
        progressLayout.setVisibility(View.VISIBLE);
        cleanButton.setClickable(false);
        if (GameUtil.isServiceReady()) {
            loadTasks();
        } else {
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 1000);
        }
    }
}
