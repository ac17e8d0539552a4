/*
 * Callback interface that supplies an Android Handler and receives a finished
 * RadioactiveAPIResponse.
 */
package sg.vallavio.api;

import android.os.Handler;

public interface RadioactiveAPIResponseListener {
  public Handler RadioactiveAPI__getThreadHandler();
  public void RadioactiveAPI__onResponse(RadioactiveAPIResponse response);
}
