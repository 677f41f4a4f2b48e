/*
 * Keeps a draggable music-player panel floating over other windows and plays audio files through
 * one MediaPlayer. It fades the panel in when the screen turns on and out when the user unlocks.
 * onStartCommand loads the song lists, builds one shuffled list per folder, and creates the
 * player, timer, overlay, controls and keyboard. Button and list listeners set the view-mode flags
 * and positionPesme; startSong, nextSong and previousSong then index one of four lists picked by
 * the mode flags captured when playback began. A Timer task posts to a Handler every 100 ms to
 * move the seek bar, and MainReceiver handles screen, unlock, configuration and headset
 * broadcasts.
 */
package com.galtevio.screenmusicplayer.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.galtevio.screenmusicplayer.R;
import com.galtevio.screenmusicplayer.adapter.ListAdapter;
import com.galtevio.screenmusicplayer.data.DataMusic;
import com.galtevio.screenmusicplayer.enums.Enums;
import com.galtevio.screenmusicplayer.help.Help;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SMP_S_1 extends Service
{
    /**
     * Four song lists: all songs in order, all songs shuffled, one folder in order, and that
     * folder shuffled. The two folder lists are the ones skipping walks when folder mode was
     * active at play start.
     */
    private ArrayList<DataMusic> SONGS_LIST            = null, SONGS_LIST_SHUFFLE = null, SONGS_LIST_F = null, SONGS_LIST_SHUFFLE_F = null;
    /**
     * One shuffled list per folder, in FOLDERS_NAME order, so folder k (1-based) is entry k-1.
     */
    private ArrayList<ArrayList<DataMusic>> SONGS_LIST_SHUFFLE_F_MAIN = null;
    private ArrayList<String> FOLDERS_NAME=null;
    /**
     * Saved first-visible rows per list. Slots 0 and 1 hold the all-songs view in order and
     * shuffled; folder k (1-based) uses slot 2k in order and 2k+1 shuffled. With 3 folders there
     * are 8 slots (0 to 7).
     */
    private ArrayList<Integer> ArrayForScroll=null;
    /**
     * 1-based index of the folder shown. It starts at the folder count, so the first tap on the
     * folder label wraps to folder 1.
     */
    private int foldersIndex = 1;
    
    private MediaPlayer mediaPlayer=null;
    private BroadcastReceiver screenReceiver=null;
    private View rootView=null;
    private WindowManager windowManager=null;
    private WindowManager.LayoutParams layoutParams=null;

    /**
     * Length in ms of the running fade: 1500 when the panel is first added, 300 otherwise.
     */
    private float DEAD_TIME=0;
    private CountDownTimer _CountDownTimer=null;
    /**
     * shoudOnFinish is false while a fade countdown is mid-run. doOnFinish decides whether the
     * next onFinish applies its end effect. VIEW tracks whether rootView is attached to the window
     * manager. alwaysVisible keeps the panel up after unlock.
     */
    private boolean shoudOnFinish=true, doOnFinish=true, VIEW=false, alwaysVisible=false;
    /**
     * positionPesme indexes whichever list playback uses; progress is the seek bar value, 0 to
     * 100.
     */
    private int positionPesme=0, progress=0;
    /**
     * Alpha last reached by a fade-in; a fade-out scales down from this value.
     */
    private float ALPHA=0;
    private static Timer timer;
    private ListAdapter<DataMusic> _ListAdapter=null;
    private AudioManager audioManager=null;
    /**
     * PlayStop is true while playing. shuffleLinear and AllOrFolders describe the list on screen
     * (shuffled, folder). Their MAIN copies are captured when a song is started from the play
     * button or the list, and they steer next and previous.
     */
    private boolean PlayStop=false, shuffleLinear=false, shuffleLinearMAIN=false, AllOrFoldersMAIN=false, AllOrFolders=false;
    private ComponentName RemoteMedia=null;

    private KeyboardView mKeyboardView=null;
    private Keyboard mKeyboardCaps=null,mKeyboardNoCaps=null;

    /**
     * Search text typed on the panel keyboard. While it is non-empty, next, previous, folder
     * switching and auto-advance are skipped.
     */
    private String TEXT="";
    /**
     * Created in code only to carry the search text into the adapter filter through its
     * TextWatcher.
     */
    private EditText _EditText=null;
    private ListView _ListView=null;
    /**
     * First visible row of the list, kept current by the scroll listener.
     */
    private int currentScroll=0;
    /**
     * Playback position in ms that continueSong seeks to; zero makes the play button start a song
     * instead of resuming.
     */
    private int seekTo=0;
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {   // FOREGROUND
        // Runs the service in the foreground under notification id 1 with an empty Notification.
        startForeground(1, new Notification());
        
        // SET RECEIVER
        IntentFilter filter=new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        screenReceiver=new MainReceiver();
        // Unregistered again in onDestroy.
        registerReceiver(screenReceiver, filter);
        
        // REST
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
        RemoteMedia=new ComponentName(getApplicationContext(), RemoteMediaReceiver.class.getName());
        // Routes media-button events to RemoteMediaReceiver until onDestroy unregisters it.
        audioManager.registerMediaButtonEventReceiver(RemoteMedia);
        final LayoutInflater inflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the view becomes its own window through
        // WindowManager.addView.
        rootView = inflater.inflate(R.layout.music_player_1, null);
        _ListView=rootView.findViewById(R.id.listView1);

        // Loaded by two separate calls; the second list is shuffled in place by listShuffle.
        SONGS_LIST=Help.listOfSongs(this);
        SONGS_LIST_SHUFFLE=Help.listOfSongs(this);
        _EditText=new EditText(this);
        
        // The folder lists, scroll slots, player and timer are built only when a song list was
        // returned.
        if(SONGS_LIST!=null)
        {
            listShuffle();
            setListView(SONGS_LIST);
            FOLDERS_NAME=Help.listOfFolders(SONGS_LIST);
            foldersIndex=FOLDERS_NAME.size();
            
            // Two slots per folder plus two for the all-songs view, matching the layout described
            // on the field.
            ArrayForScroll=new ArrayList<Integer>(foldersIndex*2+2);
            for(int i=0; i < foldersIndex*2+2; i++)
            {
	            ArrayForScroll.add(0);
	            Log.e("r","r");
            }
            
            // For folder i (0-based), a list from a fresh listOfSongs call is filtered to that
            // folder and shuffled once; later code never reshuffles these.
            SONGS_LIST_SHUFFLE_F_MAIN=new ArrayList<ArrayList<DataMusic>>(foldersIndex);
            for( int i = 0; i < foldersIndex; i++ )
                SONGS_LIST_SHUFFLE_F_MAIN.add(listShuffle_F(Help.getMusicWithinFolder(Help.listOfSongs(this),FOLDERS_NAME.get(i))));
            
            // Guards FOLDERS_NAME.get(0); the folder lists default to the first folder until a
            // list item is picked.
            if(foldersIndex>0)
            {   SONGS_LIST_F=Help.getMusicWithinFolder(Help.listOfSongs(this),FOLDERS_NAME.get(0));
                SONGS_LIST_SHUFFLE_F=SONGS_LIST_SHUFFLE_F_MAIN.get(0);
            }
            mediaPlayer=new MediaPlayer();
            timer=new Timer();
        }
        
        ((SeekBar)rootView.findViewById(R.id.seekBar1)).setMax(100);
        rootView.findViewById(R.id.seekBar1).setEnabled(false);
        
        // Auto-advances only with no search text. PlayStop is cleared first so the icon shows
        // stopped until nextSong's startSong sets it again.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
            	if(TEXT.equals(""))    //TODO PROVERI
                {	PlayStop=false;
	                updatePlayStopButton();
	                
                    nextSong();
                }
            }
        });
        // prepareNotification builds the window, controls and first fade-in; prepareKeyboard then
        // wires the keyboard view inside rootView.
        prepareNotification();
        prepareKeyboard();
        // START_NOT_STICKY: if the system kills the service, it is not recreated unless new start
        // intents are pending.
        return START_NOT_STICKY;
    }
    
    /**
     * Shuffles SONGS_LIST_SHUFFLE in place, using a Random seeded from System.nanoTime.
     */
    private void listShuffle()
    {
        long seed = System.nanoTime();
        Random rand=new Random( seed );
        Collections.shuffle(SONGS_LIST_SHUFFLE,rand);
    }
    /**
     * Shuffles the given list in place and returns that same list.
     */
    private ArrayList<DataMusic> listShuffle_F(ArrayList<DataMusic> ITEM_S)
    {
        long seed = System.nanoTime();
        Random rand=new Random( seed );
        Collections.shuffle(ITEM_S,rand);
        return ITEM_S;
    }
    
    /**
     * reset, setDataSource, a synchronous prepare, then start. Each successful call also schedules
     * another MainTask on the shared timer at a 100 ms period and enables the seek bar.
     */
    private void startSong(String songPath)
    {   // RESET AUDIO PLAYER
        try
        {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(songPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            
            timer.scheduleAtFixedRate(new MainTask(), 0, 100);
            PlayStop=true;
            rootView.findViewById(R.id.seekBar1).setEnabled(true);
        }
        catch(final IOException e)
        {
            // On an IOException the state is marked stopped; finally updates the icon in both
            // cases.
            PlayStop=false;
            e.printStackTrace();
        }
        finally
        {   updatePlayStopButton();
        }
    }
    /**
     * Resumes at the position saved by pauseSong or set by the seek bar.
     */
    private void continueSong()
    {	PlayStop=true;
        mediaPlayer.seekTo(seekTo);
        mediaPlayer.start();
        updatePlayStopButton();
    }
    /**
     * Saves the current position before pausing so the play button and continueSong can resume
     * there.
     */
    private void pauseSong()
    {	PlayStop=false;
        seekTo=mediaPlayer.getCurrentPosition();
        mediaPlayer.pause();
        updatePlayStopButton();
    }
    
    /**
     * Shows the bd icon while playing and bc otherwise.
     */
    private void updatePlayStopButton()
    {	if(PlayStop)
            rootView.findViewById(R.id.imageView2).setBackgroundResource(R.drawable.bd);
        else
            rootView.findViewById(R.id.imageView2).setBackgroundResource(R.drawable.bc);
    }

    /**
     * Creates a new adapter each time, so the EditText watcher always filters whichever adapter is
     * current.
     */
    private void setListView(ArrayList<DataMusic> dataList)
    {
        _ListAdapter=new ListAdapter<DataMusic>(this, dataList, Enums.TipListe.ListType1);
        _ListView.setAdapter(_ListAdapter);
        _ListAdapter.notifyDataSetChanged();
    }
    
    /**
     * The body runs only while the window, view or layout params are missing, which in
     * onStartCommand means the first call.
     */
    private void prepareNotification()
    {   if(windowManager==null||rootView==null||layoutParams==null)
        {   // SOFT NOTIFICATION
            // Full-width, content-height TYPE_SYSTEM_ERROR window drawn above other windows.
            // FLAG_NOT_FOCUSABLE keeps key input away from this window, so text entry goes through
            // the panel's own KeyboardView. The keep-on and turn-on flags keep the screen lit
            // while the panel shows.
            layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, PixelFormat.TRANSLUCENT);
            // layoutParams.x and y are offsets from this top-center anchor, changed by the drag
            // listener below.
            layoutParams.gravity=Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            
            // AD BANNER
            MobileAds.initialize(this.getApplicationContext(),getString(R.string.b1));
            AdView adView=rootView.findViewById(R.id.adView1);
            AdRequest adRequest=new AdRequest.Builder()
            .build();
            adView.loadAd(adRequest);
            
            setupControls();
            // The first fade-in adds the view to the window manager.
            updateSoftlyNotification(true);
        }
    }

    private void setupControls()
    {
        // Panel drawn at 95% opacity.
        rootView.findViewById(R.id.relativeLayout1).setAlpha((float) 0.95);
        rootView.findViewById(R.id.imageView2).setBackgroundResource(R.drawable.bc);
        rootView.findViewById(R.id.imageView4).setBackgroundResource(R.drawable.be);
        rootView.findViewById(R.id.button2).setBackgroundResource(R.drawable.menu1);
        
        rootView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
	        {
				showHide();
	        }
		});
        
        // Toggles alwaysVisible and swaps the menu1/menu2 icon. While it is set, unlocking leaves
        // the panel up.
        rootView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   alwaysVisible=!alwaysVisible;
                if(alwaysVisible)
                    rootView.findViewById(R.id.button2).setBackgroundResource(R.drawable.menu2);
                else
                    rootView.findViewById(R.id.button2).setBackgroundResource(R.drawable.menu1);
            }
        });
        // Opens or closes the search keyboard only in the in-order all-songs view, with both MAIN
        // flags false and section ll1 shown. In that mode a filtered pick's getId() indexes
        // SONGS_LIST. Returning false leaves the long press unconsumed, so releasing also runs the
        // click listener above.
        rootView.findViewById(R.id.button2).setOnLongClickListener(new View.OnLongClickListener()
        {
        	@Override
            public boolean onLongClick(View v)
            {   if(shuffleLinear==false&&AllOrFolders==false&&shuffleLinearMAIN==false&&AllOrFoldersMAIN==false&&rootView.findViewById(R.id.ll1).getVisibility()==View.VISIBLE)
                {   if(mKeyboardView.getVisibility()==View.VISIBLE)
                    {    mKeyboardView.setVisibility(View.GONE);
                        mKeyboardView.setEnabled(false);
                        if(TEXT.equals(""))
                            rootView.findViewById(R.id.textView).setVisibility(View.GONE);
                    }
                    else
                    {   rootView.findViewById(R.id.textView).setVisibility(View.VISIBLE);
                        mKeyboardView.setVisibility(View.VISIBLE);
                        mKeyboardView.setEnabled(true);
                    }
                    
                    Vibrator vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                    // 50 ms haptic confirmation.
                    vibrator.vibrate(50);
                }
                return false;
            }
        });
        // Switches back to the all-songs view: label colors swap, and the list in the current
        // shuffle mode is shown at its saved scroll, slot 0 or 1.
        rootView.findViewById(R.id.textView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
	        {	AllOrFolders=false;
	        	((TextView) rootView.findViewById(R.id.textView1)).setTextColor(Color.parseColor("#ff0000"));
	            ((TextView) rootView.findViewById(R.id.textView2)).setTextColor(Color.parseColor("#ffffff"));
	        	if(shuffleLinear==false)
	        	{	setListView(SONGS_LIST);
	        		setScroll(ArrayForScroll.get(0));
	        	}
	        	else
	        	{	setListView(SONGS_LIST_SHUFFLE);
	        		setScroll(ArrayForScroll.get(1));
	        	}
	        }
		});
        // Advances cyclically to the next folder, only when songs exist and no search text is set.
        // With 3 folders and foldersIndex 3, the index wraps to 1 and the label reads "1/3 name".
        // The outgoing folder's scroll is saved first: in order at slot 2j for folder j, so
        // wrapping from folder 3 writes slot 6.
        rootView.findViewById(R.id.textView2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SONGS_LIST.size()>0&&TEXT.equals(""))    //TODO PROVERI
                {	((TextView) rootView.findViewById(R.id.textView1)).setTextColor(Color.parseColor("#ffffff"));
	                ((TextView)rootView.findViewById(R.id.textView2)).setTextColor(Color.parseColor("#ff0000"));
                    
                    if(foldersIndex==FOLDERS_NAME.size())
                        foldersIndex=1;
                    else
                        foldersIndex++;
                    
                    ((TextView)rootView.findViewById(R.id.textView2)).setText(foldersIndex+"/"+FOLDERS_NAME.size()+" "+FOLDERS_NAME.get(foldersIndex-1));
                    
                    if(shuffleLinear==false)
                    {	if(foldersIndex==1)
	                		ArrayForScroll.set((FOLDERS_NAME.size()+1)*2-2, getScroll());
                		else
                			ArrayForScroll.set(((foldersIndex-1)+1)*2-2, getScroll());
                		
	                    // Shows the folder without replacing SONGS_LIST_F, the list that skipping
	                    // follows until a song is picked here.
	                    setListView(Help.getMusicWithinFolder(Help.listOfSongs(SMP_S_1.this),FOLDERS_NAME.get(foldersIndex-1)));							
	                    // Restores the in-order scroll for folder k from slot 2k.
	                    setScroll(ArrayForScroll.get(foldersIndex*2));
	                    
            			// Runs only when leaving the all-songs view, because AllOrFolders is set
            			// true at the end of this handler.
            			if(AllOrFolders==false) ArrayForScroll.set(0, getScroll());
                    }
                    else
                    {	if(foldersIndex==1)
	                		ArrayForScroll.set(((FOLDERS_NAME.size()+1)-1)*2+1, getScroll());
                		else
                			ArrayForScroll.set(foldersIndex*2-1, getScroll());
                		
	                    // Shows the folder's fixed shuffle order built in onStartCommand.
	                    setListView(SONGS_LIST_SHUFFLE_F_MAIN.get(foldersIndex-1));
	            		// Restores the shuffled scroll for folder k from slot 2k+1.
	            		setScroll(ArrayForScroll.get(((foldersIndex+1)*2-1)));
	                    	
	            		if(AllOrFolders==false) ArrayForScroll.set(1, getScroll());
                    }
                    
                // Set after the saves above so they still see the previous mode.
                AllOrFolders=true;
                }
			}
		});
        
        // Stopping the service runs onDestroy, which removes the panel and releases the player.
        rootView.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   stopSelf();
            }
        });

        // In shuffle mode, a long press reshuffles the all-songs shuffled list and shows it, but
        // only in the all-songs view. It returns true to consume the press, so the click toggle
        // does not also fire; in order mode it returns false.
        rootView.findViewById(R.id.imageView4).setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {   if(shuffleLinear)
                {
                    if(AllOrFolders==false)
                    {
                	listShuffle();
                        setListView(SONGS_LIST_SHUFFLE);
                    }
        
                    Vibrator vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                    return true;
                }
                return false;
            }
        });
        rootView.findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   if(SONGS_LIST.size() > 0 && TEXT.equals("")) // TODO PROVERI
                {
                    // The flag flips even in folder view, where only the flag changes; the next
                    // folder tap or list pick then uses it.
                    shuffleLinear=!shuffleLinear;
                    if(AllOrFolders==false)
                    {
                	if(shuffleLinear==true)
	                    {
	                	// Saves the in-order scroll to slot 0, then shows the shuffled list at
	                	// slot 1's scroll; the else branch does the reverse.
	                	ArrayForScroll.set(0, getScroll());
	                	rootView.findViewById(R.id.imageView4).setBackgroundResource(R.drawable.bf);
	                	setListView(SONGS_LIST_SHUFFLE);
		                  setScroll(ArrayForScroll.get(1));
	                    }
	                    else
	                    {
	                	ArrayForScroll.set(1, getScroll());
	                	rootView.findViewById(R.id.imageView4).setBackgroundResource(R.drawable.be);
	                	setListView(SONGS_LIST);
		                  setScroll(ArrayForScroll.get(0));
	                    }	                    
	                    _ListAdapter.notifyDataSetChanged();
                     }
                     else
                     {   Log.e("else","else");
                     }
                     
                }
            }
        });

        // Previous song, only when songs exist and no search text is set.
        rootView.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(SONGS_LIST.size()>0&&TEXT.equals(""))
                    previousSong();
            }
        });

        // A non-zero seekTo marks a paused track, which resumes there. Zero starts the song at
        // positionPesme in the list matching the current modes, which skipping then follows. With
        // search text set, the button only pauses or resumes.
        rootView.findViewById(R.id.imageView2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   if(SONGS_LIST.size() > 0) // TODO PROVERI
                if(TEXT.equals(""))
                {   if(!PlayStop)   //TODO PROVERI
                    {   
                    if(seekTo!=0)
            				continueSong();
	            			else
                        {   shuffleLinearMAIN=shuffleLinear;
                            AllOrFoldersMAIN=AllOrFolders;
                            // Plays positionPesme from the list matching the captured modes; for
                            // example, shuffled folder view plays SONGS_LIST_SHUFFLE_F at that
                            // index.
                            if(AllOrFolders==false)
                            {   if(shuffleLinear==true)
                                {   SONGS_LIST_SHUFFLE.get(positionPesme).setSong_is_play(true);
                                    startSong(SONGS_LIST_SHUFFLE.get(positionPesme).getSong_path());
                                }
                                else
                                {   SONGS_LIST.get(positionPesme).setSong_is_play(true);
                                    startSong(SONGS_LIST.get(positionPesme).getSong_path());
                                }
                            }
                            else
                            {   if(shuffleLinear==true)
                                {   SONGS_LIST_SHUFFLE_F.get(positionPesme).setSong_is_play(true);
                                    startSong(SONGS_LIST_SHUFFLE_F.get(positionPesme).getSong_path());
                                }
                                else
                                {   SONGS_LIST_F.get(positionPesme).setSong_is_play(true);
                                    startSong(SONGS_LIST_F.get(positionPesme).getSong_path());
                                }
                            }
                            
                            // Redraws rows so the new is-play flag shows.
                            _ListAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                        pauseSong();
                }
                else
                {   if(!PlayStop) // TODO PROVERI
                    {   if(seekTo!=0)
                            continueSong();
                    }
                    else
                        pauseSong(); // TODO PROVERI
                }
            }
        });

        // Next song, only when songs exist and no search text is set.
        rootView.findViewById(R.id.imageView3).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(SONGS_LIST.size() > 0&&TEXT.equals(""))
                    nextSong();
            }
        });
        
        ((ListView)rootView.findViewById(R.id.listView1)).setOnItemClickListener(new AdapterView.OnItemClickListener()
            {	
        	@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            { setSongTextColorFalse();
        	  shuffleLinearMAIN=shuffleLinear;
      		  AllOrFoldersMAIN=AllOrFolders;
        	  SONGS_LIST_F=Help.getMusicWithinFolder(Help.listOfSongs(SMP_S_1.this),FOLDERS_NAME.get(foldersIndex-1));
        	  SONGS_LIST_SHUFFLE_F=SONGS_LIST_SHUFFLE_F_MAIN.get(foldersIndex-1);
        	       	  
            // Without search, the row position is the list index. With search, rows are filtered,
            // so the item's getId() is used instead.
            if(TEXT.equals(""))
        		  positionPesme=position;
        	  else
        	  {	positionPesme=((DataMusic)parent.getAdapter().getItem(position)).getId();

        	  }
        	  
        	  if(AllOrFolders==false)
              if(shuffleLinear==false)
              {	  SONGS_LIST.get(positionPesme).setSong_is_play(true);
              startSong(SONGS_LIST.get(positionPesme).getSong_path());
              }
              else
              {   SONGS_LIST_SHUFFLE.get(positionPesme).setSong_is_play(true);
              startSong(SONGS_LIST_SHUFFLE.get(positionPesme).getSong_path());
              }
              else
              	if(shuffleLinear==false)
              	{	setListView(SONGS_LIST_F);
              		SONGS_LIST_F.get(positionPesme).setSong_is_play(true);
              		startSong(SONGS_LIST_F.get(positionPesme).getSong_path());
              	}
              	else
              	{	setListView(SONGS_LIST_SHUFFLE_F);
              		SONGS_LIST_SHUFFLE_F.get(positionPesme).setSong_is_play(true);
              		startSong(SONGS_LIST_SHUFFLE_F.get(positionPesme).getSong_path());
              	}
              _ListAdapter.notifyDataSetChanged();
              // Writing the text back fires the watcher, which re-applies the current search
              // filter to the adapter that may just have been replaced.
              _EditText.setText(""+TEXT);
              
              // Each list pick toggles the ad banner between shown and gone.
              if(rootView.findViewById(R.id.adView1).getVisibility()==View.GONE)
	            	{	rootView.findViewById(R.id.adView1).setVisibility(View.VISIBLE);
	            	}
	            	else
	            	{	rootView.findViewById(R.id.adView1).setVisibility(View.GONE);	            	
	            	}
              
              
            }
        }
        );
        
        ((SeekBar)rootView.findViewById(R.id.seekBar1)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // Releasing the thumb resumes at the seekTo computed from its final position.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {	continueSong();
            }
            // Touching the thumb pauses and saves the position.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {	pauseSong();
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            	SMP_S_1.this.progress = progress;
            	
            	// Converts percent to ms: 40% of a 200000 ms track gives 80000. The handler's
            	// setProgress also lands here, so seekTo follows playback. progress*duration stays
            	// within int only for tracks under 21474836 ms.
            	seekTo=SMP_S_1.this.progress*mediaPlayer.getDuration()/100;
            }
        });
        _ListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
             // Saved by getScroll into ArrayForScroll when views switch.
             currentScroll = firstVisibleItem;
            }
        });
        
        // Drags the panel by the finger's offset from its down position. With x at 0 and raw x
        // moving from 100 to 160, x becomes 60. These actions return false so the view still gets
        // the touch; other actions return true.
        rootView.findViewById(R.id.relativeLayout1).setOnTouchListener(new View.OnTouchListener()
        {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        initialX=layoutParams.x;
                        initialY=layoutParams.y;
                        initialTouchX=event.getRawX();
                        initialTouchY=event.getRawY();
                        return false;
                    case MotionEvent.ACTION_UP:
                        return false;
                    case MotionEvent.ACTION_MOVE:
                    	layoutParams.x=initialX+(int)(event.getRawX()-initialTouchX);
                    	layoutParams.y=initialY+(int)(event.getRawY()-initialTouchY);
                        windowManager.updateViewLayout(rootView, layoutParams);
                        return false;
                }
                return true;
            }
        });

        _EditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
	            // Each text change filters the current adapter by the whole text.
	            _ListAdapter.getFilter().filter(s);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
    }
    /**
     * Resets the is-play flag across all four lists, so only the song started next is marked.
     */
    private void setSongTextColorFalse()
    {	for(int i=0; i < SONGS_LIST.size(); i++)
        	SONGS_LIST.get(i).setSong_is_play(false);
        for(int i=0; i < SONGS_LIST_SHUFFLE.size(); i++)
        	SONGS_LIST_SHUFFLE.get(i).setSong_is_play(false);
        for(int i=0; i < SONGS_LIST_F.size(); i++)
        	SONGS_LIST_F.get(i).setSong_is_play(false);
        for(int i=0; i < SONGS_LIST_SHUFFLE_F.size(); i++)
        	SONGS_LIST_SHUFFLE_F.get(i).setSong_is_play(false);
    }
    
    private int getScroll()
    {	return currentScroll;
    }
    /**
     * setSelection moves the list so row s is at the top.
     */
    private void setScroll(int s)
    {	_ListView.setSelection(s);
    }
    
    
    /**
     * Steps back in the list picked by the captured MAIN flags, wrapping from the first element to
     * the last. With 5 songs and positionPesme 0, it becomes 4. The test compares the element at
     * positionPesme with element 0.
     */
    private void previousSong()
    {	setSongTextColorFalse();
        if(shuffleLinearMAIN==false)
        {   if(AllOrFoldersMAIN==false)
            {   if(SONGS_LIST.get(positionPesme)==SONGS_LIST.get(0))
                    positionPesme=SONGS_LIST.size()-1;
                else
                    positionPesme--;
                SONGS_LIST.get(positionPesme).setSong_is_play(true);
                
                startSong(SONGS_LIST.get(positionPesme).getSong_path());
            }
            else
            {   if(SONGS_LIST_F.get(positionPesme)==SONGS_LIST_F.get(0))
                    positionPesme=SONGS_LIST_F.size()-1;
                else
                    positionPesme--;
                SONGS_LIST_F.get(positionPesme).setSong_is_play(true);
                
                startSong(SONGS_LIST_F.get(positionPesme).getSong_path());
            }
        }
        else
        {   if(AllOrFoldersMAIN==false)
            {   if(SONGS_LIST_SHUFFLE.get(positionPesme)==SONGS_LIST_SHUFFLE.get(0))
                    positionPesme=SONGS_LIST_SHUFFLE.size()-1;
                else
                    positionPesme--;
                SONGS_LIST_SHUFFLE.get(positionPesme).setSong_is_play(true);
                
                startSong(SONGS_LIST_SHUFFLE.get(positionPesme).getSong_path());
            }
            else
            {   if(SONGS_LIST_SHUFFLE_F.get(positionPesme)==SONGS_LIST_SHUFFLE_F.get(0))
                    positionPesme=SONGS_LIST_SHUFFLE_F.size()-1;
                else
                    positionPesme--;
                SONGS_LIST_SHUFFLE_F.get(positionPesme).setSong_is_play(true);
                
                startSong(SONGS_LIST_SHUFFLE_F.get(positionPesme).getSong_path());
            }
        }
        
        // Redraws rows so the newly marked song shows.
        _ListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Steps forward in the list picked by the captured MAIN flags, wrapping from the last element
     * to the first. With 5 songs and positionPesme 4, it becomes 0.
     */
    private void nextSong()
    {	setSongTextColorFalse();
        Log.e("startSong",shuffleLinearMAIN+"_"+AllOrFoldersMAIN);
        if(shuffleLinearMAIN==false)
        {   if(AllOrFoldersMAIN==false)
            {   if(SONGS_LIST.get(positionPesme)==SONGS_LIST.get(SONGS_LIST.size()-1))
                    positionPesme=0;
                else
                    positionPesme++;
                SONGS_LIST.get(positionPesme).setSong_is_play(true);
                
                startSong(SONGS_LIST.get(positionPesme).getSong_path());
            }
            else
            {   if(SONGS_LIST_F.get(positionPesme)==SONGS_LIST_F.get(SONGS_LIST_F.size()-1))
                    positionPesme=0;
                else
                    positionPesme++;
                SONGS_LIST_F.get(positionPesme).setSong_is_play(true);
                
                startSong(SONGS_LIST_F.get(positionPesme).getSong_path());
                Log.e("startSong","startSong");
            }

        }
        else
        {   if(AllOrFoldersMAIN==false)
            {   if(SONGS_LIST_SHUFFLE.get(positionPesme)==SONGS_LIST_SHUFFLE.get(SONGS_LIST_SHUFFLE.size()-1))
                    positionPesme=0;
                else
                    positionPesme++;
                SONGS_LIST_SHUFFLE.get(positionPesme).setSong_is_play(true);
                
                startSong(SONGS_LIST_SHUFFLE.get(positionPesme).getSong_path());
            }
            else
            {   if(SONGS_LIST_SHUFFLE_F.get(positionPesme)==SONGS_LIST_SHUFFLE_F.get(SONGS_LIST_SHUFFLE_F.size()-1))
                    positionPesme=0;
                else
                    positionPesme++;
                SONGS_LIST_SHUFFLE_F.get(positionPesme).setSong_is_play(true);
                
                startSong(SONGS_LIST_SHUFFLE_F.get(positionPesme).getSong_path());
            }
        }
        
        // Redraws rows so the newly marked song shows.
        _ListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Expands or collapses the panel. Collapsing also hides the keyboard and search label.
     * Expanding brings back the label only when search text exists; the keyboard stays hidden.
     */
    private void showHide()
    {
    	if(rootView.findViewById(R.id.ll1).getVisibility()==View.GONE)
        {
        	rootView.findViewById(R.id.ll1).setVisibility(View.VISIBLE);
    		rootView.findViewById(R.id.textView1).setVisibility(View.VISIBLE);
    		rootView.findViewById(R.id.rlc).setVisibility(View.VISIBLE);
    		rootView.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
        	rootView.findViewById(R.id.listView1).setVisibility(View.VISIBLE);
        	if(!TEXT.equals(""))
        		rootView.findViewById(R.id.textView).setVisibility(View.VISIBLE);
        }
        else
        {
        	rootView.findViewById(R.id.ll1).setVisibility(View.GONE);
        	rootView.findViewById(R.id.textView1).setVisibility(View.GONE);
    		rootView.findViewById(R.id.rlc).setVisibility(View.GONE);
    		rootView.findViewById(R.id.textView2).setVisibility(View.GONE);
        	rootView.findViewById(R.id.listView1).setVisibility(View.GONE);
        	rootView.findViewById(R.id.keyboardview1).setVisibility(View.GONE);
        	rootView.findViewById(R.id.textView).setVisibility(View.GONE);
        }
    }
    
    /**
     * A fade-in while the view is detached adds it and fades over 1500 ms. Any other call,
     * including a fade-in on an attached view, takes 300 ms. `&` on two booleans gives the same
     * result as `&&`.
     */
    private void updateSoftlyNotification(final boolean fadeIn)
    {   if(!VIEW&fadeIn)
        {   windowManager.addView(rootView, layoutParams);
            VIEW=true;
            DEAD_TIME=1500;
        }
        else
            DEAD_TIME=300;
        
        // Ticks every 1 ms; alpha is recomputed from the time left on each tick.
        _CountDownTimer=new CountDownTimer((int)DEAD_TIME,1)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {   shoudOnFinish=false;
                if(fadeIn)
                {   ALPHA=1.0F-millisUntilFinished/DEAD_TIME;
                	layoutParams.alpha=ALPHA;
                }
                else
                {   layoutParams.alpha=millisUntilFinished/DEAD_TIME*ALPHA;
                }
                
                if(VIEW)
                    windowManager.updateViewLayout(rootView, layoutParams);
            }
            @Override
            public void onFinish()
            {   shoudOnFinish=true;
                Log.e("doOnFinish", ""+doOnFinish);
                // End effect: a fade-in snaps alpha to 1, and a fade-out removes the view. It is
                // skipped when cancelCountDownTimer stopped the fade mid-run.
                if(doOnFinish)
                {   if(fadeIn)
                    {   ALPHA=1.0F;
                        layoutParams.alpha=ALPHA;
                        if(VIEW)
                            windowManager.updateViewLayout(rootView, layoutParams);
                    }
                    else
                    {   if(VIEW)
                        {   windowManager.removeView(rootView);
                            VIEW=false;
                        }
                    }
                }
                
                // Re-armed so the next fade completes normally.
                doOnFinish=true;
            }
        }.start();
    }
    
    /**
     * Stops the running fade and calls its onFinish directly. doOnFinish copies shoudOnFinish, so
     * a fade cut mid-run skips its end effect: a cut fade-out leaves the view attached, and a cut
     * fade-in keeps its partial alpha.
     */
    private void cancelCountDownTimer()
    {   try
        {   if(_CountDownTimer!=null)
            {   
                doOnFinish=shoudOnFinish;
                _CountDownTimer.cancel();
                _CountDownTimer.onFinish();
                shoudOnFinish=true;
            }
        }
        catch(Exception e)
        {   e.printStackTrace();
        }
    }
    
    @Override
    public void onDestroy()
    {   
    	super.onDestroy();
    	// Removes the overlay only if attached; the player is stopped, released and nulled so
    	// later checks see it gone.
    	if(windowManager!=null&VIEW&rootView!=null)
    	{	windowManager.removeView(rootView);
    		VIEW=false;
    	}
    	if(mediaPlayer!=null&&mediaPlayer.isPlaying())
    		mediaPlayer.stop();
    	if(mediaPlayer!=null)
    	{	mediaPlayer.release();
            mediaPlayer=null;
    	}
    	if(timer!=null)
    		timer.cancel();
    	unregisterReceiver(screenReceiver);
    	audioManager.unregisterMediaButtonEventReceiver(RemoteMedia);
    }
    
    /**
     * Loads the caps and lowercase layouts and starts on caps. The keyboard stays hidden and
     * disabled until the long press on button2.
     */
    private void prepareKeyboard()
    {   mKeyboardCaps=new Keyboard(this, R.xml.keyboard_caps);
        mKeyboardNoCaps=new Keyboard(this, R.xml.keyboard_no_caps);
        mKeyboardView=rootView.findViewById(R.id.keyboardview1);
        mKeyboardView.setKeyboard(mKeyboardCaps);
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
        mKeyboardView.setEnabled(false);
        mKeyboardView.setVisibility(View.GONE);
    }
    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener=new KeyboardView.OnKeyboardActionListener()
    {
        
        @Override
        public void swipeUp() {}
        @Override
        public void swipeRight(){}
        @Override
        public void swipeLeft() {}
        @Override
        public void swipeDown() {}
        @Override
        public void onText(CharSequence text) {}
        @Override
        public void onRelease(int primaryCode) {}
        @Override
        public void onPress(int primaryCode) {}
        @Override
        public void onKey(int primaryCode, int[] keyCodes)
        {
        	// Positive codes are appended as characters. Zero and unlisted negative codes only
        	// refresh the label and EditText.
        	if(primaryCode>0)
            {
            	TEXT=TEXT+Character.toString((char)primaryCode);
            }
            else
            {
                switch(primaryCode)
                {   case -2: // DELETE
                    {
                        // Removes the last character: "ab" becomes "a".
                        if(TEXT.length()>0)
                            TEXT=TEXT.substring(0, TEXT.length()-1);
                        else
                            TEXT="";
                        break;
                    }
                    case -4: // CAPS
                    {
                        mKeyboardView.setKeyboard(mKeyboardCaps);
                        break;
                    }
                    case -1: // NO CAPS
                    {
                        mKeyboardView.setKeyboard(mKeyboardNoCaps);
                        break;
                    }
                    // Hides the keyboard; the search label stays only when text remains.
                    case -3: // 	CLOSE
                    {
                    	mKeyboardView.setEnabled(false);
                        mKeyboardView.setVisibility(View.GONE);
                        if(TEXT.equals(""))
                            rootView.findViewById(R.id.textView).setVisibility(View.GONE);
                    	break;
                    }
            }
        }
        ((TextView)rootView.findViewById(R.id.textView)).setText(TEXT);
        // Setting the EditText fires its watcher, so each key re-filters the list.
        _EditText.setText(TEXT);
    }
    };
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service only runs through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Runs on the timer's thread, so it only posts message 0 and leaves UI work to the handler.
     */
    private class MainTask extends TimerTask
    {
        @Override
        public void run()
        {	if(PlayStop)
        		handler.sendEmptyMessage(0);
        }
    }
    
    /**
     * Created with the service, so it handles messages on the main thread. It sets the seek bar to
     * percent played: 30000 ms of 120000 gives 25.
     */
    private final Handler handler=new Handler()
    {   @Override
    public void handleMessage(Message msg)
    {   if(mediaPlayer!=null)
        {   progress=mediaPlayer.getCurrentPosition()*100/mediaPlayer.getDuration();
            ((SeekBar)rootView.findViewById(R.id.seekBar1)).setProgress(progress);        
        }
    }
    };

    /**
     * Screen off cancels any fade and removes the panel at once. Screen on fades it in. Unlock
     * fades it out unless alwaysVisible is set.
     */
    public class MainReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {   switch(intent.getAction())
            {
                case Intent.ACTION_SCREEN_OFF: // SCREEN OFF
                    Log.e("ScreenReceiver", "ACTION_SCREEN_OFF");
                	cancelCountDownTimer();
                    if(VIEW)
                    {	windowManager.removeView(rootView);
                    	VIEW=false;
                    }
                    break;
                case Intent.ACTION_SCREEN_ON: // SCREEN ON
                    Log.e("ScreenReceiver", "ACTION_SCREEN_ON");
                    updateSoftlyNotification(true);
                    break;
                case Intent.ACTION_USER_PRESENT: // UNLOCK
                    Log.e("ScreenReceiver", "ACTION_USER_PRESENT");
                    if(!alwaysVisible)
                    {
                        cancelCountDownTimer();
                        updateSoftlyNotification(false);
                    }
                    break;
                case Intent.ACTION_CONFIGURATION_CHANGED:
                    // Re-lays out the panel after rotation; the orientation cases only log.
                    rootView.requestLayout();
                    switch(getResources().getConfiguration().orientation)
                    {
                        case Configuration.ORIENTATION_LANDSCAPE:
                            Log.e("ScreenReceiver", "ORIENTATION_LANDSCAPE");
                            break;
                        case Configuration.ORIENTATION_PORTRAIT:
                            Log.e("ScreenReceiver", "ORIENTATION_PORTRAIT");
                            break;
                        case Configuration.ORIENTATION_UNDEFINED:
                            Log.e("ScreenReceiver", "ORIENTATION_UNDEFINED");
                            break;
                    }
                    break;
                // Pauses on a headset plug broadcast. The plug state extra is not read, so this
                // runs on both plugging and unplugging.
                case Intent.ACTION_HEADSET_PLUG:
                    if(mediaPlayer!=null&&mediaPlayer.isPlaying())
                        pauseSong();
                    break;
            }
        }
    }
        
// REMOTE CONTROL
    public static class RemoteMediaReceiver extends BroadcastReceiver
    {
        /**
         * Registered in onStartCommand as the media-button receiver; it only logs, so media
         * buttons do not change playback.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {   Log.e("ACTION_MEDIA_BUTTON","ACTION_MEDIA_BUTTON");
        }
        
        /**
         * Returns the receiver's runtime class name.
         */
        public String ComponentName()
        {   return getClass().getName();
        }
    }
}
