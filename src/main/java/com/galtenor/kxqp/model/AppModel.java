package com.galtenor.kxqp.model;

/**
 * Groups of apps; only the item type is used.
 */
public class AppModel {

    public static class Group {

        public static class AppItem {
        }
    }
}
