/*
 * Static helpers that read music entries from the device's media store and shape them for display.
 * listOfSongs queries external audio and builds a DataMusic list, or returns null when no cursor
 * comes back. listOfFolders and getMusicWithinFolder take that list and group or filter it by
 * album name. getDuration turns milliseconds into clock text, and isServiceRunning checks whether
 * a given service class is currently running.
 */
package com.galtevio.screenmusicplayer.help;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galtevio.screenmusicplayer.data.DataMusic;

import java.util.ArrayList;

public class Help {

    //Hilfsklasse für Datensammlungen.
    //Zweck: Zum Daten Sammeln und Verarbeiten für den Contendprovider der Music & Playlist
    public static ArrayList<DataMusic> listOfSongs(Context context){

        ContentResolver musicResolver = context.getContentResolver();
        Uri musicUrl = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // A null projection returns every column, and the selection keeps only rows whose IS_MUSIC
        // flag is non-zero.
        Cursor musicCursor = musicResolver.query(musicUrl, null, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);

        // Running position counter, so entries are numbered 0, 1, 2, … in cursor order, separate
        // from the media store _ID.
        int id = 0;

        ArrayList<DataMusic> listOfSongs = new ArrayList<DataMusic>();

        if (musicCursor != null){
            while (musicCursor.moveToNext()){

                Long song_id = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String song_title = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String song_folder = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                Long song_folder_id = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                Long song_duration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String song_path = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                // Every new entry starts with the last constructor argument set to false.
                listOfSongs.add(new DataMusic(id,song_id,song_title,song_folder,song_folder_id, song_duration, song_path,false));
                id++;
            }

            musicCursor.close();
            return listOfSongs;

        }

        // Only reached when the query yields no cursor, so callers must check for null before
        // passing the result to the folder helpers.
        return null;

    }


    //läuft die musicsliste durch danach machen wir uns die namen der Ordner picken.
    public static ArrayList<String> listOfFolders(ArrayList<DataMusic> data){
        ArrayList<String> mPl = new ArrayList<String>();
        for(int i = 0; i < data.size(); i++){
            // Keeps each album name once, in first-seen order.
            if (!mPl.contains(data.get(i).getSong_folder())){
                mPl.add(data.get(i).getSong_folder());
            }
        }
        return mPl;
    }

    public static ArrayList<DataMusic> getMusicWithinFolder(ArrayList<DataMusic> data,String folder){
        ArrayList<DataMusic> mPl = new ArrayList<DataMusic>();
        for (int i = 0; i < data.size(); i++){
            if (data.get(i).getSong_folder().equals(folder)){
                mPl.add(data.get(i));
            }
        }
        return mPl;
    }

    public static String getDuration(long milliseconds) {
        // Example: 3725000 ms gives sec = 3725 % 60 = 5, min = 62 % 60 = 2, hour = 1, producing
        // "1:02:05".
        long sec = (milliseconds / 1000) % 60;
        long min = (milliseconds / (60 * 1000)) % 60;
        long hour = milliseconds / (60 * 60 * 1000);

        String s;
        if (sec < 10)
            s = "0" + sec;
        else
            s = "" + sec;

        String m;
        if (min < 10)
            m = "0" + min;
        else
            m = "" + min;

        // Hours are never zero-padded and have no upper limit.
        String h = "" + hour;

        String time;

        // Under one hour the hour part is dropped, e.g. 65000 ms gives "01:05".
        if (hour > 0)
            time = h + ":" + m + ":" + s;
        else
            time = m + ":" + s;

        return time;
    }

    public static boolean isServiceRunning(Activity mActivity,Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mActivity.getSystemService(
                Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            // Matches by fully qualified class name against each running service's component.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
