/*
 * Entry point the host calls: the first startApp sets up logging, loads the assets, then shows and
 * starts the canvas, and pause and destroy are passed on to that canvas.
 */
package ru.newedge.general;

import java.io.IOException;

import javax.microedition.lcdui.Display;

import unnamed.Assets;
import unnamed.Log;
import unnamed.MainCanvas;

/**
 * The MIDlet the host loads: it loads the assets and starts the game's canvas.
 */
public class MIDlet extends javax.microedition.midlet.MIDlet {
	private MainCanvas canvas;

	protected void startApp() {
		// A later startApp, as after a pause, skips setup and keeps the existing canvas.
		if (this.canvas == null) {
			Log.configure(this, false, 0);
			try {
				Assets.load();
			} catch (IOException e) {
				Log.log("MIDlet::startApp = " + e);
			}
			this.canvas = new MainCanvas(this);
			Display.getDisplay(this).setCurrent(this.canvas);
			this.canvas.start();
		}
	}

	protected void pauseApp() {
		this.canvas.pause();
	}

	public void destroyApp(boolean unconditional) {
		if (this.canvas != null)
			this.canvas.stop();
		notifyDestroyed();
	}
}
