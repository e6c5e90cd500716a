/*
 * Stores a flat record of text values (names, phone numbers, tow, alarm and gate details, links,
 * flags, counts, coordinates, a modification date and a set of location-suffixed fields) together
 * with one JSONArray of property locations. It has no behavior beyond storage: every getter and
 * setter only reads or assigns the public field it is paired with, so calling them and touching
 * the field directly reach the same value. None of them validates, trims or converts anything,
 * which leaves parsing and checking to the code that reads the values. No constructor is declared,
 * so a new instance starts with every field null until a caller fills it in.
 */
package com.dalnenex.app.obj;

import org.json.JSONArray;

public class DPSPostOrderItem
{
    /**
     * Kept apart from notes further down; the two are independent fields, and writing one leaves
     * the other as it was.
     */
    public String companyNotes;
    /**
     * A minute count held as text, so a value such as "15" has to be parsed before any time
     * arithmetic, and Integer.parseInt throws on null, "" or non-numeric text, all of which the
     * setter accepts.
     */
    public String graceInMinutes;
    public String identifier;
    /**
     * The camel-case alarm, key-holder, monitor and gate fields from here to gateCode are separate
     * storage from the underscore alarm_name, alarm_phone, alarm_password and alarm_keys fields
     * below, so a value set through setAlarmName is not seen by getAlarm_name, and the reverse.
     */
    public String alarmNotifyName;
    public String alarmNotifyPhone;
    public String keyIssuedName;
    public String keyIssuedPhone;
    public String monitorName;
    public String monitorPhone;
    public String alarmName;
    public String alarmPhone;
    public String alarmPass;
    public String alarmArm;
    public String alarmDisarm;
    public String gateCode;

    /**
     * contact and name are separate fields, as are biz_phone and phone; setting one of a pair
     * leaves its partner null or unchanged.
     */
    public String contact;
    public String biz_phone;
    public String pd_name;
    public String pd_phone;
    public String p_throughs;
    /**
     * The four link fields hold whatever text was assigned, and nothing here checks that they are
     * well formed, so a reader that opens them must handle empty or malformed text.
     */
    public String map_url;
    public String satellite_url;
    public String property_url;
    public String weblink_url;
    public String pd_clearname;
    public String pd_clearphone;
    public String maint_contact_name;
    public String maint_contact_phone1;
    public String maint_contact_phone2;
    public String park_contact_name;
    public String park_contact_phone;
    /**
     * These flags are Strings, not booleans, so their true and false spellings are whatever the
     * writer stored, and a reader has to compare against that same spelling; an unset flag is
     * null, not false.
     */
    public String delete_after_cite;
    public String delete_after_safe;
    public String enabled;
    public String tow_after_cite;
    /**
     * A day count held as text, for example "30"; a reader that parses it must handle null for a
     * record where it was never set.
     */
    public String rolling_window_days;
    /**
     * districtId, accountId and cid are text identifiers, so "007" and "7" are different values to
     * String.equals even if they parse to the same number.
     */
    public String districtId;
    public String postOrders;
    public String accountId;
    public String cid;
    public String username;
    public String password;
    public String name;
    public String phone;
    public String address;
    public String city;
    public String state;
    public String zip;
    public String notes;
    /**
     * Three tow contacts, each a separate name field and phone field with no link between them, so
     * a name can be set while its phone stays null.
     */
    public String pri_tow_name;
    public String pri_tow_phone;
    public String sec_tow_name;
    public String sec_tow_phone;
    public String third_tow_phone;
    public String third_tow_name;
    public String safelist;
    public String drop_location;
    public String report_type;
    /**
     * Coordinates as text, for example "37.7749" and "-122.4194"; no range or format check is
     * made, so "999" or "abc" is stored as given, and an unset coordinate is null rather than 0.
     */
    public String lat;
    public String lon;
    /**
     * Distinct from alarmName, alarmPhone and alarmPass above; these underscore fields have their
     * own getters and setters, and no code here copies between the two groups.
     */
    public String alarm_name;
    public String alarm_phone;
    public String alarm_password;
    public String alarm_keys;
    /**
     * A modification date held as plain text in whatever format the writer used; nothing here
     * parses, orders or compares it.
     */
    public String datemod;
    /**
     * Separate from name, so an object can carry both an account name and a name that differ.
     */
    public String accountName;
    public String patrolSchedule;
    /**
     * The only field that is not a String; it is null until setPropertyLocations is called.
     */
    public JSONArray propertyLocations;

