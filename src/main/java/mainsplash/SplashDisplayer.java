package mainsplash;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormeno.priory.AdNetwork;
import com.mibelor.multiaid.R;

import ad.AdData;
import splash.SplashManager;
import startup.ConfigHolder;

/**
 * The main splash: the ad network's splash ad laid over the screen until it is skipped or its
 * time is up. The shown ad is kept in the start-up config.
 */
public final class SplashDisplayer {
    private static final long SHOW_TIME = 5000L;

    private SplashDisplayer() {
    }

    public static boolean canShow() {
        return AdNetwork.fetch("splash") != null;
    }

    public static void show(Activity activity) {
        AdNetwork.Ad ad = AdNetwork.fetch("splash");
        if (ad == null) {
            SplashManager.getInstance().setMainSplashPending(false);
            return;
        }
        ConfigHolder.config.set(new ConfigHolder.Config(new AdData(ad.adId, ad.title, "splash")));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View splash = LayoutInflater.from(activity).inflate(R.layout.ifly_ad_full, decor, false);
        ((TextView) splash.findViewById(R.id.ifly_ad_title)).setText(ad.title);
        Glide.with(activity).load(ad.imageUrl).into((ImageView) splash.findViewById(R.id.ifly_ad_click_area));
        splash.setOnClickListener(v -> AdNetwork.track("click", ad.adId));
        Runnable close = () -> {
            if (splash.getParent() != null) {
                decor.removeView(splash);
                SplashManager.getInstance().setSplashing(false);
                SplashManager.getInstance().setMainSplashPending(false);
            }
        };
        splash.findViewById(R.id.ifly_skip_tv).setOnClickListener(v -> close.run());
        decor.addView(splash);
        SplashManager.getInstance().setSplashing(true);
        splash.postDelayed(close, SHOW_TIME);
        AdNetwork.track("exposure", ad.adId);
    }
}
