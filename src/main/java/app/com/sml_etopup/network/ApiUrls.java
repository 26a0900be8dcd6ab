/*
 * Builds every endpoint address once, at class load, by appending a path to BASE_URL. The screens
 * pass these constants to the request helper, whose callback gets the same string back, so
 * comparing the url with a constant tells which call replied. Several names are aliases of one
 * address; for those, the request's parameters or the caller's tag must tell the calls apart.
 */
package app.com.sml_etopup.network;

/**
 * Addresses of the backend endpoints. Every address is BASE_URL followed by the endpoint's path;
 * BASE_URL comes from the system property "etopup.base.url" (the stand-in backend in
 * stubs/backend for tests and local runs), with a local default.
 */
public class ApiUrls {

    public static final String BASE_URL = System.getProperty("etopup.base.url", "http://localhost:8765/");

    /**
     * The base that every call goes to; only logged.
     */
    public static final String CALLING_URL = BASE_URL;

    // Sign-in and password recovery
    public static final String LOGIN_URL = BASE_URL + "Login";
    public static final String SEND_CODE_URL = BASE_URL + "SendCode";
    public static final String EXPIRE_FORGOT_PASSWORD_OTP_URL = BASE_URL + "ExpireForgotPasswordOTP";

    // Main screen and home
    public static final String UPLINE_DETAILS_URL = BASE_URL + "UplineDetails";
    public static final String DASHBOARD_URL = BASE_URL + "Dashboard";
    public static final String AVAILABLE_OPERATOR_URL = BASE_URL + "AvailableOperators";
    /**
     * Mobile top-up: strData carries user id, operator, mobile, amount.
     */
    public static final String TOPUP_URL = BASE_URL + "TopUp";
    public static final String PURCHASE_WALLET_URL = BASE_URL + "PurchaseWallet";
    public static final String NOTIFICATIONS_URL = BASE_URL + "Notifications";
    public static final String UPDATE_NOTIFICATIONS_URL = BASE_URL + "UpdateNotifications";
    public static final String COMMISSION_URL = BASE_URL + "CommissionPerOperator";

    // Groups: one endpoint per table, the request's intAction picks list, create, rename or remove
    public static final String GROUP_URL = BASE_URL + "Group";
    /**
     * Same string as GROUP_URL, so a reply's url alone cannot tell create from rename or list;
     * equality checks against these three constants always agree.
     */
    public static final String CREATE_GROUP_URL = GROUP_URL;
    public static final String UPDATE_GROUP_URL = GROUP_URL;
    public static final String GROUP_MEMBER_URL = BASE_URL + "GroupMember";
    /**
     * Alias of GROUP_MEMBER_URL; replies to a removal arrive with that same url, so the tag
     * decides how they are read.
     */
    public static final String REMOVE_MEMBER_URL = GROUP_MEMBER_URL;
    /**
     * Group top-up: strData carries user id, operator, group id, amount per member; a separate
     * endpoint from TOPUP_URL, whose third field is a mobile number instead.
     */
    public static final String GROUP_TOP_UP_URL = BASE_URL + "GroupTopUp";

    // Reports
    public static final String GET_TOP_UP_REPORT = BASE_URL + "TopUpReport";
    public static final String GET_LOG_REPORT = BASE_URL + "LogReport";
    public static final String GET_WALLET_REQUEST_REPORT = BASE_URL + "WalletRequestReport";
    public static final String GET_COMMISSION_REPORT = BASE_URL + "CommissionReport";
    public static final String GET_TRANSACTION_REPORT = BASE_URL + "TransactionReport";
    public static final String GET_FUND_RECEIVED = BASE_URL + "FundReceivedReport";
    public static final String GET_GROUP_TOPUP_REPORT = BASE_URL + "GroupTopUpReport";
    public static final String GET_REVERSED_TRANSACTION_REPORT = BASE_URL + "ReversedTransactionReport";
    public static final String DISPUTE_URL = BASE_URL + "Dispute";
    public static final String PENDING_STATUS_URL = BASE_URL + "PendingStatus";
    public static final String MEMBER_STATUS_URL = BASE_URL + "GroupTopUpMemberStatus";

    // Support
    public static final String GET_CATEGORIES = BASE_URL + "Categories";
    public static final String GET_TICKETS = BASE_URL + "Tickets";
    public static final String RAISE_TICKET = BASE_URL + "RaiseTicket";
    public static final String TICKET_CHAT = BASE_URL + "TicketChat";

    // Settings and profile
    public static final String UPDATE_PASSWORD = BASE_URL + "UpdatePassword";
    public static final String RESET_MPIN = BASE_URL + "ResetMpin";
    public static final String MOBILE_DETAILS = BASE_URL + "MobileDetails";
    /**
     * Reading and writing mobile details share this one address.
     */
    public static final String GET_MOBILE_DETAILS = MOBILE_DETAILS;
    /**
     * The mobile update has its own code request and expire call, separate from the
     * forgot-password pair above.
     */
    public static final String OTP_FOR_MOBILE_UPDATE = BASE_URL + "OtpForMobileUpdate";
    public static final String EXPIRE_MOBILE_UPDATE = BASE_URL + "ExpireMobileUpdate";
    public static final String REMOVE_ALTERNATE_NUMBER = BASE_URL + "RemoveAlternateNumber";
    public static final String GET_PROVINCE = BASE_URL + "Provinces";
    public static final String GET_USER_PROFILE = BASE_URL + "UserProfile";
    public static final String UPDATE_PROFILE = BASE_URL + "UpdateProfile";
}
