package com.mibelor.multiaid.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.model.ApkPackage;
import com.galtenor.kxqp.model.CloudPhoneManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ABI 插件相关逻辑，方法均由本地代码实现。
 */
public class AbiManager {

    /**
     * These fields are public, static and mutable, so any class can read or replace them and they
     * outlive every Activity. A Dialog kept here also keeps the Context it was built with until
     * the field is cleared.
     */
    public static Dialog assistDialog;
    public static Dialog reinstallDialog;
    /**
     * Like every static boolean, this starts as false until something assigns it.
     */
    public static boolean needReInstallCheck;
    /**
     * This starts as null, as do the object fields below, until they are assigned.
     */
    public static ApkPackage abiInfo;
    public static CloudPhoneManager assistantInfo;
    public static AppInfo currentApp;
    /**
     * PermissionPromptListener writes whatever this holds at the moment of its right-button click
     * to abi_config under start_assistant_pkg_permission_not_remind, so the value must be set
     * before that click.
     */
    public static boolean startAssistantPkgPermissionNotRemind;
    /**
     * This starts as null. Read it only after it has been assigned.
     */
    public static CompletionCallback pendingCallback;

    /**
     * Every method below is native. A call made before the backing library is loaded and linked
     * throws UnsatisfiedLinkError, and the Java side checks no arguments.
     */
    public static native void A(Context context, boolean flag, AppInfo appInfo, Runnable runnable);

    public static native int A0(Context context);

    public static native void A1(ApkInfo[] apkInfos, Context context);

    public static native void B(Context context, AppInfo appInfo, boolean flag, ApkPackage.ApkSource.ApkItem apkItem,
            ApkInfo[] apkInfos, Runnable runnable);

    public static native int B0(Context context, boolean flag);

    public static native void B1(ApkInfo[] apkInfos);

    public static native void C(ApkInfo[] apkInfos);

    /**
     * The annotation only informs callers and lint. Nothing on the Java side checks the native
     * return value.
     */
    @NonNull
    public static native String C0();

    public static native void C1(Context context);

    public static native void D(ApkPackage.ApkSource.ApkItem apkItem, Context context, String value, File file,
            AppInfo appInfo);

    public static native ApkPackage D0();

    public static native void D1(DialogInterface dialogInterface);

    public static native void E(Context context);

    public static native boolean E0(Context context, AppInfo appInfo, String value, boolean flag, String value2,
            ApplicationInfo applicationInfo);

    public static native void E1(ApkInfo apkInfo);

    public static native void F();

    public static native boolean F0(Context context, AppInfo appInfo, ApkPackage apkPackage, Runnable runnable,
            boolean flag);

    public static native void F1(ApkInfo apkInfo);

    public static native boolean G(Dialog dialog, AppInfo appInfo, DialogInterface dialogInterface, int keyCode,
            KeyEvent event);

    public static native void G0(Context context, AppInfo appInfo, ApkPackage apkPackage, Runnable runnable);

    public static native void G1(Runnable runnable);

    public static native boolean H(File file, String value);

    public static native boolean H0(ApkPackage apkPackage, boolean flag, AppInfo appInfo, Context context,
            Runnable runnable);

    public static native void H1(Context context, File file, ApkPackage.ApkSource.ApkItem apkItem, ApkInfo apkInfo,
            Runnable runnable);

    public static native void I(Context context, AppInfo appInfo);

    public static native void I0(Context context, ApkPackage.ApkSource.ApkItem apkItem, String value, AppInfo appInfo,
            Runnable runnable);

    public static native void I1(Context context, AppInfo appInfo, Runnable runnable);

    public static native void J(Context context, boolean flag);

    public static native boolean J0();

    /**
     * This returns a boxed Boolean, so a caller that unboxes it must handle null first.
     */
    public static native Boolean J1(Context context, boolean flag);

    public static native void K(DialogInterface dialogInterface);

    public static native boolean K0(Context context, AppInfo appInfo);

