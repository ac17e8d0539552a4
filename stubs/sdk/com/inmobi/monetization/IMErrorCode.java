// Stand-in for the InMobi SDK 4 (com.inmobi.monetization.IMErrorCode): why a native ad request failed.
package com.inmobi.monetization;

public enum IMErrorCode {
	NO_FILL
}