    public String getAccountId() {
        return accountId;
    }

    /**
     * Each setter accepts null, which the matching getter then returns, so readers of this object
     * must be ready for null in any field.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBiz_phone() {
        return biz_phone;
    }

    public void setBiz_phone(String biz_phone) {
        this.biz_phone = biz_phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPd_name() {
        return pd_name;
    }

    public void setPd_name(String pd_name) {
        this.pd_name = pd_name;
    }

    public String getPd_phone() {
        return pd_phone;
    }

    public void setPd_phone(String pd_phone) {
        this.pd_phone = pd_phone;
    }

    /**
     * p_throughs is passed through unchanged like every other text field here.
     */
    public String getP_throughs() {
        return p_throughs;
    }

    public void setP_throughs(String p_throughs) {
        this.p_throughs = p_throughs;
    }

    public String getReport_type() {
        return report_type;
    }

    public void setReport_type(String report_type) {
        this.report_type = report_type;
    }

    public String getDrop_location() {
        return drop_location;
    }

    public void setDrop_location(String drop_location) {
        this.drop_location = drop_location;
    }

    public String getPri_tow_name() {
        return pri_tow_name;
    }

    public void setPri_tow_name(String pri_tow_name) {
        this.pri_tow_name = pri_tow_name;
    }

    public String getPri_tow_phone() {
        return pri_tow_phone;
    }

    public void setPri_tow_phone(String pri_tow_phone) {
        this.pri_tow_phone = pri_tow_phone;
    }

    public String getSec_tow_name() {
        return sec_tow_name;
    }

    public void setSec_tow_name(String sec_tow_name) {
        this.sec_tow_name = sec_tow_name;
    }

    public String getSec_tow_phone() {
        return sec_tow_phone;
    }

    public void setSec_tow_phone(String sec_tow_phone) {
        this.sec_tow_phone = sec_tow_phone;
    }

    public String getThird_tow_name() {
        return third_tow_name;
    }

    public void setThird_tow_name(String third_tow_name) {
        this.third_tow_name = third_tow_name;
    }

    public String getThird_tow_phone() {
        return third_tow_phone;
    }

    public void setThird_tow_phone(String third_tow_phone) {
        this.third_tow_phone = third_tow_phone;
    }

    public String getTow_after_cite() {
        return tow_after_cite;
    }

    public void setTow_after_cite(String tow_after_cite) {
        this.tow_after_cite = tow_after_cite;
    }

    public String getSafelist() {
        return safelist;
    }

    public void setSafelist(String safelist) {
        this.safelist = safelist;
    }

    public String getMap_url() {
        return map_url;
    }

    public void setMap_url(String map_url) {
        this.map_url = map_url;
    }

    public String getSatellite_url() {
        return satellite_url;
    }

    public void setSatellite_url(String satellite_url) {
        this.satellite_url = satellite_url;
    }

    public String getProperty_url() {
        return property_url;
    }

    public void setProperty_url(String property_url) {
        this.property_url = property_url;
    }

    public String getWeblink_url() {
        return weblink_url;
    }

    public void setWeblink_url(String weblink_url) {
        this.weblink_url = weblink_url;
    }

    public String getPostOrders() {
        return postOrders;
    }

    public void setPostOrders(String postOrders) {
        this.postOrders = postOrders;
    }

    /**
     * Returns the stored text, not a number; Double.parseDouble on it throws NumberFormatException
     * if the writer stored something that is not numeric.
     */
    public String getLat() {
        return lat;
    }

    /**
     * Stores the text as given, so setLat("") is accepted and a later parse of getLat() fails.
     */
    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getRolling_window_days() {
        return rolling_window_days;
    }

    /**
     * setRolling_window_days("30") stores "30"; setRolling_window_days("thirty") is stored too,
     * and only a reader's Integer.parseInt would reject it.
     */
    public void setRolling_window_days(String rolling_window_days) {
        this.rolling_window_days = rolling_window_days;
    }