    public static native void K1(Context context, AppInfo appInfo, ApkPackage.ApkSource.ApkItem apkItem,
            Runnable runnable);

    public static native void L();

    public static native boolean L0(Context context, AppInfo appInfo);

    public static native void L1(Context context, ApkPackage.ApkSource.ApkItem apkItem, Runnable runnable, File file);

    public static native void M(int[] numbers, int number, Context context);

    public static native boolean M0(Context context);

    public static native void M1(CloudPhoneManager assistantInfo);

    public static native void N(String value, AppInfo appInfo, Context context, Runnable runnable);

    public static native void N0(ApkInfo[] apkInfos, Context context);

    public static native void N1(CompletionCallback callback);

    public static native void O(ApkInfo apkInfo);

    public static native void O0();

    public static native void O1(Context context);

    public static native void P(ApkInfo apkInfo);

    public static native void P0(Context context, boolean flag);

    public static native void P1(AppInfo appInfo);

    public static native void Q(Context context);

    public static native void Q0(boolean flag, Context context, boolean flag2);

    public static native void Q1(ApkPackage apkPackage);

    public static native void R(Context context, AppInfo appInfo, Runnable runnable);

    public static native void R0(Context context, boolean flag);

    public static native void R1(Context context, boolean flag, AppInfo appInfo);

    public static native void S(Runnable runnable);

    public static native void S0();

    public static native void S1(Context context);

    public static native void T(boolean flag, Context context, AppInfo appInfo, ApkPackage.ApkSource.ApkItem apkItem,
            String[] values, File[] files, String value, File file, ApkInfo[] apkInfos, Runnable runnable,
            String value2);

    public static native boolean T0(File file, String value);

    public static native Dialog T1(Context context, AppInfo appInfo, CommonDialog.DialogListener listener,
            CommonDialog.DialogCallback callback);

    public static native void U(Context context, File file, ApkPackage.ApkSource.ApkItem apkItem, ApkInfo apkInfo,
            Runnable runnable);

    public static native boolean U0(File file, String value);

    public static native void U1(Context context, ApkPackage.ApkSource.ApkItem apkItem, AppInfo appInfo,
            Runnable runnable);

    /**
     * AssistantGuideListener passes -1 as the int argument.
     */
    public static native void V(Context context, int number);

    public static native void V0(ApkInfo[] apkInfos, Context context, ApkPackage.ApkSource.ApkItem apkItem,
            String[] values, AppInfo appInfo, Runnable runnable);

    public static native void V1(Context context, ApkPackage.ApkSource.ApkItem apkItem, AppInfo appInfo,
            Runnable runnable, boolean flag);

    /**
     * WaitDialogDismisser calls this up to three times per dismiss and handles a null result.
     */
    public static native Dialog W();

    public static native void W0(ApkInfo[] apkInfos, Context context, ApkPackage.ApkSource.ApkItem apkItem,
            String[] values, AppInfo appInfo, Runnable runnable);

    public static native void W1(Context context, ApkPackage.ApkSource.ApkItem apkItem, Runnable runnable);

    /**
     * WaitDialogDismisser passes null here after its dismiss attempt, whether or not anything was
     * showing.
     */
    public static native Dialog X(Dialog dialog);

    public static native void X0(ApkInfo[] apkInfos, File[] files, Context context,
            ApkPackage.ApkSource.ApkItem apkItem, String[] values, AppInfo appInfo, Runnable runnable, String value);

    public static native void X1(Context context);

    /**
     * SecondaryDialogDismisser calls this up to three times per dismiss and handles a null result.
     */
    public static native Dialog Y();

    public static native void Y0(ApkInfo[] apkInfos);

    public static native void Y1(int number, String value, String value2);

    /**
     * SecondaryDialogDismisser passes null here after its dismiss attempt.
     */
    public static native Dialog Z(Dialog dialog);

