// Stand-in for the Google Mobile Ads SDK: the (empty) status passed when initialisation completes.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