    public String getPd_clearphone() {
        return pd_clearphone;
    }

    public void setPd_clearphone(String pd_clearphone) {
        this.pd_clearphone = pd_clearphone;
    }

    public String getDelete_after_cite() {
        return delete_after_cite;
    }

    public void setDelete_after_cite(String delete_after_cite) {
        this.delete_after_cite = delete_after_cite;
    }

    public String getDelete_after_safe() {
        return delete_after_safe;
    }

    public void setDelete_after_safe(String delete_after_safe) {
        this.delete_after_safe = delete_after_safe;
    }

    public String getMaint_contact_name() {
        return maint_contact_name;
    }

    public void setMaint_contact_name(String maint_contact_name) {
        this.maint_contact_name = maint_contact_name;
    }

    public String getMaint_contact_phone1() {
        return maint_contact_phone1;
    }

    public void setMaint_contact_phone1(String maint_contact_phone1) {
        this.maint_contact_phone1 = maint_contact_phone1;
    }

    public String getMaint_contact_phone2() {
        return maint_contact_phone2;
    }

    public void setMaint_contact_phone2(String maint_contact_phone2) {
        this.maint_contact_phone2 = maint_contact_phone2;
    }

    public String getPark_contact_name() {
        return park_contact_name;
    }

    public void setPark_contact_name(String park_contact_name) {
        this.park_contact_name = park_contact_name;
    }

    public String getPark_contact_phone() {
        return park_contact_phone;
    }

    public void setPark_contact_phone(String park_contact_phone) {
        this.park_contact_phone = park_contact_phone;
    }

    public String getEnabled() {
        return enabled;
    }

    /**
     * Stores the flag text exactly, so "1", "true" and "yes" are three different values to any
     * reader comparing strings.
     */
    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getPd_clearname() {
        return pd_clearname;
    }

    public void setPd_clearname(String pd_clearname) {
        this.pd_clearname = pd_clearname;
    }

    public String getAlarm_name() {
        return alarm_name;
    }

    public void setAlarm_name(String alarm_name) {
        this.alarm_name = alarm_name;
    }

    public String getAlarm_phone() {
        return alarm_phone;
    }

    public void setAlarm_phone(String alarm_phone) {
        this.alarm_phone = alarm_phone;
    }

    /**
     * Reads the underscore password field, which is separate from the one returned by
     * getAlarmPass.
     */
    public String getAlarm_password() {
        return alarm_password;
    }

    public void setAlarm_password(String alarm_password) {
        this.alarm_password = alarm_password;
    }

    public String getAlarm_keys() {
        return alarm_keys;
    }

    public void setAlarm_keys(String alarm_keys) {
        this.alarm_keys = alarm_keys;
    }

    public String getDatemod() {
        return datemod;
    }

