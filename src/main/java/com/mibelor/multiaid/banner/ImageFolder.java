package com.mibelor.multiaid.banner;

import java.util.ArrayList;
import java.util.List;

/**
 * A gallery folder (a MediaStore bucket) and its pictures, newest first.
 */
public class ImageFolder {
    public String name;
    public List<PhotoItem> images = new ArrayList<>();
}
