/*
 * Looks up the id of a resource by type and name in the running app's own package, through
 * Android's Resources.getIdentifier.
 */
package com.q1.q1sdk;

import android.content.Context;

public class MResource {
	/**
	 * The id of the app's resource of that type ("layout", "id", "menu", ...) and name; 0 where there is none.
	 */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
