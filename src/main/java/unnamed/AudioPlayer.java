/*
 * Plays one sound resource at a time through a single MMAPI Player, and sets the player up and
 * starts it on a new thread. play maps the file extension to a media type and closes any earlier
 * player. It then builds a new player from a classpath resource and starts a thread that runs run.
 * Because run and play share the object's monitor, run begins only after play returns. stop closes
 * the player, setEnabled(false) closes it only when it loops endlessly, and while disabled play
 * does nothing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer implements Runnable {
	private boolean enabled = false; // 音效开关
	private Player player; // 音频播放器

	private String currentFile = null;
	private int loopCount = 0; // 重复次数
	private int volume = 70; // 播放音量
	private Thread playerThread; // 音频播放线程

	/**
	 * Realize and prefetch come before the loop count, volume and start are set. A null player,
	 * left by a failed createPlayer, makes this a no-op.
	 */
	public final synchronized void run() {
		if (this.player != null) {
			try {
				this.player.realize();
				this.player.prefetch();
				this.player.setLoopCount(this.loopCount);
				VolumeControl vc = (VolumeControl)this.player.getControl("VolumeControl");
				vc.setLevel(this.volume);
				this.player.start();
			}
			catch (MediaException e) {
				Log.error("AudioPlayer.run():can't play audio", e);
			}
		}
	}

	// 播放音效
	public final synchronized void play(String file, int count) {
		if (!this.enabled) return;
		if (this.currentFile != null && this.currentFile.equals(file)) {
			// The same file already playing is not restarted.
			if (this.player != null && this.player.getState() == Player.STARTED) {
				Log.info("repeat play!!!");
				return;
			}
		}
		String mediaType = null;
		String extension = null;
		// The lowercased text after the last dot picks the type, e.g. "/snd/Hit.WAV" gives "wav"
		// and "audio/x-wav". A name with no dot or an unlisted extension leaves the type null, and
		// play then throws below.
		int index = file.lastIndexOf('.');
		if (index >= 0) {
			extension = file.substring(index + 1).toLowerCase();
			if (!extension.equals("mpg") && !extension.equals("avi")) {
				if (extension.equals("mid") || extension.equals("kar") || extension.equals("wof")) {
					mediaType = "audio/midi";
				}
				else if (extension.equals("wav")) {
					mediaType = "audio/x-wav";
				}
				else if (extension.equals("jts")) {
					mediaType = "audio/x-tone-seq";
				}
				else if (extension.equals("txt")) {
					mediaType = "audio/x-txt";
				}
				else if (extension.equals("amr")) {
					mediaType = "audio/amr";
				}
				else if (extension.equals("awb")) {
					mediaType = "audio/amr-wb";
				}
				else if (extension.equals("gif")) {
					mediaType = "image/gif";
				}
				else {
					Log.info("nonsupport file");
				}
			}
			else {
				mediaType = "video/mpeg";
			}
		}

		this.currentFile = file;
		if (this.currentFile == null || mediaType == null) {
			throw new NullPointerException("file null or error extension!!!");
		}
		this.loopCount = count;

		// The previous player is closed before the new one is made, so only one player is held at
		// a time.
		if (this.player != null) {
			this.player.close();
			this.player = null;
		}
		// getResourceAsStream reads a path without a leading slash as relative to this class's
		// package, so the slash makes it absolute.
		if (!currentFile.startsWith("/")) {
			currentFile = "/" + currentFile;
		}
		InputStream is = getClass().getResourceAsStream(currentFile);
		try {
			player = Manager.createPlayer(is, mediaType);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (MediaException e) {
			e.printStackTrace();
		}
		// A player made owns the stream; after a failed createPlayer it is closed here.
		if (player == null) {
			try { is.close(); } catch (IOException e) { }
		}

		if (this.playerThread != null) {
			this.playerThread = null;
		}
		// The thread is started even when createPlayer failed; run then finds a null player and
		// returns.
		this.playerThread = new Thread(this);
		this.playerThread.start();
	}

	// 停止无限循环的播放
	public final void stopIfLooping() {
		int playerState = Player.CLOSED;
		if (this.player != null) {
			playerState = this.player.getState();
		}
		// A loop count of -1 means endless looping; only such a player is stopped.
		if (playerState > Player.CLOSED && this.player != null &&
				this.loopCount == -1 && this.player.getState() > Player.CLOSED) {
			stop();
		}
	}

	//停止
	public final synchronized void stop() {
		// A player that is already closed is left as it is, and the thread reference is dropped
		// either way.
		if (this.player != null) {
			if (this.player.getState() != Player.CLOSED) {
				this.player.close();
				this.player = null;
				System.gc();
			}
		}
		this.playerThread = null;
	}

	// 音效开关
	public final void setEnabled(boolean param) {
		this.enabled = param;
		// Disabling stops only endless loops, so a sound with a finite loop count plays to its
		// end.
		if (!this.enabled) {
			stopIfLooping();
		}
	}
}
