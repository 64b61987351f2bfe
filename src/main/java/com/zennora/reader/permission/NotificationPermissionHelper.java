package com.zennora.reader.permission;

public class NotificationPermissionHelper {
}
