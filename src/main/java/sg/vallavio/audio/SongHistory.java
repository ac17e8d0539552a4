package sg.vallavio.audio;

import java.util.ArrayList;

public class SongHistory {
	private final ArrayList<Song> metas;
	private final int maxSize;

	public SongHistory(int _maxSize) {
		metas = new ArrayList<Song>();
		maxSize = _maxSize;
	}

	public synchronized void add(Song musicMeta) {
		metas.add(musicMeta);
		while (metas.size() > maxSize) {
			metas.remove(0);
		}
	}

	public synchronized Song getLast() {
		return get(0);
	}

	public synchronized Song get(int pos) {
		int inverted_pos = metas.size() - 1 - pos;
		return (inverted_pos >= 0 && inverted_pos < metas.size()) ? metas.get(inverted_pos) : null;
	}
}
