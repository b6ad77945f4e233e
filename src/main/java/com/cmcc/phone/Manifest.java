/*
 * Holds a custom permission name as a string constant for lookup.
 */
package com.cmcc.phone;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String GetuiService = "getui.permission.GetuiService";
	}
}