    /**
     * The date text is stored as is, with no format check, so two records can hold the same moment
     * in different spellings.
     */
    public void setDatemod(String datemod) {
        this.datemod = datemod;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCompanyNotes() {
        return companyNotes;
    }

    public void setCompanyNotes(String companyNotes) {
        this.companyNotes = companyNotes;
    }

    public String getGraceInMinutes() {
        return graceInMinutes;
    }

    /**
     * setGraceInMinutes("15") stores the text "15"; a caller wanting a number must convert it, and
     * a value like "15 min" goes in unchanged but fails that conversion.
     */
    public void setGraceInMinutes(String graceInMinutes) {
        this.graceInMinutes = graceInMinutes;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    public String getAlarmNotifyName() {
        return alarmNotifyName;
    }

    public void setAlarmNotifyName(String alarmNotifyName) {
        this.alarmNotifyName = alarmNotifyName;
    }

    public String getAlarmNotifyPhone() {
        return alarmNotifyPhone;
    }

    public void setAlarmNotifyPhone(String alarmNotifyPhone) {
        this.alarmNotifyPhone = alarmNotifyPhone;
    }

    public String getKeyIssuedName() {
        return keyIssuedName;
    }

    public void setKeyIssuedName(String keyIssuedName) {
        this.keyIssuedName = keyIssuedName;
    }

    public String getKeyIssuedPhone() {
        return keyIssuedPhone;
    }

    public void setKeyIssuedPhone(String keyIssuedPhone) {
        this.keyIssuedPhone = keyIssuedPhone;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public void setMonitorName(String monitorName) {
        this.monitorName = monitorName;
    }

    public String getMonitorPhone() {
        return monitorPhone;
    }

    public void setMonitorPhone(String monitorPhone) {
        this.monitorPhone = monitorPhone;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public String getAlarmPhone() {
        return alarmPhone;
    }

    public void setAlarmPhone(String alarmPhone) {
        this.alarmPhone = alarmPhone;
    }

    /**
     * Returns alarmPass, not alarm_password; the two are set through different setters.
     */
    public String getAlarmPass() {
        return alarmPass;
    }

    public void setAlarmPass(String alarmPass) {
        this.alarmPass = alarmPass;
    }

    public String getAlarmArm() {
        return alarmArm;
    }

    public void setAlarmArm(String alarmArm) {
        this.alarmArm = alarmArm;
    }

    public String getAlarmDisarm() {
        return alarmDisarm;
    }

    public void setAlarmDisarm(String alarmDisarm) {
        this.alarmDisarm = alarmDisarm;
    }

    public String getGateCode() {
        return gateCode;
    }

    public void setGateCode(String gateCode) {
        this.gateCode = gateCode;
    }

    /**
     * The location-suffixed fields hold one set of location values beside the account-level ones;
     * cidlocation, accountIdlocation and enabledlocation are distinct from cid, accountId and
     * enabled, and nothing here copies values between them or into propertyLocations.
     */
    public String enabledlocation;
    /**
     * Unlock and lock times are held as text in the writer's own format, so comparing them as
     * strings only gives time order if every writer used the same fixed-width format.
     */
    public String timeUnlocklocation;
    public String timeLocklocation;
    /**
     * A quantity held as text, for example "4"; readers must parse it and handle null.
     */
    public String quantitylocation;
    public String namelocation;
    public String cidlocation;
    public String accountIdlocation;
    public String plIdlocation;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Returns the same array object that was stored, so a caller that adds or removes entries
     * through it changes this object's list as well; it returns null if the setter was never
     * called.
     */
    public JSONArray getPropertyLocations() {
        return propertyLocations;
    }

    /**
     * Keeps the reference passed in rather than a copy, so later edits the caller makes to that
     * array show up here; passing null clears the list.
     */
    public void setPropertyLocations(JSONArray propertyLocations) {
        this.propertyLocations = propertyLocations;
    }

    public String getPlIdlocation() {
        return plIdlocation;
    }

    public void setPlIdlocation(String plIdlocation) {
        this.plIdlocation = plIdlocation;
    }

    public String getAccountIdlocation() {
        return accountIdlocation;
    }

    public void setAccountIdlocation(String accountIdlocation) {
        this.accountIdlocation = accountIdlocation;
    }

    public String getCidlocation() {
        return cidlocation;
    }

    public void setCidlocation(String cidlocation) {
        this.cidlocation = cidlocation;
    }

    public String getNamelocation() {
        return namelocation;
    }

    public void setNamelocation(String namelocation) {
        this.namelocation = namelocation;
    }

    public String getQuantitylocation() {
        return quantitylocation;
    }

    public void setQuantitylocation(String quantitylocation) {
        this.quantitylocation = quantitylocation;
    }

    public String getTimeLocklocation() {
        return timeLocklocation;
    }

    public void setTimeLocklocation(String timeLocklocation) {
        this.timeLocklocation = timeLocklocation;
    }

    public String getTimeUnlocklocation() {
        return timeUnlocklocation;
    }

    public void setTimeUnlocklocation(String timeUnlocklocation) {
        this.timeUnlocklocation = timeUnlocklocation;
    }

    public String getEnabledlocation() {
        return enabledlocation;
    }

    public void setEnabledlocation(String enabledlocation) {
        this.enabledlocation = enabledlocation;
    }

    /**
     * The schedule is stored as plain text; nothing in this class parses or checks it.
     */
    public String getPatrolSchedule() {
        return patrolSchedule;
    }

    public void setPatrolSchedule(String patrolSchedule) {
        this.patrolSchedule = patrolSchedule;
    }
}
