// Stand-in for Google Play services' API handle.
package com.google.android.gms.common.api;

public final class Api {
}
