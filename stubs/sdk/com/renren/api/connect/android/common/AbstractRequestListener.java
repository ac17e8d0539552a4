// Stand-in for the RenRen Connect Android SDK (com.renren.api.connect.android.common.AbstractRequestListener): the outcome
// of a stand-in request.
package com.renren.api.connect.android.common;

import com.renren.api.connect.android.exception.RenrenError;

public abstract class AbstractRequestListener<T> {
	public abstract void onComplete(T bean);

	public abstract void onRenrenError(RenrenError renrenError);

	public abstract void onFault(Throwable fault);
}
