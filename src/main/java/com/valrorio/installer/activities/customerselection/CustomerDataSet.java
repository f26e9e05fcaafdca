/*
 * Holds one row of the customer list, copied from a stored customer record, plus a header label
 * used only for display. It is package-private and has no logic beyond reading and writing its
 * fields.
 */
package com.valrorio.installer.activities.customerselection;

class CustomerDataSet {
    private String id;
    private String customerName;
    private boolean allowConfig;
    private boolean requestApproval;
    private boolean isMSP;
    private String mspId;
    /**
     * Label shown above this row; null means the row has no header. CustomerSelectionActivity sets
     * it only on the first row of each group.
     */
    private String headerString;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public boolean isAllowConfig() {
        return allowConfig;
    }

    public void setAllowConfig(boolean allowConfig) {
        this.allowConfig = allowConfig;
    }

    public boolean isRequestApproval() {
        return requestApproval;
    }

    public void setRequestApproval(boolean requestApproval) {
        this.requestApproval = requestApproval;
    }

    public boolean isMSP() {
        return isMSP;
    }

    public void setMSP(boolean MSP) {
        isMSP = MSP;
    }

    public String getMspId() {
        return mspId;
    }

    public void setMspId(String mspId) {
        this.mspId = mspId;
    }

    public String getHeaderString() {
        return headerString;
    }

    public void setHeaderString(String headerString) {
        this.headerString = headerString;
    }
}
