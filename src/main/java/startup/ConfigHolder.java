package startup;

import java.util.concurrent.atomic.AtomicReference;

import ad.AdData;

/**
 * The start-up config: the splash ad that this start has already shown, if any.
 */
public final class ConfigHolder {
    public static final AtomicReference<Config> config = new AtomicReference<>();

    private ConfigHolder() {
    }

    public static final class Config {
        public final AdData splashAvd;

        public Config(AdData splashAvd) {
            this.splashAvd = splashAvd;
        }
    }
}
