// Stand-in for the ads service's AdRequest (not rebuilt here): only what SMP_S_1 calls.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}

	}

}
