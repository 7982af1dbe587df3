/*
 * Plays asset sounds one after another through a single MediaPlayer and queues requests that
 * arrive while a sound is playing. Each request carries two flags: whether a later skippable
 * request may replace it in the queue, and whether stopPlayingIfCan may cut it off. When idle, a
 * request starts at once. Otherwise it is queued, and onCompletion starts the next entry or, once
 * the queue is empty, calls the external listener. The random helpers pick a name from fixed lists
 * and add an asset folder prefix.
 */
package cz.dorvaria.game;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;

public class SerialSoundPlayer implements OnCompletionListener {
	
	public static final String TAG = "SerialSoundPlayer";
	
	private static final String[] mAdmonishes = new String[] {
		"spatnetoje.mp3",
		"alenetoje.mp3"
	};
	
	private static final String[] mFixes = new String[] {
		"chyba2_aco2.mp3",
		"chyba2_alekdeje2.mp3",
		"chyba2_aletymusisnajit.mp3",
		"chyba2_hledaspreci2.mp3",
		"chyba2_hledejdal2.mp3",
		"chyba2_kdeje.mp3",
		"chyba2_musisnajit.mp3",
		"chyba2_myhledame2.mp3",
		"chyba2_mypotrebujeme2.mp3",
		"chyba2_nevadialetednajdi2.mp3",
		"chyba2_pokracujanajdi.mp3",
		"chyba2_potrebujesnajit.mp3",
		"chyba2_snazsedalpotrebujeme.mp3",
		"chyba2_zkusmeznovunajit.mp3"
	};
	
	private static final String[] mCongratulations = new String[] {
		"bravo2.mp3",
		"dobraprace.mp3",
		"dobry2.mp3",
		"fantasticky2.mp3",
		"hezky2.mp3",
		"jedemedal2.mp3",
		"jentakdal.mp3",
		"jsihlavicka2.mp3",
		"jsijednicka2.mp3",
		"jsipasak2.mp3",
		"jsisikulka3.mp3",
		"jupi2.mp3",
		"palitito2.mp3",
		"parada.mp3",
		"perfektni.mp3",
		"spravne2.mp3",
		"super.mp3",
		"taksetodela2.mp3",
		"tobetojde3.mp3",
		"tonenispatne3.mp3",
		"vyborne2.mp3",
		"vydrzjdetitodobre2.mp3"
	};
	
	private static final String[] mAnother = new String[] {
		"najdidalsipismeno.mp3",
		"pokracujanajdipismeno.mp3"
	};
	
	private static final String[] mFanfares = new String[] {
		"fanfara_05.mp3",
		"fanfara_07.mp3",
		"fanfara_10.mp3",
		"fanfara_12.mp3",
		"spravne_01.mp3"
	};
	
	/**
	 * Describes the sound playing now. It is copied from that sound's flag when the sound starts
	 * and cleared when playback goes idle or is interrupted.
	 */
	private boolean mCanInterruptCurrentPlaying = false;

	private MediaPlayer mMediaPlayer;
	private LinkedList<SndDef> mQueue;
	/**
	 * Decides whether a request plays at once or is queued. It is true from a successful start
	 * until the queue drains or playback is interrupted.
	 */
	private boolean mIsPlaying;
	private AssetManager mAM;
	private OnCompletionListener mOnCompletionListener = null;
	
	public SerialSoundPlayer(AssetManager am) {
		mAM = am;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnCompletionListener(this);
		mQueue = new LinkedList<SndDef>();
		mIsPlaying = false;
	}
	
	/**
	 * Passes may_be_overriden=true and may_be_interrupted=false. The next method sets both to
	 * true, and the plain enqueueSound sets neither.
	 */
	public void enqueueSoundWhichCanBeSkipped(String soundfile) {
		enqueueSound(soundfile, true, false);
	}
	
	public void enqueueSoundWhichCanBeInterrupted(String soundfile) {
		enqueueSound(soundfile, true, true);
	}
	
	public void enqueueSound(String soundfile) {
		enqueueSound(soundfile, false, false);
	}
		
	/**
	 * Does nothing unless the current sound was flagged interruptible. Clearing the queue keeps
	 * any queued sound from following, and the external completion listener is not called on this
	 * path.
	 */
	public void stopPlayingIfCan() {
		if(mIsPlaying && mCanInterruptCurrentPlaying) {
			mCanInterruptCurrentPlaying = false;
			mIsPlaying = false;
			mQueue.clear();
			mMediaPlayer.reset();
			Log.d(TAG, "interrupted current playing");
		}
	}
	