    public static native void Z0(boolean flag, Context context, AppInfo appInfo, ApkPackage.ApkSource.ApkItem apkItem,
            String[] values, File[] files, String value, File file, ApkInfo[] apkInfos, Runnable runnable,
            String value2);

    public static native void a(Context context, AppInfo appInfo, Runnable runnable);

    /**
     * ConfirmActionListener calls this only after its dialog has been dismissed.
     */
    public static native void a0(Context context, AppInfo appInfo, ApkPackage.ApkSource.ApkItem apkItem,
            Runnable runnable);

    public static native void a1(Context context, ApkPackage.ApkSource.ApkItem apkItem, AppInfo appInfo,
            ApkInfo[] apkInfos, boolean flag, String[] values, File[] files, String value, Runnable runnable);

    public static native void b(Context context, ApkPackage.ApkSource.ApkItem apkItem, AppInfo appInfo);

    /**
     * InstallPromptListener calls this after dismissing its prompt and sending the install click
     * report.
     */
    public static native void b0(Context context, AppInfo appInfo, ApkPackage.ApkSource.ApkItem apkItem,
            Runnable runnable, boolean flag);

    public static native void b1(Context context, AppInfo appInfo, ApkPackage.ApkSource.ApkItem apkItem,
            ApkInfo[] apkInfos, boolean flag, String[] values, File[] files, String value, Runnable runnable);

    public static native void c(Context context, AppInfo appInfo, ApkPackage.ApkSource.ApkItem apkItem,
            ApkInfo[] apkInfos, boolean flag, String[] values, File[] files, String value, Runnable runnable);

    /**
     * PermissionPromptListener stops when this returns true. Otherwise it calls q0 with the same
     * three arguments.
     */
    public static native boolean c0(Context context, AppInfo appInfo, Runnable runnable);

    public static native void c1(Context context, AppInfo appInfo, boolean flag, ApkPackage.ApkSource.ApkItem apkItem,
            ApkInfo[] apkInfos, Runnable runnable);

    public static native void d(Context context, AppInfo appInfo, ApkPackage[] apkPackages, Runnable runnable);

    /**
     * ReInstallCheckListener calls this on its serial worker thread, not on the UI thread.
     */
    public static native void d0(Context context, AppInfo appInfo);

    public static native boolean d1(File file, String value);

    public static native void e(Context context, AppInfo appInfo, ApkPackage[] apkPackages, Runnable runnable);

    public static native boolean e0(Context context);

    public static native void e1(int[] numbers, int number, Context context);

    public static native void f(ApkInfo[] apkInfos);

    public static native boolean f0(Context context);

    public static native boolean f1(Dialog dialog, AppInfo appInfo, DialogInterface dialogInterface, int keyCode,
            KeyEvent event);

    public static native void g(ApkInfo[] apkInfos, Context context, ApkPackage.ApkSource.ApkItem apkItem,
            String[] values, AppInfo appInfo, Runnable runnable);

    public static native boolean g0(Context context, boolean flag);

    public static native void g1(Context context, AppInfo appInfo);

    public static native void h(ApkInfo[] apkInfos, Context context);

    public static native boolean h0(Context context, boolean flag, boolean flag2);

    public static native void h1(Context context, AppInfo appInfo);

    public static native void i(Context context, AppInfo appInfo);

    public static native boolean i0(Context context);

    public static native void i1(boolean flag);

    public static native void j(File file, Context context, AppInfo appInfo);

    public static native boolean j0(Context context);

    public static native void j1(Context context, boolean flag, AppInfo appInfo, Runnable runnable);

    public static native boolean k(File file, String value);

    public static native boolean k0(Context context, boolean flag);

    public static native void k1(Context context, ApkPackage.ApkSource.ApkItem apkItem, AppInfo appInfo);

    public static native void l(boolean flag, AppInfo appInfo, Context context, File file,
            ApkPackage.ApkSource.ApkItem apkItem);

    public static native boolean l0(Context context, AppInfo appInfo);

    public static native void l1(String value, AppInfo appInfo, Context context, Runnable runnable);

