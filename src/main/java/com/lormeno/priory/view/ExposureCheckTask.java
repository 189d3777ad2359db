package com.lormeno.priory.view;

/**
 * One later step of a container's exposure check chain.
 */
final class ExposureCheckTask implements Runnable {
    private final IFLYNativeAdContainer container;
    private final IFLYNativeAdContainer.ClickBinding target;
    private final long gen;

    ExposureCheckTask(IFLYNativeAdContainer container, IFLYNativeAdContainer.ClickBinding target, long gen) {
        this.container = container;
        this.target = target;
        this.gen = gen;
    }

    @Override
    public void run() {
        IFLYNativeAdContainer.checkExposureTimer(container, target, gen);
    }
}
