/*
 * Runs network commands on three background worker threads and reports each outcome to the
 * command's own Handler as a Message whose what is the command key. addCommand queues work and,
 * for waiting commands, tells the activity handler to show a waiting indicator. Workers poll
 * getCommand, and executeCmd dispatches by key to Operation, retries on network errors, and hides
 * the indicator. The _waitingCmds list, guarded by the instance lock, links cancelCmd to the
 * workers: entries are matched by _id and removed once a command finishes or fails.
 * set_activityHandler must supply an activity before any Command is accepted.
 */
package com.sydedex.chexingtong.contorller;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.sydedex.chexingtong.activity.BaseActivity;
import com.sydedex.chexingtong.utils.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Controller {

	/**
	 * 单例
	 */
	private static Controller controller = null;

	/**
	 * 默认管理的线程个数
	 */
	private final int _threadNum = 3;

	/**
	 * 控制的线程
	 */
	private final ControlThread[] _threads = new ControlThread[_threadNum];

	/**
	 * 管理的命令
	 */
	private final List<Object> _commandList = new ArrayList<Object>();

	/**
	 * Receives the STARTWAITIG and STOPWAITING messages; replaced on each set_activityHandler
	 * call.
	 */
	private Handler _activityHandler = null;
	public BaseActivity _baseActivity = null;
	public Activity _activity = null;
	
	/**
	 * Commands whose waiting indicator was started; cancelCmd flags them, and the result and
	 * failure paths remove them by _id.
	 */
	private final ArrayList<Command> _waitingCmds = new ArrayList<Command>();

	/**
	 * 为 false 时优先取出 Command 类型的命令
	 */
	private boolean _isNotRequestImage = false;

		


	/**
	 * Building the singleton starts the worker threads at once.
	 */
	private Controller() {
		init();
	}

	public static Controller getInstance() {
		if (controller == null) {
			controller = new Controller();
		}
		return controller;
	}

	
	/**
	 * 设置UI线程的handler
	 * 
	 * @param handler
	 * @param baseActivity
	 */
	public void set_activityHandler(Handler handler,
			BaseActivity baseActivity) {
		_activityHandler = null;
		_baseActivity = null;
		_activity = null;

		_activityHandler = handler;
		_baseActivity = baseActivity;
		// _activity is the same object as _baseActivity; it is used for network checks and passed
		// on to Operation.
		_activity = _baseActivity;
	}

	/**
	 * 增加命令
	 * 
	 * @param cmd
	 */
	public  synchronized boolean addCommand(Object cmd) {
		Command tmpCmd;
		if (cmd instanceof Command) {
			tmpCmd = (Command) cmd;
			// A Command is refused (returns false, not queued) when no activity is set or
			// Util.CheckNetwork reports no network; other object types skip this check.
			if (_activity == null || !Util.CheckNetwork(_activity)) {
				return false;
			}

			// Only waiting commands are tracked, so only they can be cancelled.
			if (_activityHandler != null && tmpCmd._isWaiting) {
				_waitingCmds.add(tmpCmd);
				Message msg = Message.obtain();
				msg.what = Constant.STARTWAITIG;
				msg.arg1 = tmpCmd._waitingResId;
				msg.obj = tmpCmd._waitingMsg;
				_activityHandler.sendMessage(msg);
			}
		}

		_commandList.add(cmd);
		return true;
	}

	/**
	 * 得到命令
	 * 
	 * @return
	 */
	private synchronized Object getCommand() {
		Object command = null;
		if (_commandList.size() > 0) {
			// In the default mode the earliest queued Command is taken even if other objects come
			// before it; with _isNotRequestImage true the queue is plain first-in first-out.
			if (!_isNotRequestImage) {
				for (int i = 0; i < _commandList.size(); i++) {
					command = _commandList.get(i);
					if (command instanceof Command) {
						_commandList.remove(command);
						return command;
					}
				}
			} else {
				command = _commandList.get(0);
				_commandList.remove(command);
			}
		}
		return command;
	}

	/**
	 * 初始化控制
	 */
	private void init() {
		for (int i = 0; i < _threadNum; i++) {
			_threads[i] = new ControlThread() {
				@Override
				public void run() {
					Object command;
					// Each worker sleeps 100 ms after a command and 500 ms when the queue is
					// empty, and reads _isRun once per pass, so destroyAllThread takes effect only
					// after the current command and sleep end.
					while (_isRun) {
						command = getCommand();
						if (command != null) {
							executeCmd(command);
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							try {
								_isSleep = true;
								Thread.sleep(500);
								_isSleep = false;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}
				}
			};
			_threads[i].start();
		}
	}

	/**
	 * 执行命令
	 * 
	 * @param cmd
	 */
	private void executeCmd(Object cmd) {
		// Only Command objects are executed; other objects taken from the queue are dropped.
		if (cmd instanceof Command) {
			Message msg = null;
			try {
				Command tmpCmd = (Command) cmd;
				// Checked again on every retry, since retries re-enter this method.
				if (isCancelCmd(tmpCmd)) {
					return;
				}

				try {
					// executeComCmd raises _ReconnectNum before each attempt, so the limits below
					// count attempts. A SocketTimeoutException fails on the second attempt (1 < 2
					// retries, 2 >= 2 fails), an IOException over GPRS on the third, and a
					// SocketException over GPRS on the fifth.
					msg = executeComCmd(tmpCmd);
				} catch (SocketException e) {
					// When Util.isGPRS reports false, the failure is final with state code 10003
					// and there is no retry.
					if (!Util.isGPRS(_activity)) {
						hitDialog();
						comonnResponseFailure(tmpCmd, "10003");
						return;
					} else {
						if (tmpCmd._ReconnectNum >= 5) {
							hitDialog();
							comonnResponseFailure(tmpCmd, "10004");
							e.printStackTrace();
							return;
						} else {
							executeCmd(tmpCmd);
							return;
						}
					}
				} catch (SocketTimeoutException e) {
					if (tmpCmd._ReconnectNum >= 2) {
						hitDialog();
						comonnResponseFailure(tmpCmd, null);
						e.printStackTrace();
						return;
					} else {
						executeCmd(tmpCmd);
						return;
					}
				} catch (FileNotFoundException e) {
					// 按空响应继续处理
				} catch (IOException e) {
					if (!Util.isGPRS(_activity)) {
						hitDialog();
						comonnResponseFailure(tmpCmd, "10003");
						return;
					} else {
						if (tmpCmd._ReconnectNum >= 3) {
							hitDialog();
							comonnResponseFailure(tmpCmd, null);
							e.printStackTrace();
							return;
						} else {
							executeCmd(tmpCmd);
							return;
						}
					}
				}

				// This call also removes the command's waiting entry; a cancelled command is still
				// delivered, but marked as failure.
				if (isCancelCmd(msg)) {
					return;
				}

				// A null msg (unknown key or FileNotFoundException) is reported as failure "-1" under
				// the command's own key, which also drops its waiting entry.
				if (tmpCmd._handler != null) {
					if (msg != null) {
						tmpCmd._handler.sendMessage(msg);
					} else {
						comonnResponseFailure(tmpCmd, null);
					}
				}

				// Sends STOPWAITING after every finished command, even while other waiting
				// commands remain.
				hitDialog();
			} catch (Exception e) {
				hitDialog();
				comonnResponseFailure((Command) cmd, null);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancellation before execution: a flagged entry with the same _id triggers a failure report
	 * and removal. It returns false when the entry is not flagged or not waiting.
	 */
	private synchronized boolean isCancelCmd(Command cmd) {
		Command tmpCmd;
		for (int i = 0; i < _waitingCmds.size(); i++) {
			try {
				tmpCmd = _waitingCmds.get(i);
				if (tmpCmd._id == cmd._id && tmpCmd._isCancel) {
					comonnResponseFailure(cmd, null);
					_waitingCmds.remove(cmd);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		return false;

	}

	/**
	 * After execution: casts msg.obj to Command and removes the matching waiting entry. For a
	 * flagged entry it sends the result with _isSuccess set to FAILURE and returns true, so the
	 * caller does not send it again.
	 */
	private synchronized boolean isCancelCmd(Message msg) {
		if (msg != null) {
			Command cmd = (Command) msg.obj;
			Iterator<Command> iterator = _waitingCmds.iterator();
			Command tmpCmd;
			while(iterator.hasNext()){
				try {
					tmpCmd = iterator.next();
					if (tmpCmd._id == cmd._id ) {
						if(tmpCmd._isCancel){
							cmd._isSuccess = Constant.FAILURE;
							cmd._handler.sendMessage(msg);
							iterator.remove();
							return true;
						}else{
							iterator.remove();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;

	}

	/**
	 * 隐藏进度
	 */
	private void hitDialog() {
		// Does nothing when no activity handler is set.
		Message msg;
		if (_activityHandler != null) {
			msg = Message.obtain();
			msg.what = Constant.STOPWAITING;
			_activityHandler.sendMessage(msg);

		}
	}

	/**
	 * 正常响应失败
	 * 
	 * @param cmd
	 *            命令
	 * @param code
	 *            状态码，为 null 时记为 "-1"
	 */
	private synchronized void comonnResponseFailure(Command cmd, String code) {
		// Removes every waiting entry with this _id, then sends a Message with what set to the
		// command key and _isSuccess set to FAILURE; a command without a handler gets no message.
		Command tmpCmd;
		Message msg;
		Iterator<Command> iterator = _waitingCmds.iterator();
		while(iterator.hasNext()){
			try {
				tmpCmd = iterator.next();
				if (tmpCmd._id == cmd._id) {
					if (tmpCmd._isCancel) {
						tmpCmd._ReconnectNum = 0;
						iterator.remove();
					}else{
						iterator.remove();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		msg = Message.obtain();
		if (code == null) {
			cmd._stateCode = "-1";
		} else {
			cmd._stateCode = code;
		}

		cmd._isSuccess = Constant.FAILURE;
		msg.obj = cmd;
		msg.what = cmd._cmdKey;
		if (cmd._handler != null) {
			cmd._handler.sendMessage(msg);
		}
	}

	private Message executeComCmd(Command cmd) throws Exception {
		// Counted here so that each retry through executeCmd advances the attempt number.
		cmd._ReconnectNum++;
		if (Constant.REGISTER == cmd._cmdKey) { // 注册
			return Operation.getInstance()
							.extcuteRegister(_activity, cmd);
		} else if (Constant.LOGIN == cmd._cmdKey) {
			return Operation.getInstance()
							.extcuteLogin(_activity, cmd); 
		} else if (Constant.LOCATION == cmd._cmdKey) {
			return Operation.getInstance()
							.extcuteLocation(_activity, cmd); 
		} else if (Constant.TRACK_DATE == cmd._cmdKey) {
			return Operation.getInstance()
							.extcuteTrackDate(_activity, cmd); 
		} else if (Constant.TRACK_NODE == cmd._cmdKey) {
			return Operation.getInstance()
							.extcuteTrackTimeNode(_activity, cmd); 
		} else if (Constant.TRACK_INFO == cmd._cmdKey) {
			return Operation.getInstance()
							.extcuteTrackInfo(_activity, cmd); 
		} else if (Constant.MODIFY_PASSWORD == cmd._cmdKey) {
			return Operation.getInstance()
							.extcuteModifyPassword(_activity, cmd); 
		} else if (Constant.VERSION_CHECK == cmd._cmdKey) {
			return Operation.getInstance()
							.extcuteVersion(_activity, cmd); 
		} else if (Constant.GET_USER_INFO == cmd._cmdKey) {
			return Operation.getInstance()
							.extcuteGetUserInfo(_activity, cmd); 
		} else if (Constant.UPDATE_USER_INFO == cmd._cmdKey) {
			return Operation.getInstance()
							.extcuteUpdateUserInfo(_activity, cmd); 
		} else if (Constant.RESET_PASSWORD == cmd._cmdKey) {
			return Operation.getInstance()
							.extcuteResetPassword(_activity, cmd); 
		} else if (Constant.UNBIND == cmd._cmdKey) {
			return Operation.getInstance()
							.extcuteUnbind(_activity, cmd); 
		} else if (Constant.REGUEST_VIOLATION == cmd._cmdKey) {
			return Operation.getInstance()
							.extcuteReguestViolation(_activity, cmd); 
		} else if (Constant.QUERY_VIOLATION == cmd._cmdKey) {
			return Operation.getInstance()
							.extcuteQueryViolation(_activity, cmd); 
		} 
		// Keys with no branch, such as TRACK_DISPLAY or GET_TRAFFIC_INFO, give null and so lead to
		// a failure report.
		return null;
	}

	/**
	 * 杀死所有线程
	 */
	public void destroyAllThread() {
		// Only clears the run flags and the singleton; workers finish their current pass, and the
		// next getInstance builds a new controller with three new threads.
		for (int i = 0; i < _threadNum; i++) {
			_threads[i]._isRun = false;
		}
		controller = null;
	}

	/**
	 * 取消响应的命令
	 */
	public synchronized void cancelCmd() {
		// Only sets flags; workers act on a flag before execution or when the result arrives.
		int count = _waitingCmds.size();

		if (count > 0) {
			Iterator<Command> iterator = _waitingCmds.iterator();
			while(iterator.hasNext()){
				try {
					iterator.next()._isCancel = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Switches getCommand between Command-first and first-in first-out selection.
	 */
	public synchronized void set_isNotRequestImage(boolean isNotRequestImage) {
		_isNotRequestImage = isNotRequestImage;
	}

}
