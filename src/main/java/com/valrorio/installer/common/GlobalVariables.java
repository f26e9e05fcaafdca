package com.valrorio.installer.common;

/**
 * App-wide state shared by the screens, one instance for the whole process.
 */
public class GlobalVariables {
    private static final GlobalVariables ourInstance = new GlobalVariables();

    /** Host and port of the install-manager cluster in use, an entry of R.array.server_url. */
    public String server_url;
    /** Answer every call from res/raw through NetworkOperationsMock. */
    public boolean mockResponse = false;
    /** Mock mode: sign-up answers as for a user already associated with a customer. */
    public boolean associatedUser = false;
    /** Mock mode: sign-in answers with a single customer instead of several. */
    public boolean singleCustomer = false;
    /** Mock mode: which replace_status file answers (1 to 3). */
    public int replaceStatus = 1;

    public String customerId;
    public String mspId;
    public boolean allowConfig = false;

    /** Code read from the SMS retriever, filled into the code field on the next resume. */
    public String usersOTP;

    /** Selected row of the device list, -1 when nothing is selected. */
    public int itemPosition = -1;
    /** Filter tab shown in the device list, and the tab on which the row was selected. */
    public int currentTab = 1;
    public int selectedTab = 1;

    public static GlobalVariables getInstance() {
        return ourInstance;
    }

    private GlobalVariables() {
    }
}
