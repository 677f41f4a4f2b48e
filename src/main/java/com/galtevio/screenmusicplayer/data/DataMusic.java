/*
 * Plain mutable holder for one song's fields. The full constructor sets all eight fields. The
 * no-argument constructor leaves id at 0, the play flag false and every object field null. Each
 * getter returns its field as stored, and each setter stores its argument as given.
 */
package com.galtevio.screenmusicplayer.data;

/**
 * One song of the music library, as Help.listOfSongs reads it from MediaStore. id is the song's
 * position in that list; song_is_play marks the song that plays.
 */
public class DataMusic {

	private int id = 0;
	/**
	 * Boxed Long, like the folder id and duration, so it stays null until set; unboxing it while
	 * null throws a NullPointerException.
	 */
	private Long song_id = null;
	private String song_title = null;
	private String song_folder = null;
	private Long song_folder_id = null;
	/**
	 * The tests treat this as milliseconds: 65000 shows as 01:05.
	 */
	private Long song_duration = null;
	private String song_path = null;
	/**
	 * Only this flag marks the playing song, and nothing here keeps two songs from both having it
	 * set.
	 */
	private boolean song_is_play = false;

	public DataMusic() {}

	public DataMusic(int id, Long song_id, String song_title, String song_folder, Long song_folder_id, Long song_duration, String song_path, boolean song_is_play) {
		this.id = id;
		this.song_id = song_id;
		this.song_title = song_title;
		this.song_folder = song_folder;
		this.song_folder_id = song_folder_id;
		this.song_duration = song_duration;
		this.song_path = song_path;
		this.song_is_play = song_is_play;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Long getSong_id() {
		return this.song_id;
	}

	public void setSong_id(Long song_id) {
		this.song_id = song_id;
	}

	public String getSong_title() {
		return this.song_title;
	}

	public void setSong_title(String song_title) {
		this.song_title = song_title;
	}

	public String getSong_folder() {
		return this.song_folder;
	}

	public void setSong_folder(String song_folder) {
		this.song_folder = song_folder;
	}

	public Long getSong_folder_id() {
		return this.song_folder_id;
	}

	public void setSong_folder_id(Long song_folder_id) {
		this.song_folder_id = song_folder_id;
	}

	public Long getSong_duration() {
		return this.song_duration;
	}

	public void setSong_duration(Long song_duration) {
		this.song_duration = song_duration;
	}

	public String getSong_path() {
		return this.song_path;
	}

	public void setSong_path(String song_path) {
		this.song_path = song_path;
	}

	public boolean isSong_is_play() {
		return this.song_is_play;
	}

	public void setSong_is_play(boolean song_is_play) {
		this.song_is_play = song_is_play;
	}

}
