/*
 * Hosts a reward ad in a title-less, landscape-locked, full-screen window and reports lifecycle
 * events to a RewardAdHelper in onCreate and at the start of onResume. If the activity is
 * finishing after onHostCreate, orientation is not set. Fatal VM errors from super.onResume or
 * from applying the immersive flags are reported to the helper and rethrown; other failures while
 * applying the flags are swallowed.
 */
package com.lormeno.priory.internal.reward;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lormeno.priory.o.AdConstants;

public final class RewardLandscapeADActivity extends Activity {

    /**
     * Built during field initialisation with this activity as host, so it exists before onCreate
     * runs.
     */
    private final RewardAdHelper   adHelper = new RewardAdHelper(this);

    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        adHelper.onHostCreate();
        if (isFinishing()) return;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onResume() {
        adHelper.onHostResume();
        try {
            super.onResume();
        } catch (VirtualMachineError virtualMachineError) {
            adHelper.handleError(virtualMachineError);
            throw virtualMachineError;
        } catch (ThreadDeath threadDeath) {
            adHelper.handleError(threadDeath);
            throw threadDeath;
        }
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Immersive sticky mode hides both system bars, and the layout flags let content draw
            // beneath them; the flags are applied again on every resume.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } catch (VirtualMachineError virtualMachineError) {
            adHelper.handleError(virtualMachineError);
            throw virtualMachineError;
        } catch (ThreadDeath threadDeath) {
            adHelper.handleError(threadDeath);
            throw threadDeath;
        } catch (Throwable throwable) {
            throwable.toString();
            int flag = AdConstants.FLAG;
        }
    }
}
