/*
 * Speaks a money amount, or plays one named sound file, on its own thread. A constructor stores
 * the text and starts the thread unless the text contains a hyphen. run waits for any current
 * media playback, saves the stream volume and raises it to a configured minimum. It then either
 * hands the file to the application or turns the parsed amount into space-separated sound names
 * through DebugLogStore.numberToWords and plays each one. An optional prefix sound may be
 * downloaded and registered first. The application's soundIndexMap, player and settings are shared
 * state, and the saved volume is restored at the end.
 */
package unnamed;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import telsanix.driver.OsmandApplication;

public final class SoundPlayThread extends Thread {
	/**
	 * Amount text parsed as a double in run, or a file name passed to app.playFile when directPlay
	 * is set.
	 */
	public String soundFile;
	public OsmandApplication app;
	public String soundName = "";
	
	/**
	 * Counts misses in playSoundIndex; run resets it to zero before each prefix playback.
	 */
	public int retryCount = 0;
	/**
	 * When true, run plays the prefix sound (soundName, or the fallback name when that is empty)
	 * before the amount words. Only the two-argument constructor leaves it true.
	 */
	public boolean useIndex = true;
	public boolean directPlay = false;
	/**
	 * True selects playDefault, false selects playOrQueue with the app volume. Only the
	 * two-argument constructor sets it.
	 */
	public boolean queued = false;	
	
	public SoundPlayThread(String soundFile, OsmandApplication app) {
		this.soundFile = soundFile;
		this.app = app;
		this.soundName = app.defaultSoundName;
		this.queued = true;
		// Text containing a hyphen, such as "-5", is stored, but the thread is not started here.
		if(!soundFile.contains("-"))
			start();
	}
	
	/**
	 * The extra argument is ignored; this constructor only selects direct playback of soundFile,
	 * with no prefix and no word splitting.
	 */
	public SoundPlayThread(String soundFile, OsmandApplication app, Object obj) {
		this.soundFile = soundFile;
		this.app = app;
		this.soundName = app.defaultSoundName;
		this.useIndex = false;
		this.directPlay = true;
		if(!soundFile.contains("-"))
			start();		
	}
	
	/**
	 * The int argument is ignored; this constructor selects amount playback without the prefix
	 * sound and with queued left false.
	 */
	public SoundPlayThread(String soundFile, OsmandApplication app, int i) {
		this.soundFile = soundFile;
		this.app = app;
		this.soundName = app.defaultSoundName;
		this.useIndex = false;
		if(!soundFile.contains("-"))
			start();
	}

