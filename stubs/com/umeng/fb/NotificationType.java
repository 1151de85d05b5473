// Stand-in for Umeng's feedback SDK: how a new reply is announced.
package com.umeng.fb;

public enum NotificationType {
	AlertDialog, NotificationBar
}
