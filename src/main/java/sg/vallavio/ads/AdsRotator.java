/*
 * An abstract ad source that runs as a Runnable. It holds the current Ad, a station and a list of
 * listeners kept through weak references, so registering a listener does not keep it alive. reInit
 * clears the ad, changes the station if a non-empty one is given, drops listeners that have been
 * collected, and then calls the subclass's run() on the calling thread.
 */
package sg.vallavio.ads;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AdsRotator implements Runnable {

	protected boolean isPlaying;

	public boolean					doClick;

	protected String		uid;

	/**
	 * Entries are pruned lazily whenever listeners are added, removed or read; clearListeners is
	 * the only call that removes live entries in bulk.
	 */
	protected List<WeakReference<IAdsListener>>	adsListener					= new ArrayList<WeakReference<IAdsListener>>();
	protected String[]		adCategories;
	protected String		station;
	public Ad				mAd;

	public static final int			GET_AD_INTERVAL_MS	= 1000;

	public void reInit(String _station)
	{
		// Cleared before run(), so forceRotate returns null unless run() sets a new ad.
		this.mAd = null;
		// An empty string keeps the current station; forceRotate relies on this to rotate without
		// changing station.
		if (!"".equals(_station))
			this.station = _station;
		// Passing null removes only entries whose referents have been collected, because a cleared
		// reference's get() returns null.
		this.removeListener(null);
		this.run();
	}

	public Ad forceRotate()
	{
		this.reInit("");
		return this.mAd;
	}

	public void setDoClick(boolean _doClick)
	{
		this.doClick = _doClick;
	}

	public Ad getCurrentAd()
	{
		return this.mAd;
	}

	public String getUid()
	{
		return uid;
	}

	public synchronized void addListener(IAdsListener _listener)
	{
		updateListeners();
		// Callers must keep their own strong reference, or the listener is dropped at the next
		// prune.
		adsListener.add(new WeakReference<AdsRotator.IAdsListener>(_listener));
	}

	public synchronized void removeListener(IAdsListener _listener)
	{
		Iterator<WeakReference<IAdsListener>> iterator = adsListener.iterator();
		while(iterator.hasNext()) 
		{
			WeakReference<IAdsListener> weakRef = iterator.next();
			if(weakRef.get() == null || weakRef.get() == _listener)
				iterator.remove();
		}
	}

	public synchronized void clearListeners()
	{
		adsListener.clear();
	}
	
	private synchronized void updateListeners()
	{
		Iterator<WeakReference<IAdsListener>> iterator = adsListener.iterator();
		while(iterator.hasNext()) 
		{
			WeakReference<IAdsListener> weakRef = iterator.next();
			if(weakRef.get() == null)
				iterator.remove();
		}
	}
	
	public List<IAdsListener> getListeners()
	{
		updateListeners();
		List<IAdsListener> listeners = new ArrayList<IAdsListener>();
		Iterator<WeakReference<IAdsListener>> iterator = adsListener.iterator();
		while(iterator.hasNext()) 
		{
			WeakReference<IAdsListener> weakRef = iterator.next();
			listeners.add(weakRef.get());
		}

		return listeners;
	}

	public interface IAdsListener {
		public void ad__clicked(Ad ad);
		public void ad__changed(Ad ad, View image);
	}

}
