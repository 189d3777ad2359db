package callback;

/**
 * Hears an ad request of the ad layer: the loaded ad, once; destroy() drops what it holds.
 */
public interface AdCallback<T> {
    void onAdLoaded(T ad);

    void destroy();
}
