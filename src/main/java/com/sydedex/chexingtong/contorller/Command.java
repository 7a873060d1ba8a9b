package com.sydedex.chexingtong.contorller;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A unit of work queued on Controller. Callers fill the _param fields, and the result comes back
 * on _handler with this object as msg.obj.
 */
public class Command {

	/**
	 * 命令类型
	 */
	public int _cmdKey = 0;
	/**
	 * 是否成功(Constant.SUCCESS 表示成功，Constant.FAILURE 表示失败)
	 */
	public int _isSuccess = 0;
	/**
	 * 参数
	 */
	public Object _param = null;
	/**
	 * 参数
	 */
	public Object _param1 = null;
	/**
	 * 参数
	 */
	public Object _param2 = null;
	/**
	 * 返回数据
	 */
	public Object _resData = null;
	/**
	 * 状态码
	 */
	public String _stateCode = null;
	/**
	 * 操作 Ui元素的 Handler
	 */
	public Handler _handler = null;
	/**
	 * 是否有等待进度条
	 */
	public boolean _isWaiting = true;
	/**
	 * 是否取消此命令
	 */
	public boolean _isCancel = false;
	/**
	 * 唯一id
	 */
	public long _id;
	/**
	 * 是否离线
	 */
	public boolean offline;

	/**
	 * 等待显示图片
	 */
	public int _waitingResId = -1;

	/**
	 * 等待显示提示
	 */
	public String _waitingMsg = null;

	/**
	 * 重新连接次数
	 */
	public int _ReconnectNum = 0;

	private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());


	/**
	 * 是否刷新缓存
	 */
	public boolean _isFlashCache = false;

	public Command(int cmdKey, Handler handler) {
		_cmdKey = cmdKey;
		_handler = handler;
		// Cancel and failure handling match commands by _id, so each command takes the next number.
		_id = NEXT_ID.incrementAndGet();
	}
}
