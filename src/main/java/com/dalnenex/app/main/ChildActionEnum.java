package com.dalnenex.app.main;

/**
 * Report actions and child-screen codes. Values are used as request and result codes, so each is
 * distinct, at least 1 (never RESULT_OK or RESULT_CANCELED) and clear of BaseActivity's 1-4.
 */
public enum ChildActionEnum {
	ACTIVITY_REPORT(10),
	ACTIVITY_ARREST(11),
	ACTIVITY_FI(12),
	ACTIVITY_INCIDENT(13),
	ACTIVITY_MAINTENANCE(14),
	ACTIVITY_PARKING(15),
	ACTIVITY_PATROL(16),
	ACTIVITY_VEHICLEINSPECTION(17),
	ACTIVITY_WARNING(18),
	ACTIVITY_VEHICLE(20),
	ACTIVITY_VEHICLELIST(21),
	ACTIVITY_INDIVIDUALLIST(22);

	private final int value;

	private ChildActionEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
