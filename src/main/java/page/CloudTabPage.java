package page;

/**
 * A screen or tab with a name, the page name that BI reports carry (da_activity) and that click
 * labels start with. Implementers give getActivityName; the other names return it.
 */
public interface CloudTabPage {

    String getActivityName();

    default String getPageName() {
        return getActivityName();
    }

    default String getPageTitle() {
        return getActivityName();
    }

    default String getBiTitle() {
        return getActivityName();
    }
}
