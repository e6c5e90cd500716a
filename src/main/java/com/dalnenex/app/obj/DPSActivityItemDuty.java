package com.dalnenex.app.obj;

import java.io.Serializable;

/**
 * Element type of DPSActivityItem's duty list. The duties are sent from the dutiesPerform text,
 * so no member is read from this class.
 */
public class DPSActivityItemDuty implements Serializable {

	private static final long serialVersionUID = 1L;
}
