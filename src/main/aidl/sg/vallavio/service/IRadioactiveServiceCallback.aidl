package sg.vallavio.service;

/**
 * Events from RadioactiveService to each registered client. Stations and songs are sent as
 * Java-serialized bytes, player status as MusicPlayerStatus JSON text.
 */
interface IRadioactiveServiceCallback {
	void onCriticalError(String error);
	void onInit(String serializedMusicPlayerStatus, in byte[] currentMusicMeta);
	void onMusicBufferStatusUpdate(int percentFilled);
	void onMusicCurrentPositionUpdate(int currentPosition);
	void onMusicTotalDurationUpdate(int totalDuration);
	void onObleNoAdUpdate(String serializedAdInfo);
	void onSongUpdate(in byte[] metadataBytes);
	void onMusicStatusUpdate(int statusStringResId, String parameterCanBeNull);
	void onStationChanged(in byte[] musicStation);
	void onStartPlayback(String serializedMusicPlayerStatus);
	void onStopPlayback(String serializedMusicPlayerStatus);
	void onPauseAudioFilePlayback(String serializedMusicPlayerStatus);
	void onResumeAudioFilePlayback(String serializedMusicPlayerStatus);
	void onStopTimerActivated();
	void onAudioStreamStart(boolean oldEvent, in byte[] musicStation);
	void onAudioStreamStop(boolean oldEvent, in byte[] musicStation, int streamDurationSeconds);
	void onFileDownloadOperationCompleted(String url, boolean bCompletedWithError);
}