    public static native void m(File file, Context context, AppInfo appInfo);

    public static native void m0(AppInfo appInfo, Context context);

    public static native void m1(Context context, AppInfo appInfo, Runnable runnable);

    public static native void n(boolean flag, Context context, boolean flag2);

    public static native boolean n0();

    public static native void n1(Context context, AppInfo appInfo, Runnable runnable);

    public static native void o(Context context, AppInfo appInfo);

    public static native boolean o0(Context context, String value);

    public static native void o1(AtomicBoolean atomicFlag, AppInfo appInfo, Context context, Runnable runnable);

    public static native void p(ApkInfo[] apkInfos, File[] files, Context context,
            ApkPackage.ApkSource.ApkItem apkItem, String[] values, AppInfo appInfo, Runnable runnable, String value);

    public static native void p0(String value, int number, Context context);

    public static native void p1(Context context, AppInfo appInfo, ApkPackage[] apkPackages, Runnable runnable);

    public static native void q(DialogInterface dialogInterface);

    /**
     * PermissionPromptListener and ConfirmCallback both reach this with the values they were
     * constructed with.
     */
    public static native void q0(Context context, AppInfo appInfo, Runnable runnable);

    public static native void q1(Context context, AppInfo appInfo, ApkPackage[] apkPackages, Runnable runnable);

    public static native void r(boolean flag);

    public static native boolean r0(Context context, AppInfo appInfo, Runnable runnable);

    public static native void r1(Context context, AppInfo appInfo, ApkPackage[] apkPackages, Runnable runnable);

    public static native void s(AppInfo appInfo, Context context, Runnable runnable);

    public static native boolean s0(Context context);

    public static native void s1(Context context, AppInfo appInfo);

    public static native void t(ApkInfo[] apkInfos, Context context);

    public static native void t0(Context context, AppInfo appInfo, ApkPackage.ApkSource.ApkItem apkItem,
            Runnable runnable, boolean flag);

    public static native void t1(AppInfo appInfo, Context context, Runnable runnable);

    public static native void u(ApkInfo[] apkInfos, Context context, ApkPackage.ApkSource.ApkItem apkItem,
            String[] values, AppInfo appInfo, Runnable runnable);

    public static native void u0(File file);

    public static native void u1(Context context);

    public static native boolean v(File file, String value);

    /**
     * AssistantInfoClickListener calls this on the UI thread and only with a non-null second
     * argument.
     */
    public static native void v0(Context context, CloudPhoneManager assistantInfo);

    public static native void v1(File file, Context context, AppInfo appInfo);

    public static native void w(Context context, ApkPackage.ApkSource.ApkItem apkItem, AppInfo appInfo,
            ApkInfo[] apkInfos, boolean flag, String[] values, File[] files, String value, Runnable runnable);

    public static native void w0(Context context, int number);

    public static native void w1(boolean flag, AppInfo appInfo, Context context, File file,
            ApkPackage.ApkSource.ApkItem apkItem);

    public static native void x(Context context, boolean flag);

    public static native List<AppInfo> x0(Context context);

    public static native void x1(ApkPackage.ApkSource.ApkItem apkItem, Context context, String value, File file,
            AppInfo appInfo);

    public static native void y(AtomicBoolean atomicFlag, AppInfo appInfo, Context context, Runnable runnable);

    /**
     * AssistantInfoClickListener treats null as "not available yet" and calls this again on a
     * background thread.
     */
    public static native CloudPhoneManager y0();

    public static native void y1(File file, Context context, AppInfo appInfo);

    public static native void z(Context context, AppInfo appInfo, ApkPackage[] apkPackages, Runnable runnable);

    public static native String z0(Context context);

    public static native void z1(DialogInterface dialogInterface);

    /**
     * This interface has one method, so a lambda can implement it. pendingCallback holds one
     * instance and is null until assigned.
     */
    public interface CompletionCallback {
        void onComplete();
    }

}
