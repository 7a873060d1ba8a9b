/*
 * Lazily created singleton whose constructor starts one daemon thread that loops forever: send
 * every registered command, then sleep 500 ms. Commands can only be added. Adding and sending both
 * lock the instance, so the list never changes in the middle of a send.
 */
package com.sydedex.chexingtong.contorller;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives UI animations from one background thread: about every 500 ms each loop command's _id is
 * sent as msg.what to its _handler.
 */
public class UIController {

	private static UIController uiController = null;

	/**
	 * 循环发送的命令
	 */
	private final List<UICommand> _loopCommands = new ArrayList<UICommand>();

	private UIController() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				while (true) {
					sendLoopCommands();
					try {
						// The period is 500 ms plus the time spent sending, so it drifts slightly.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// A daemon thread never keeps the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized UIController getInstance() {
		if (uiController == null) {
			uiController = new UIController();
		}
		return uiController;
	}

	/**
	 * 增加循环命令
	 * 
	 * @param cmd
	 */
	public synchronized void addLoopCommand(UICommand cmd) {
		_loopCommands.add(cmd);
	}

	private synchronized void sendLoopCommands() {
		for (int i = 0; i < _loopCommands.size(); i++) {
			UICommand cmd = _loopCommands.get(i);
			// A fresh Message is needed for each send, because one Message cannot sit in a queue
			// twice.
			Message msg = Message.obtain();
			msg.what = cmd._id;
			cmd._handler.sendMessage(msg);
		}
	}
}
