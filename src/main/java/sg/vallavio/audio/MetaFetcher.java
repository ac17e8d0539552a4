package sg.vallavio.audio;

import android.os.AsyncTask;
import android.os.Handler;

import sg.vallavio.api.RadioactiveAPIResponse;
import sg.vallavio.api.RadioactiveMeta;
import sg.vallavio.api.RadioactiveMetaAPI;
import sg.vallavio.utils.StringUtils;

public final class MetaFetcher implements Runnable {

    public static final String LOG_TAG = "Radioactive.Music.MetaFetcher";
    public static final int kMaxDelayMetaFetchingInSeconds = 10;
    public static final int kMinDelayMetaFetchingInSeconds = 5;

    public final Handler handler;
    public final String stationId;
    protected int delayMetaFetchingInSeconds = MetaFetcher.kMinDelayMetaFetchingInSeconds;
    protected final long listenerCode;
    protected Song lastMeta = null;
    protected boolean bDie = false;
    protected boolean bFirstMeta = true;
    protected boolean bFirstLaunch = true;

    public MetaFetcher(Handler appHandler, Station station, long _listenerCode, boolean bUserAction) {
	this.handler = appHandler;
	this.stationId = station.id;
	this.listenerCode = _listenerCode;
    }

    public void die(boolean bUserAction) {
	this.handler.removeCallbacks(this);
	this.bDie = true;
	this.handler.postAtFrontOfQueue(this);
    }

    @Override
    public void run() {
	new MetaFetcherTask().execute(new String[0]);
    }

    class MetaFetcherTask extends AsyncTask<String, Void, Boolean> {

	@Override
	protected Boolean doInBackground(String... params) {
	    if (MetaFetcher.this.bFirstLaunch) {
		MetaFetcher.this.bFirstLaunch = false;
	    }
	    if (MetaFetcher.this.bDie) {
		return Boolean.FALSE;
	    }
	    
	    final RadioactiveAPIResponse resp = RadioactiveMetaAPI.getMeta(true, stationId,
		    MetaFetcher.this.lastMeta != null ?
					       MetaFetcher.this.lastMeta.songId
				       : null, 0, 0);
	    if (resp != null) {
		if (resp.payload instanceof RadioactiveMeta) {
		    final RadioactiveMeta meta = (RadioactiveMeta) resp.payload;
		    final Song newMeta = meta.currentSong;

		    final Song _lastMeta = MetaFetcher.this.lastMeta;
		    if (newMeta != null && (_lastMeta == null || !_lastMeta.equals(newMeta)) && (newMeta.artist != null) && (newMeta.title != null)) {
			MetaFetcher.this.lastMeta = newMeta;
			if (!MetaFetcher.this.bDie) {
			    AudioCoreEventsManager.updateMetaData(MetaFetcher.this.listenerCode, newMeta);
			}
			return MetaFetcher.this.bDie ? Boolean.FALSE : Boolean.TRUE;
		    }
		}
	    }

	    return Boolean.FALSE;
	}

	@Override
	protected void onPostExecute(Boolean success) {
	    if (!MetaFetcher.this.bDie) {
		if (success == Boolean.TRUE && !StringUtils.IsNullOrEmpty(MetaFetcher.this.lastMeta.songId)) {
		    if (MetaFetcher.this.bFirstMeta) {
			MetaFetcher.this.bFirstMeta = false;
			MetaFetcher.this.delayMetaFetchingInSeconds = MetaFetcher.kMinDelayMetaFetchingInSeconds;
		    }
		    else {
			MetaFetcher.this.delayMetaFetchingInSeconds = MetaFetcher.kMaxDelayMetaFetchingInSeconds;
		    }
		}
		else {
		    if (MetaFetcher.this.delayMetaFetchingInSeconds == MetaFetcher.kMaxDelayMetaFetchingInSeconds) {
			MetaFetcher.this.delayMetaFetchingInSeconds /= 4;
		    }
		    else {
			MetaFetcher.this.delayMetaFetchingInSeconds /= 2;
		    }
		    if (MetaFetcher.this.delayMetaFetchingInSeconds < MetaFetcher.kMinDelayMetaFetchingInSeconds) {
			MetaFetcher.this.delayMetaFetchingInSeconds = MetaFetcher.kMinDelayMetaFetchingInSeconds;
		    }

		}
		MetaFetcher.this.handler.postDelayed(MetaFetcher.this, MetaFetcher.this.delayMetaFetchingInSeconds * 1000);
	    }
	}
    }
}
