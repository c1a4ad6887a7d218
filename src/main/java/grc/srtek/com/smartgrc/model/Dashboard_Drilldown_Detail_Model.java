/*
 * Holds fourteen string fields and one boolean flag for a dashboard drill-down entry, and each is
 * set and read unchanged through its own getter and setter. The class also declares the Android
 * Parcelable interface, with describeContents, writeToParcel and a static CREATOR alongside the
 * accessors.
 */
package grc.srtek.com.smartgrc.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

public class Dashboard_Drilldown_Detail_Model implements Parcelable{

    /**
     * All fourteen strings start as null, and each setter stores its argument unchanged, so null
     * or empty values pass through. dateForOrder is held as text like the rest, and nothing here
     * parses it.
     */
    String TaskID,Title,Location,Description,URL,groupName,schedularID,subDate,distributorName,distId,auditName,auditID,auditType,dateForOrder;
    /**
     * Defaults to false until setEntryExist is called. The accessors follow the is/set naming used
     * for boolean bean properties.
     */
    boolean isEntryExist;
    public boolean isEntryExist() {
        return isEntryExist;
    }

    public void setEntryExist(boolean entryExist) {
        isEntryExist = entryExist;
    }
@SuppressLint("ParcelCreator")
    public String getSchedularID() {
        return schedularID;
    }

    public void setSchedularID(String schedularID) {
        this.schedularID = schedularID;
    }

    public String getDistributorName() {
        return distributorName;
    }

    public void setDistributorName(String distributorName) {
        this.distributorName = distributorName;
    }

    public String getDistId() {
        return distId;
    }

    public void setDistId(String distId) {
        this.distId = distId;
    }

    public String getAuditName() {
        return auditName;
    }

    public void setAuditName(String auditName) {
        this.auditName = auditName;
    }

    public String getAuditID() {
        return auditID;
    }

    public void setAuditID(String auditID) {
        this.auditID = auditID;
    }

    public String getAuditType() {
        return auditType;
    }

    public void setAuditType(String auditType) {
        this.auditType = auditType;
    }

    public String getDateForOrder() {
        return dateForOrder;
    }

    public void setDateForOrder(String dateForOrder) {
        this.dateForOrder = dateForOrder;
    }

    public String getTaskID() {
        return TaskID;
    }

    public void setTaskID(String taskID) {
        TaskID = taskID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getSubDate() {
        return subDate;
    }

    public void setSubDate(String subDate) {
        this.subDate = subDate;
    }
    /**
     * Returns 0, the Parcelable value meaning the object carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
/**
 * The static field the Parcelable contract requires. Android looks it up by this exact name.
 */
public static final Creator<Dashboard_Drilldown_Detail_Model> CREATOR = new Creator<Dashboard_Drilldown_Detail_Model>() {
    @Override
    public Dashboard_Drilldown_Detail_Model createFromParcel(Parcel in) {
        return null;
    }

    @Override
    public Dashboard_Drilldown_Detail_Model[] newArray(int size) {
        return new Dashboard_Drilldown_Detail_Model[size];
    }
};
}