	/**
	 * startPlaying does not set the interrupt flag, so on the direct path it is set here before
	 * the sound starts.
	 */
	private void enqueueSound(String soundfile, boolean may_be_overriden, boolean may_be_interrupted) {
		if(!mIsPlaying) {
			mCanInterruptCurrentPlaying = may_be_interrupted;
			startPlaying(soundfile);
			Log.d(TAG, "play direct (override:" + may_be_overriden + ", interrupt:" + may_be_interrupted + "): " + soundfile);
		} else {
			Log.d(TAG, "enqueueing (override:" + may_be_overriden + ", interrupt:" + may_be_interrupted + "): " + soundfile);
			
			Log.v(TAG, "current queue: " + mQueue);
			
			// Only skippable requests cut the queue, and they cut at the first skippable entry.
			// Example: queue [A fixed, B skippable, C fixed] plus skippable D gives index 1,
			// cnt_to_remove = 3 - 1 = 2, so C and B are removed from the end and the result is [A,
			// D]. Non-skippable requests are only appended.
			if(may_be_overriden) {
				int i = 0;
				int pos_which_can_be_overriden = -1;
				
				for (SndDef def : mQueue) {
					if(def.may_be_overriden) {
						pos_which_can_be_overriden = i;
						break;
					}
					i++;
				}
				
				if(pos_which_can_be_overriden > -1) {
					// drop the first overridable entry and everything queued after it
					int cnt_to_remove = mQueue.size() - pos_which_can_be_overriden;
					Log.v(TAG, "find override point at index: " + pos_which_can_be_overriden + ", removing " + cnt_to_remove + " items");
					for(int j=0; j<cnt_to_remove; j++) {
						mQueue.removeLast();
					}
				}
			}
			
			mQueue.add(new SndDef(soundfile, may_be_overriden, may_be_interrupted));
			
			Log.v(TAG, "final queue: " + mQueue);
		}
	}
	
	/**
	 * Replaces whatever is playing with a descriptor supplied by the caller but leaves the queue
	 * alone, so queued entries follow when it ends. It is always marked interruptible, and the
	 * descriptor is closed on both paths.
	 */
	public void playRawFile(AssetFileDescriptor snd_fd) {
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(snd_fd.getFileDescriptor(), snd_fd.getStartOffset(), snd_fd.getLength());
			mMediaPlayer.prepare();
	        mMediaPlayer.start();
	        snd_fd.close();
	        mIsPlaying = true;
	        mCanInterruptCurrentPlaying = true;
		} catch (IOException e) {
			try { snd_fd.close(); } catch (IOException ignored) { }
			// A failed start is treated as a finished sound, so the queue still advances.
			onCompletion(mMediaPlayer);
		}    
	}

	
	/**
	 * The reset lets the same player take a new data source. On IOException, onCompletion moves on
	 * to the next queued file, so one unreadable asset does not stall the queue.
	 */
	private void startPlaying(String soundfile) {
		AssetFileDescriptor snd_fd = null;
		try {
			mMediaPlayer.reset();
			snd_fd = mAM.openFd(soundfile);
			mMediaPlayer.setDataSource(snd_fd.getFileDescriptor(), snd_fd.getStartOffset(), snd_fd.getLength());
			mMediaPlayer.prepare();
	        mMediaPlayer.start();
	        snd_fd.close();
	        mIsPlaying = true;
		} catch (IOException e) {
			if (snd_fd != null) {
				try { snd_fd.close(); } catch (IOException ignored) { }
			}
			onCompletion(mMediaPlayer);
		}    
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// poll returns null on an empty queue, which is the signal that playback is idle.
		SndDef next = mQueue.poll();
		if(next != null) {
			// The flag is taken from the entry before it starts, because startPlaying leaves it
			// unchanged.
			mCanInterruptCurrentPlaying = next.may_be_interrupted;
			startPlaying(next.soundfile);
		} else {
			mIsPlaying = false;
			mCanInterruptCurrentPlaying = false;
			if(mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	}
	
	/**
	 * Call this last: it nulls the player that every playback method uses.
	 */
	public void release() {
		mQueue.clear();
		if(mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}
	
	public void enqueueRandomCongratulation() {		
		enqueueSoundWhichCanBeInterrupted("snd/game4/" + mCongratulations[RandomGenerator.getInstance().nextInt(mCongratulations.length)]);
	}
	
	public void enqueueRandomAdmonish() {		
		enqueueSoundWhichCanBeSkipped("snd/game/" + mAdmonishes[RandomGenerator.getInstance().nextInt(mAdmonishes.length)]);
	}
	
	public boolean isPlaying() {
		return mIsPlaying;
	}

	public void enqueueRandomG4FixSound() {
		enqueueSoundWhichCanBeSkipped("snd/game4/" + mFixes[RandomGenerator.getInstance().nextInt(mFixes.length)]);	
	}

	public void enqueueRandomG4FindAnotherLetter() {
		enqueueSoundWhichCanBeInterrupted("snd/game4/" + mAnother[RandomGenerator.getInstance().nextInt(mAnother.length)]);	
	}
	
	/**
	 * Fanfares are neither skippable nor interruptible. They are never the point where a skippable
	 * request cuts the queue, but they are still dropped if they sit after that point.
	 */
	public void enqueueRandomFanfare() {
		enqueueSound("snd/game4/" + mFanfares[RandomGenerator.getInstance().nextInt(mFanfares.length)]);	
	}
	
	/**
	 * One queued request. toString exists for the verbose queue logging.
	 */
	private class SndDef {
		String soundfile;
		boolean may_be_overriden;
		boolean may_be_interrupted;
		
		public SndDef(String soundfile, boolean may_be_overriden, boolean may_be_interrupted) {
			this.soundfile = soundfile;
			this.may_be_overriden = may_be_overriden;
			this.may_be_interrupted = may_be_interrupted;
		}
		
		@Override
		public String toString() {
			return soundfile + "(o:" + may_be_overriden + ", i:" + may_be_interrupted + ")";
		}
		
	}

}
