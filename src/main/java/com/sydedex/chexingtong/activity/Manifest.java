/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.sydedex.chexingtong.activity;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.sydedex.chexingtong.activity.permission.JPUSH_MESSAGE";
	}
}
