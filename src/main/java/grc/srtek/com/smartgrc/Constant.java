package grc.srtek.com.smartgrc;

import java.util.HashMap;

/**
 * App-wide values: the server's base address, the state of the audit in hand, the flags that the
 * configuration call sets, and the names of the server's methods. The caller builds each URL as
 * sURL + "/api/GRC/" or "/api/GRCAudit/" + name + "/" + token; the names that carry their own
 * path (mCalendarMethod, mGetAllSchedules) are appended right after sURL.
 */
public class Constant {

    // Base address from the registration key, without a trailing slash
    public static String sURL;
    public static String sVersionWeb;
    public static boolean sIsPer = false;

    // Labels per key from the labels call; may be null
    public static HashMap<String, String> sLabelHashMap;

    public static String sNetworkMessage = "Please check your internet connection and try again.";
    public static String sErrorSave = "Unable to save. Please try again.";

    // The audit and store in hand
    public static String sAuditId = "";
    public static String sStoreID = "";
    public static String sStoreName = "";
    public static String sFullPath = "";

    // Flags from the configuration call (Dashboard_Home_Fragment)
    public static boolean isGalleryEnable = false;
    public static boolean isGeoEnable = false;
    public static boolean isYumIndia = false;
    public static boolean isSubmitToManager = false;
    public static boolean isLTOEnable = false;
    public static boolean isHCCBPER = false;
    public static boolean isTargetDateForObservation = false;
    public static boolean isProductVisible = false;
    public static boolean isScheduleScreenVisible = false;

    // Start: login, user details, device info, logout; update location (api/GRC and api/GRCAudit)
    public static final String mLoginMethodName = "login";
    public static final String mUserDetails = "userDetails";
    public static final String mUpdateUserDeviceInfo = "updateUserDeviceInfo";
    public static final String mDeleteToken = "deleteToken";
    public static final String mGetAllBusinessUnitType = "getAllBusinessUnitType";
    public static final String mGetAllBusinessUnitBasedOnType = "getAllBusinessUnitBasedOnType";
    public static final String mgetBusinessUnitDetails = "getBusinessUnitDetails";
    public static final String mUpdateLocation = "updateLocation";

    // Dashboard: counts, configuration, labels, templates, drill lists, alerts
    public static final String mDashboardCount = "dashboardCount";
    public static final String mGetAllConfigurationSQL_Mobile = "getAllConfigurationSQL_Mobile";
    public static final String mGetAllLabels = "getAllLabels";
    public static final String mGetAllTemplate = "getAllTemplate";
    public static final String mGetDashboardDrillDueTasks = "getDashboardDrillDueTasks";
    public static final String mGetDashboardDrillOverDueTasks = "getDashboardDrillOverDueTasks";
    public static final String mGetDashboardDrillPendingApprovals = "getDashboardDrillPendingApprovals";
    public static final String mGetDashboardDrillWaitingApprovals = "getDashboardDrillWaitingApprovals";
    public static final String mGetDashboardDrillRejectedTasks = "getDashboardDrillRejectedTasks";
    public static final String mGetDashboardDrillAlerts = "getDashboardDrillAlerts";

    // Tasks and action plans
    public static final String mGetDueTaskDetails = "getDueTaskDetails";
    public static final String mGetOverdueTaskDetails = "getOverdueTaskDetails";
    public static final String mGetPendingApprovalTaskDetails = "getPendingApprovalTaskDetails";
    public static final String mGetWaitingApprovalTaskDetails = "getWaitingApprovalTaskDetails";
    public static final String mGetRejectedTaskDetails = "getRejectedTaskDetails";
    public static final String mSubmitApprovals = "submitApprovals";
    public static final String mGetAttachemntById = "getAttachemntById";
    public static final String mGetCommentHistory = "getCommentHistory";
    public static final String mSaveAuditPlanApproval = "saveAuditPlanApproval";
    public static final String mSaveActionPlan = "saveActionPlan";
    public static final String mRejectActionPlan = "rejectActionPlan";
    public static final String mSubmitTask = "submitTask";

    // Calendar and daily tasks
    public static final String mgetUserDailySchedule = "getUserDailySchedule";
    public static final String mUpdateEmployee_Daily_Schedule = "updateEmployee_Daily_Schedule";
    public static final String mSaveUserDailySchedule = "saveUserDailySchedule";
    public static final String mgetActivitytypes = "getActivitytypes";
    public static final String mgetAreaCoachStores = "getAreaCoachStores";

    // Audits: template, supervisor review, schedules, final assessment, view history
    public static final String mgetAuditMethod = "getAudit";
    public static final String mgetSupervisorAuditMethod = "getSupervisorAudit";
    public static final String mGetAllSchedulerDetailsForSupervisor = "getAllSchedulerDetailsForSupervisor";
    public static final String mGetAllSchedulerDetailsForAuditor = "getAllSchedulerDetailsForAuditor";
    public static final String mGetgetMinumAuditForDistributor = "getMinumAuditForDistributor";
    public static final String mupdateSchedulerStatus = "updateSchedulerStatus";
    public static final String mGSMViewHistoryMethod = "gSMViewHistory";
    public static final String mSubmitAuditMethod = "submitAudit";
    public static final String mApproveAuditMethod = "approveAudit";
    public static final String mRejectAuditMethod = "rejectAudit";

    // Reports
    public static final String mgetChartTotalAudits = "getChartTotalAudits";
    public static final String mgetStoreAuditSchedules = "getStoreAuditSchedules";
    public static final String mgetLeastScoreofStores = "getLeastScoreofStores";
    public static final String mgetTilesDetails = "getTilesDetails";

    // Without a controller in the caller's URL
    public static final String mCalendarMethod = "api/GRCAudit/getScheduleCalendar";
    public static final String mGetAllSchedules = "api/GRCAudit/getAllSchedules";
    public static final String sgetClosedAudits = "getClosedAudits";
}
