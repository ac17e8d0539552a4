package sg.vallavio.audio;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.utils.Base64Coder;
import sg.vallavio.utils.DataUtils;
import sg.vallavio.utils.MiscUtils;
import sg.vallavio.utils.json.IJSONifyableObject;
import sg.vallavio.utils.json.JSONUtils;

public class MusicPlayerStatus implements IJSONifyableObject {
	private boolean isPlayingStation;
	private boolean isPlayingFile;
	private boolean isPlaybackPaused;
	private boolean lastPlayingWasStation;
	private boolean lastPlayingWasFile;

	private Station selectedStation;
	private ArrayList<AudioFileInformation> audioFilesPlaylist;
	private int selectedAudioFileIndexInPlaylist;
	private PlaybackMode audioFilesPlaylistPlaybackMode;

	public MusicPlayerStatus() {
		this.isPlayingStation = false;
		this.isPlayingFile = false;
		this.isPlaybackPaused = false;
		this.lastPlayingWasStation = false;
		this.lastPlayingWasFile = false;
		this.selectedStation = null;
		this.audioFilesPlaylist = new ArrayList<AudioFileInformation>();
		this.selectedAudioFileIndexInPlaylist = -1;
		this.audioFilesPlaylistPlaybackMode = PlaybackMode.NoRepeat;
	}

	public MusicPlayerStatus(MusicPlayerStatus ref) {
		this.isPlayingStation = ref.isPlayingStation;
		this.isPlayingFile = ref.isPlayingFile;
		this.isPlaybackPaused = ref.isPlaybackPaused;
		this.selectedStation = ref.selectedStation;

		this.lastPlayingWasFile = ref.lastPlayingWasFile;
		this.lastPlayingWasStation = ref.lastPlayingWasStation;

		this.audioFilesPlaylist = new ArrayList<AudioFileInformation>(ref.audioFilesPlaylist);
		if (this.audioFilesPlaylist.size() > 1) {
			this.audioFilesPlaylistPlaybackMode = PlaybackMode.RepeatPlaylist;
		} else {
			this.audioFilesPlaylistPlaybackMode = ref.audioFilesPlaylistPlaybackMode;
		}

		this.selectedAudioFileIndexInPlaylist = ref.selectedAudioFileIndexInPlaylist;
	}

	public MusicPlayerStatus(JSONObject json) {
		this.isPlayingStation = DataUtils.getBoolValue(json.opt("isPlayingStation"));
		this.isPlayingFile = DataUtils.getBoolValue(json.opt("isPlayingFile"));
		this.isPlaybackPaused = DataUtils.getBoolValue(json.opt("isPlaybackPaused"));
		this.lastPlayingWasStation = DataUtils.getBoolValue(json.opt("lastPlayingWasStation"));
		this.lastPlayingWasFile = DataUtils.getBoolValue(json.opt("lastPlayingWasFile"));

		// Try to deserialize the selected station, ignore if it fails
		try {
			this.selectedStation = (Station) MiscUtils.bytesToObject(Base64Coder.decode(json.optString("selectedStation")));
		} catch (Throwable e) {
		}

		// Try to deserialize the personal playlist
		this.audioFilesPlaylist = new ArrayList<AudioFileInformation>();
		JSONArray json_audioFilesList = json.optJSONArray("audioFilesPlaylist");
		if (json_audioFilesList != null) {
			int numFiles = json_audioFilesList.length();
			for (int fileIndex = 0; fileIndex < numFiles; fileIndex++) {
				JSONObject json_file = json_audioFilesList.optJSONObject(fileIndex);
				if (json_file != null) {
					AudioFileInformation audioFile = new AudioFileInformation(json_file);
					if (audioFile.isValid()) {
						this.audioFilesPlaylist.add(audioFile);
					}
				}
			}
		}

		// Fix the playback type
		if (this.audioFilesPlaylist.size() > 1) {
			this.audioFilesPlaylistPlaybackMode = PlaybackMode.RepeatPlaylist;
		} else {
			try {
				this.audioFilesPlaylistPlaybackMode = PlaybackMode.valueOf(json.optString("audioFilesPlaylistPlaybackMode"));
			} catch (Throwable e) {
				this.audioFilesPlaylistPlaybackMode = PlaybackMode.NoRepeat;
			}
		}

		this.selectedAudioFileIndexInPlaylist = json.optInt("selectedAudioFileIndexInPlaylist");
	}

	public boolean lastPlayingWasFile() {
		return this.lastPlayingWasFile;
	}