	/**
	 * Returns at once when no media player exists. Otherwise it sleeps 500 ms at least once and
	 * keeps polling until the player stops. An interrupt is printed and polling continues.
	 */
	public final void waitForPlayback() {
		if(app.soundPlayer.mediaPlayer!= null) {
			do { 
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while(app.soundPlayer.mediaPlayer.isPlaying());
		}
	}
	
	public final void playSoundIndex(Integer index) {
		Integer read;
		
		SoundEffectPlayer p = app.soundPlayer;
		// loadedIds is keyed one above the sound index, so index 3 is checked as key 4.
		int j = index + 1;
		// With no loadedIds map, read is 0 and the sound is treated as loaded.
		if(p.loadedIds != null)
			read = p.loadedIds.get(j);
		else
			read = 0;
		if(read != null) {
			if(!queued)
				app.soundPlayer.playOrQueue(app.playbackVolume, index);
			else
				app.soundPlayer.playDefault(index);
		} else {
			// the sound is not loaded yet: retry a limited number of times
			retryCount++;
			// retryCount reaches 21 after 20 retries of 100 ms each, so a sound that never loads
			// is given up silently after about two seconds.
			if(retryCount > 20) return;
			keepAlive();			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Recursion depth is bounded by the retry limit above.
			playSoundIndex(index);
		}
	}

	/**
	 * Fetches soundFileShort.mp3 from the server into app-private storage, registers it under the
	 * next free sound index and loads it. Returns soundFileShort on success, and also when the
	 * connection fails (nothing is registered then). Returns "noname" when the length is unknown,
	 * space is short, or copying throws.
	 */
	public final String downloadSound(String soundFileShort) {
		String urlString = "http://"+app.getServerHost()+"/sound/slugbi/";
    	String fileName = soundFileShort+".mp3";
    	URL url = null;
    	URLConnection urlconn = null;
        boolean success = false;
        InputStream is = null;
        FileOutputStream output = null;
        try {
            // URLEncoder form-encodes spaces as '+', so they are rewritten as %20 for a URL path:
            // "a b.mp3" becomes "a%20b.mp3".
            url = new URL(urlString+URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
            urlconn = url.openConnection();
            urlconn.setConnectTimeout(5000);
			urlconn.connect();
            success = true;
        } catch (MalformedURLException e) {
            logError(e);
        } catch (IOException e) {
            logError(e);
        }

        if (success) 
        {
            try {
                long contentLength = urlconn.getContentLength();                
                // A server that reports no length gives -1, and the download is skipped.
                if (contentLength != -1) {
                    
                    StatFs stat = new StatFs(app.getBaseContext().getFilesDir().getPath());
                    // Both factors are cast to long before multiplying. For example, 4096 bytes
                    // times 1,000,000 blocks exceeds the int range.
                    long availableCapacity = ((long)stat.getBlockSize() *(long)stat.getAvailableBlocks());
                    
					if (availableCapacity > contentLength) {
						is = url.openStream();
						output = app.getApplicationContext().openFileOutput(fileName, Context.MODE_PRIVATE);
						byte[] buffer = new byte[1024];
						int len = 0;
						long length = 0;
	                    
	                    while ((len = is.read(buffer)) != -1)
	                    {
	                        length += len;
	                        
	                        int progress = (int) (length * 100 / contentLength);
	                        
							keepAlive();	                        
	                        output.write(buffer, 0, len);
	                    }
						is.close();
                        output.close();
                        // Clearing output marks success, so the finally block does not delete the
                        // finished file.
                        output = null;
                    	// The next index is the current count of sound ids. The name is mapped
                    	// before loadFile so later lookups by name find it.
                    	Integer index = app.soundPlayer.soundIds.size();
                    	app.soundIndexMap.put(soundFileShort, index);
                    	app.soundPlayer.loadFile(index, fileName);
                        return soundFileShort;
                    } 
                    else 
                    {
						keepAlive();
                        return "noname";
                    }
                        
                }
                else
                {
                    return "noname"; 
                }
            } 
            catch (FileNotFoundException e) 
            {
                logError(e);
                return "noname";
            }
            catch (Exception e) 
            {
                logError(e);
                return "noname";
            }
            finally
            {
                if (is != null) {
                    try { is.close(); } catch (IOException e) { logError(e); }
                }
                if (output != null) {
                    try { output.close(); } catch (IOException e) { logError(e); }
                    // output is still set only when copying failed part-way, so the partial file
                    // is removed.
                    app.getApplicationContext().deleteFile(fileName);
                }
            }
        }
		return soundFileShort;
	}
	
	@Override
	public void run() {
		DebugLogStore d = new DebugLogStore();
		
		String s = "";

		// подождать пока воспроизведется любой звук до этого.
		waitForPlayback();
		
		// raise the stream volume to the configured minimum, remembering the current level
		SoundEffectPlayer player = app.soundPlayer;
		int minVolumePercent = player.app.getIntSetting("min_sound_volume");
		int maxVolume = player.audioManager.getStreamMaxVolume(player.app.audioStream);
		int currentVolume = player.audioManager.getStreamVolume(player.app.audioStream);
		// Saved first so that both exit paths of run can restore it from this setting.
		player.app.saveSetting("streamVolumeCur", String.valueOf(currentVolume));
		// Integer division happens before the float conversion: a maximum of 15 at 50 percent
		// gives 750/100 = 7. A current level of 5 is raised to 7, while 9 is kept.
		float minVolume = maxVolume * minVolumePercent / 100;
		int volume = currentVolume < minVolume ? (int) minVolume : currentVolume;
		player.audioManager.setStreamVolume(player.app.audioStream, volume, 0);

		if(!directPlay) {
			// обработать на платежную строку
			if(app.currency.contains("руб")|| app.currency.contains("тенге") || app.currency.toLowerCase().contains("сом") || app.currency.toLowerCase().contains("смн")) {
				// The digit sound table for the matched currency is handed to the converter
				// through d.holder. When no currency matches, holder is not assigned here.
				String[][] soundSet = { {"", "", "d10 ", "", ""}, 
						{"d1 ","d1a ","d11 ","d10 ","d100 "}, 
						{"d2 ","d2e ","d12 ","d20 ","d200 "},
						{"d3 ","d3 ","d13 ","d30 ","d300 "}, 
						{"d4 ","d4 ","d14 ","d40 ","d400 "}, 
						{"d5 ","d5 ","d15 ","d50 ","d500 "},
						{"d6 ","d6 ","d16 ","d60 ","d600 "},
						{"d7 ","d7 ","d17 ","d70 ","d700 "},
						{"d8 ","d8 ","d18 ","d80 ","d800 "},
						{"d9 ","d9 ","d19 ","d90 ","d900 "}};
				d.holder = soundSet;
			} else if(app.currency.contains("$")) {
				String[][] soundSet = { {"", "", "d10 ", "", ""}, 
						{"d1 ","d1 ","d11 ","d10 ","d100 "}, 
						{"d2 ","d2 ","d12 ","d20 ","d200 "},
						{"d3 ","d3 ","d13 ","d30 ","d300 "}, 
						{"d4 ","d4 ","d14 ","d40 ","d400 "}, 
						{"d5 ","d5 ","d15 ","d50 ","d500 "},
						{"d6 ","d6 ","d16 ","d60 ","d600 "},
						{"d7 ","d7 ","d17 ","d70 ","d700 "},
						{"d8 ","d8 ","d18 ","d80 ","d800 "},
						{"d9 ","d9 ","d19 ","d90 ","d900 "}};
				d.holder = soundSet;
			} else if(app.currency.contains("грн")) {
				String[][] soundSet = { {"", "", "d10 ", "", ""}, 
						{"d1a ","d1a ","d11 ","d10 ","d100 "}, 
						{"d2e ","d2e ","d12 ","d20 ","d200 "},
						{"d3 ","d3 ","d13 ","d30 ","d300 "}, 
						{"d4 ","d4 ","d14 ","d40 ","d400 "}, 
						{"d5 ","d5 ","d15 ","d50 ","d500 "},
						{"d6 ","d6 ","d16 ","d60 ","d600 "},
						{"d7 ","d7 ","d17 ","d70 ","d700 "},
						{"d8 ","d8 ","d18 ","d80 ","d800 "},
						{"d9 ","d9 ","d19 ","d90 ","d900 "}};
				d.holder = soundSet;
			}
			
			
			// rubles
			if (app.currency.contains("руб")) {
				// Each currency passes its unit and subunit names in three forms. Only the "сом"
				// and "смн" checks ignore case, and if nothing matches, s stays empty.
				String[][] currency = {{"rubl", "rublya", "rublei"},{"kopeika", "kopeiki", "kopeek"}};
				s = d.numberToWords(Double.parseDouble(soundFile), currency,app);
			} else if (app.currency.contains("грн")) {
				String[][] currency = {{"gryvna", "gryvni", "gryven"},{"копейка", "копейки", "копеек"}};
				s = d.numberToWords(Double.parseDouble(soundFile), currency,app);
			} else if(app.currency.contains("тенге")) {
				String[][] currency = {{"tenge", "tenge", "tenge"},{"копейка", "копейки", "копеек"}};
				s = d.numberToWords(Double.parseDouble(soundFile), currency,app);
			} else if(app.currency.contains("$")) {
				String[][] currency = {{"dollar", "dollars", "dollars"},{"cent", "cents", "cents"}};
				s = d.numberToWords(Double.parseDouble(soundFile), currency,app);
			} else if(app.currency.toLowerCase().contains("смн")) {
				String[][] currency = {{"somoni", "somoni", "somoni"},{"тыйын", "тыйына", "тыйынов"}};
				s = d.numberToWords(Double.parseDouble(soundFile), currency,app);
			} else if(app.currency.toLowerCase().contains("сом")) {
				String[][] currency = {{"som", "soma", "somov"},{"тыйын", "тыйына", "тыйынов"}};
				s = d.numberToWords(Double.parseDouble(soundFile), currency,app);
			}
			// The converter's output is split on single spaces into sound names, which are looked
			// up one by one below.
			String[] parts = s.split(" ");
			
			// Read before playback and used only for a log line at the end.
			int cur_sound = app.getSoundState();
			if(useIndex) {
				String fileName;
				if(soundName.length() > 0) {
					fileName = soundName;
				}
				else {
					fileName = app.fallbackSoundName;
				}
				try {
					Integer index = app.soundIndexMap.get(fileName);
					if(index!= null) {
						retryCount = 0;
						this.playSoundIndex(index);
						app.writeLog("index2:"+index);
						waitForPlayback();
					} else {
						String fn = fileName;
						// Unknown prefix: download it when no local .mp3 exists; otherwise
						// register the existing file under the next free index.
						if (!(new File(app.getBaseContext().getFilesDir().getPath(), fileName+".mp3").exists())) {
							fn = downloadSound(fn);
							app.writeLog("downloadSoundFile("+fn+")");
						} else {
							index = app.soundPlayer.soundIds.size();
							app.soundIndexMap.put(fn, index);
							app.soundPlayer.loadFile(index, fn+".mp3");
							app.writeLog("addSoundFile( "+fn+".mp3, "+fn+")");
						}
						// Looked up again because either branch may have registered it. If the
						// download returned a different name, the lookup uses that returned name.
						index = app.soundIndexMap.get(fn);
						if (index!=null) { 
							retryCount = 0;
							this.playSoundIndex(index);
							try {
								// A fixed 3.5 s pause follows here instead of waitForPlayback.
								Thread.sleep(3500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						app.writeLog("index2_2:"+index);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			waitForPlayback();
			
			// play sound file
			for(int k = 0; k<parts.length; k++) {
				Integer index = app.soundIndexMap.get(parts[k]);
				// The first word with no registered sound restores the saved volume and ends run,
				// so the remaining words are not played.
				if(index== null) {
					// restore the volume saved before playback
					SoundEffectPlayer restorePlayer = app.soundPlayer;
					int savedVolume = restorePlayer.app.getIntSetting("streamVolumeCur");
					restorePlayer.audioManager.setStreamVolume(restorePlayer.app.audioStream, savedVolume, 0);
					return;
				}
				if(!queued)
					app.soundPlayer.playOrQueue(app.playbackVolume, index);
				else
					app.soundPlayer.playDefault(index);				
				
				// Each word waits for media playback to finish before the next one starts.
				waitForPlayback();
			}			
			if(cur_sound==0) {
				app.writeLog("playSound cur_sound==0");
			}
		} else {
			// direct sound file playback of named sound file
			app.playFile(this.soundFile);
		}	
			
		// restore the volume saved before playback
		SoundEffectPlayer restorePlayer = app.soundPlayer;
		// Reads back the level saved at the start of run.
		int savedVolume = restorePlayer.app.getIntSetting("streamVolumeCur");
		restorePlayer.audioManager.setStreamVolume(restorePlayer.app.audioStream, savedVolume, 0);

	}

	/**
	 * Calls getName and sends any exception to logError.
	 */
	public final void keepAlive() {
		try {
			getName();
		} catch(Exception e) {
			logError(e);
		}		
	}

    /**
     * Reports an exception by calling keepAlive and printing its stack trace.
     */
    public final void logError(Exception e) {
        String s = e.getMessage();
        keepAlive();
        e.printStackTrace();
    }
	
	
}
