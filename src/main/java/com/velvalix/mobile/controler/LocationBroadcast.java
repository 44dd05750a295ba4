/*
 * Holds the warning rules and feeds each fix to all of them, in the order they were added. Rules
 * added while reminding is true are also remembered, so stop drops only those and keeps the
 * earlier ones, while logout drops all of them.
 */
package com.velvalix.mobile.controler;

import android.location.Location;

import com.velvalix.mobile.message.YesMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 把每个定位点分发给各个预警行为
 */
public class LocationBroadcast {

	private List<YesMessage> messages = new ArrayList<YesMessage>();

	// 提醒期间加入的行为，停止提醒时移除
	private List<YesMessage> remindMessages = new ArrayList<YesMessage>();

	private boolean reminding = false;

	public void addMessage(YesMessage message) {
		messages.add(message);
		if (reminding) {
			remindMessages.add(message);
		}
	}

	public void sendBroadcast(Location location) {
		// Iterates over a copy so a rule added during dispatch doesn't disturb the loop; the new
		// rule first sees the next fix.
		for (YesMessage message : new ArrayList<YesMessage>(messages)) {
			message.calculate(location);
		}
	}

	public void setReminding(boolean reminding) {
		this.reminding = reminding;
	}

	public void stop() {
		messages.removeAll(remindMessages);
		remindMessages.clear();
	}

	public void logout() {
		messages.clear();
		remindMessages.clear();
	}
}