	public boolean lastPlayingWasStation() {
		return this.lastPlayingWasStation;
	}

	public AudioFileInformation getNowPlayingAudioFile() {
		return isPlayingFile ? getSelectedAudioFile() : null;
	}

	public AudioFileInformation getSelectedAudioFile() {
		return (selectedAudioFileIndexInPlaylist >= 0 && selectedAudioFileIndexInPlaylist < audioFilesPlaylist.size()) ? audioFilesPlaylist.get(selectedAudioFileIndexInPlaylist) : null;
	}

	public Station getSelectedStation() {
		return this.selectedStation;
	}

	public Station getNowPlayingStation() {
		return isPlayingStation ? getSelectedStation() : null;
	}

	public AudioFileInformation[] getAudioFilesPlaylist() {
		return audioFilesPlaylist.toArray(new AudioFileInformation[0]);
	}

	public int getSelectedAudioFileIndexInPlaylist() {
		return this.selectedAudioFileIndexInPlaylist;
	}

	public PlaybackMode getAudioFilesPlaylistPlaybackMode() {
		return this.audioFilesPlaylistPlaybackMode;
	}

	public boolean isPlayingStation() {
		return this.isPlayingStation == true;
	}

	public boolean isPlayingFile() {
		return this.isPlayingFile == true;
	}

	public boolean isPlaybackStarted() {
		return this.isPlayingFile == true || this.isPlayingStation == true;
	}

	public boolean isPlaybackPaused() {
		return this.isPlaybackPaused == true;
	}

	public boolean isPlayingFilePaused() {
		return this.isPlayingFile && this.isPlaybackPaused;
	}

	public boolean isPlayingStationPaused() {
		return this.isPlayingStation && this.isPlaybackPaused;
	}

	public AudioFileInformation getNextAudioFileInPlaylist() {
		return (selectedAudioFileIndexInPlaylist + 1 >= 0 && selectedAudioFileIndexInPlaylist + 1 < audioFilesPlaylist.size()) ? audioFilesPlaylist.get(selectedAudioFileIndexInPlaylist + 1) : null;
	}

	void setLastPlayingWasFile() {
		this.lastPlayingWasStation = false;
		this.lastPlayingWasFile = true;
	}

	void setLastPlayingWasStation() {
		this.lastPlayingWasStation = true;
		this.lastPlayingWasFile = false;
	}

	void setIsPlayingStation(boolean value) {
		this.isPlayingStation = value;
	}

	void setIsPlayingFile(boolean value) {
		this.isPlayingFile = value;
	}

	void setIsPlaybackPaused(boolean value) {
		this.isPlaybackPaused = value;
	}

	void setSelectedStation(Station _selectedStation) {
		this.selectedStation = _selectedStation;
	}

	void setSelectedAudioFileIndexInPlaylist(int _selectedAudioFileIndexInPlaylist) {
		this.selectedAudioFileIndexInPlaylist = _selectedAudioFileIndexInPlaylist;
	}

	void setAudioFilesPlaylistPlaybackMode(PlaybackMode value) {
		this.audioFilesPlaylistPlaybackMode = value;
	}

	ArrayList<AudioFileInformation> audioFilesPlaylist() {
		return this.audioFilesPlaylist;
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}

	@Override
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("isPlayingStation", JSONUtils.toJSON(isPlayingStation));
			json.put("isPlayingFile", JSONUtils.toJSON(isPlayingFile));
			json.put("isPlaybackPaused", JSONUtils.toJSON(isPlaybackPaused));
			json.put("lastPlayingWasFile", JSONUtils.toJSON(lastPlayingWasFile));
			json.put("lastPlayingWasStation", JSONUtils.toJSON(lastPlayingWasStation));
			// Try to serialize, ignore if can't
			try {
				json.put("selectedStation", (selectedStation == null) ? null : new String(Base64Coder.encode(MiscUtils.objectToBytes(selectedStation))));
			} catch (Throwable e) {
			}
			json.put("audioFilesPlaylist", JSONUtils.toJSON(audioFilesPlaylist));
			json.put("selectedAudioFileIndexInPlaylist", JSONUtils.toJSON(selectedAudioFileIndexInPlaylist));
			json.put("audioFilesPlaylistPlaybackMode", audioFilesPlaylistPlaybackMode == null ? "" : audioFilesPlaylistPlaybackMode.name());
		} catch (JSONException e) {
		}
		return json;
	}

	public static enum PlaybackMode {
		NoRepeat, RepeatSong, RepeatPlaylist
	};
}
