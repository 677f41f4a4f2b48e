/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.galtevio.screenmusicplayer;

public final class Manifest {

	public static final class permission {

		public static final String C2D_MESSAGE = "com.galtevio.screenmusicplayer.permission.C2D_MESSAGE";

	}

}
