/*
 * Holds the display values for one row of the site list, filled by MainActivityOld and read by
 * SiteListArrayAdapter.
 */
package com.valrorio.installer.activities.sitelist;

class SiteListDataSet {
    private String siteName;
    private String siteAddress;
    /**
     * Kept as text because the adapter passes it straight to setText, which would read an int as a
     * resource id; callers convert, as in getScannedCount() + "".
     */
    private String installedCount;
    private int siteId;
    private boolean isCompleted =  false;
    /**
     * Null makes the adapter hide the section header for this row.
     */
    private String sectionTitle;
    /**
     * When true the adapter shows the action card, using siteName as title and siteAddress as
     * description, instead of the site card.
     */
    private boolean isActionItem = false;

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    String getSiteName() {
        return siteName;
    }

    void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    String getSiteAddress() {
        return siteAddress;
    }

    void setSiteAddress(String siteAddress) {
        this.siteAddress = siteAddress;
    }

    String getInstalledCount() {
        return installedCount;
    }

    void setInstalledCount(String installedCount) {
        this.installedCount = installedCount;
    }

    boolean isCompleted() {
        return isCompleted;
    }

    void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    String getSectionTitle() {
        return sectionTitle;
    }

    void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    boolean isActionItem() {
        return isActionItem;
    }

    void setActionItem(boolean actionItem) {
        isActionItem = actionItem;
    }
}
