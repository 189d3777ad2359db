package com.android.app.content.avds;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of the banner ads in use; the main banner empties the list when it resumes or goes.
 */
public class AvdImageFilterManager {
    private static final AvdImageFilterManager instance = new AvdImageFilterManager();
    private final List<String> bannerList = new ArrayList<>();

    public static AvdImageFilterManager getInstance() {
        return instance;
    }

    public synchronized void cleanBannerList() {
        bannerList.clear();
    }
}
