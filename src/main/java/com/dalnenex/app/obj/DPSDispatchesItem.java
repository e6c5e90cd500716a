/*
 * Holds the details of one dispatch call as plain text fields with getters and setters and no
 * logic of its own. Every field is a String that starts null, and each value is stored exactly as
 * given, so times, counts and notify fields keep whatever text the caller supplies.
 */
package com.dalnenex.app.obj;

public class DPSDispatchesItem {

    /**
     * Account, account id and officer id are stored independently; nothing here checks that they
     * belong together.
     */
    private String account,
            accountId,
            officerId;
    /**
     * vehicles and individuals each hold one whole string, kept apart from the single vehicle and
     * individual fields below. Setting one side never updates the other.
     */
    private String dispatcher,
            vehicles,
            individuals;

    /**
     * Times such as callDateTime, timeArrive and timeClear are strings with no format check, so
     * any parsing or ordering of them is left to the caller.
     */
    private String recordId,
                    dispatchType,
                    callDateTime,
                    timeArrive,
                    timeClear,
                    timeEstimated,
                    timePoliceArrive,
                    notifyPolice,
                    notifyFire,
                    notifyEMT,
                    address,
                    address2,
                    city,
                    zip,
                    location,
                    incidentNumber,
                    operator,
                    alarmSignal,
                    alarmZone,
                    alarmNotify,
                    keyArrive,
                    keyDepart,
                    notes,
                    history,
                    state,
                    assistCount,
                    assistList;

    /**
     * The details of one vehicle and of one individual are kept field by field, next to the
     * whole-text vehicles and individuals values.
     */
    private String   makevehicle, modelvehicle, colorvehicle, statevehicle, platevehicle, expiresvehicle;
    private String   firstnameindi, lastnameindi, midlenameindi, phoneindi, emailindi;

    /**
     * Like every getter in this class, it returns null until its setter has been called.
     */
    public String getMakevehicle() {
        return makevehicle;
    }

    public void setMakevehicle(String makevehicle) {
        this.makevehicle = makevehicle;
    }

    public String getModelvehicle() {
        return modelvehicle;
    }

    public void setModelvehicle(String modelvehicle) {
        this.modelvehicle = modelvehicle;
    }

    public String getColorvehicle() {
        return colorvehicle;
    }

    public void setColorvehicle(String colorvehicle) {
        this.colorvehicle = colorvehicle;
    }

    public String getStatevehicle() {
        return statevehicle;
    }

    public void setStatevehicle(String statevehicle) {
        this.statevehicle = statevehicle;
    }

    public String getPlatevehicle() {
        return platevehicle;
    }

    public void setPlatevehicle(String platevehicle) {
        this.platevehicle = platevehicle;
    }

    public String getExpiresvehicle() {
        return expiresvehicle;
    }

    public void setExpiresvehicle(String expiresvehicle) {
        this.expiresvehicle = expiresvehicle;
    }

    public String getFirstnameindi() {
        return firstnameindi;
    }

    public void setFirstnameindi(String firstnameindi) {
        this.firstnameindi = firstnameindi;
    }

    public String getLastnameindi() {
        return lastnameindi;
    }

    public void setLastnameindi(String lastnameindi) {
        this.lastnameindi = lastnameindi;
    }

    public String getMidlenameindi() {
        return midlenameindi;
    }

    public void setMidlenameindi(String midlenameindi) {
        this.midlenameindi = midlenameindi;
    }

    public String getPhoneindi() {
        return phoneindi;
    }

    public void setPhoneindi(String phoneindi) {
        this.phoneindi = phoneindi;
    }

    public String getEmailindi() {
        return emailindi;
    }

    public void setEmailindi(String emailindi) {
        this.emailindi = emailindi;
    }



    public String getIndividuals() {
        return individuals;
    }

    public void setIndividuals(String individuals) {
        this.individuals = individuals;
    }

    public String getVehicles() {
        return vehicles;
    }

    public void setVehicles(String vehicles) {
        this.vehicles = vehicles;
    }

    public String getDispatcher() {
        return dispatcher;
    }

    public void setDispatcher(String dispatcher) {
        this.dispatcher = dispatcher;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getOfficerId() {
        return officerId;
    }

    public void setOfficerId(String officerId) {
        this.officerId = officerId;
    }

    /**
     * assistCount is text, not a number, and is never checked against assistList. A caller that
     * needs a count must parse it.
     */
    public String getAssistCount() {
        return assistCount;
    }

    public void setAssistCount(String assistCount) {
        this.assistCount = assistCount;
    }

    public String getAssistList() {
        return assistList;
    }

    public void setAssistList(String assistList) {
        this.assistList = assistList;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getDispatchType() {
        return dispatchType;
    }

    public void setDispatchType(String dispatchType) {
        this.dispatchType = dispatchType;
    }

    public String getCallDateTime() {
        return callDateTime;
    }

    public void setCallDateTime(String callDateTime) {
        this.callDateTime = callDateTime;
    }

    public String getTimeArrive() {
        return timeArrive;
    }

    public void setTimeArrive(String timeArrive) {
        this.timeArrive = timeArrive;
    }

    public String getTimeClear() {
        return timeClear;
    }

    public void setTimeClear(String timeClear) {
        this.timeClear = timeClear;
    }

    public String getTimeEstimated() {
        return timeEstimated;
    }

    public void setTimeEstimated(String timeEstimated) {
        this.timeEstimated = timeEstimated;
    }

    public String getTimePoliceArrive() {
        return timePoliceArrive;
    }

    public void setTimePoliceArrive(String timePoliceArrive) {
        this.timePoliceArrive = timePoliceArrive;
    }

    /**
     * The notify fields stay as the text given, not as booleans, unlike the report classes that
     * turn flags into "1" or "0".
     */
    public String getNotifyPolice() {
        return notifyPolice;
    }

    public void setNotifyPolice(String notifyPolice) {
        this.notifyPolice = notifyPolice;
    }

    public String getNotifyFire() {
        return notifyFire;
    }

    public void setNotifyFire(String notifyFire) {
        this.notifyFire = notifyFire;
    }

    public String getNotifyEMT() {
        return notifyEMT;
    }

    public void setNotifyEMT(String notifyEMT) {
        this.notifyEMT = notifyEMT;
    }

    /**
     * Address parts are stored separately and never combined here. A caller building a full
     * address must join address, address2, city and zip itself.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIncidentNumber() {
        return incidentNumber;
    }

    public void setIncidentNumber(String incidentNumber) {
        this.incidentNumber = incidentNumber;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getAlarmSignal() {
        return alarmSignal;
    }

    public void setAlarmSignal(String alarmSignal) {
        this.alarmSignal = alarmSignal;
    }

    public String getAlarmZone() {
        return alarmZone;
    }

    public void setAlarmZone(String alarmZone) {
        this.alarmZone = alarmZone;
    }

    public String getAlarmNotify() {
        return alarmNotify;
    }

    public void setAlarmNotify(String alarmNotify) {
        this.alarmNotify = alarmNotify;
    }

    public String getKeyArrive() {
        return keyArrive;
    }

    public void setKeyArrive(String keyArrive) {
        this.keyArrive = keyArrive;
    }

    public String getKeyDepart() {
        return keyDepart;
    }

    public void setKeyDepart(String keyDepart) {
        this.keyDepart = keyDepart;
    }

    /**
     * notes and history are separate strings, so setting notes leaves history unchanged.
     */
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    /**
     * This state field is separate from statevehicle, which holds the vehicle's state.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

}
