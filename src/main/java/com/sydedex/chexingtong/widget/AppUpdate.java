/*
 * Asks a server for the current app version and, when the user accepts, downloads the new APK to
 * external storage behind a progress dialog and then opens the package installer. Version checks
 * go to the Controller as Command objects, and the reply arrives on one of two Handlers:
 * checkNewHandler only toggles a badge image, while msgHandler saves the version, offers the
 * update dialog and also drives the download UI. The download runs on a background thread and
 * reports start, progress, completion and errors to msgHandler through sendMsg, so all dialog and
 * progress-bar work happens on the handler's thread. isStop and downloadCount are shared between
 * that thread and the UI.
 */
package com.sydedex.chexingtong.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sydedex.chexingtong.activity.R;
import com.sydedex.chexingtong.contorller.Command;
import com.sydedex.chexingtong.contorller.Constant;
import com.sydedex.chexingtong.contorller.Controller;
import com.sydedex.chexingtong.net.response.VersionResponseBean;
import com.sydedex.chexingtong.utils.SharedPreferencesUtil;
import com.sydedex.chexingtong.utils.SystemUtils;
import com.sydedex.chexingtong.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AppUpdate {

	private Context context;
	private ProgressBar progressBar;
	private AlertDialog alertDialog;
	private File file;
	/**
	 * Percent reported so far, stepped in tens and shown directly on the progress bar; it is never
	 * reset between downloads.
	 */
	private int downloadCount;
	private int fileSize;
	private ImageView mImageView;
	private boolean mIsWaiting = false;
	private boolean isNewVersion;

	/**
	 * Message codes posted by sendMsg and dispatched in msgHandler alongside
	 * Constant.VERSION_CHECK.
	 */
	private int DOWN_START = 1;
	private int DOWN_POSITION = 2;
	private int DOWN_COMPLETE = 3;
	private int Down_ERROR = 4;

	private String FileName;
	/**
	 * Set by the progress dialog's cancel button and polled by the download loop.
	 */
	private boolean isStop = false;

	public AppUpdate(Context context) {
		this.context = context;
	}

	/**
	 * Reply handler for checkNewVersion: it shows the badge when the server version is non-empty
	 * and differs from the installed version name, and hides it otherwise. Any difference counts,
	 * not only a higher version, and failed replies are ignored without a message.
	 */
	private Handler checkNewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.VERSION_CHECK) {
				Command cmd = (Command) msg.obj;
				if (cmd._isSuccess == Constant.SUCCESS) {
					if (cmd._resData != null) {
						VersionResponseBean versionBean = (VersionResponseBean) cmd._resData;
						String ver = versionBean.getVersion();
						if (!TextUtils.isEmpty(ver)
								&& !ver.equals(SystemUtils
										.getSystemVersonName(context))) {
							mImageView.setVisibility(View.VISIBLE);
						} else {
							mImageView.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(context, "获取版本信息失败:服务器返回应答数据为空",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	};

	/**
	 * imageView must be non-null, because the reply handler changes its visibility.
	 */
	public void checkNewVersion(ImageView imageView) {
		mImageView = imageView;
		if (Util.CheckNetwork(context)) {
			Command cmd = new Command(Constant.VERSION_CHECK, checkNewHandler);
			cmd._param = SystemUtils.getSystemVersonName(context);
			cmd._isWaiting = true;
			Controller.getInstance().addCommand(cmd);
		} else {
			Toast.makeText(context, "网络未连接，请检查网络", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * isWaiting goes to the Controller and is also remembered, so the "no new version" toast
	 * appears only for waiting checks.
	 */
	public void addCmd(boolean isWaiting) {
		mIsWaiting = isWaiting;
		if (Util.CheckNetwork(context)) {
			Command cmd = new Command(Constant.VERSION_CHECK, msgHandler);
			cmd._param = SystemUtils.getSystemVersonName(context);
			cmd._isWaiting = isWaiting;
			Controller.getInstance().addCommand(cmd);
		} else {
			Toast.makeText(context, "网络未连接，请检查网络", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs on the worker thread started by downloadFile; UI changes go only through sendMsg.
	 */
	public void downFile(String url, String path, String fileName)
			throws IOException {
		if (fileName == null || fileName == "") {
			FileName = url.substring(url.lastIndexOf("/") + 1);
		} else {
			FileName = fileName;
		}
		String s = url;
		if (!s.startsWith("http://")) {
			s = "http://" + s;
		}
		URL Url = new URL(s);
		URLConnection conn = Url.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		fileSize = conn.getContentLength();
		// A missing or zero Content-Length aborts before any file is created or DOWN_START is
		// sent.
		if (fileSize <= 0) {
			throw new RuntimeException("无法获知文件大小 ");
		}
		if (is == null) {
			sendMsg(Down_ERROR);
			throw new RuntimeException("无法获取文件");
		}
		// Each download is saved under path with a fresh timestamped name.
		FileName = "statistics"
				+ System.currentTimeMillis() + ".apk";
		file = new File(path + "/" + FileName);
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		FileOutputStream FOS = new FileOutputStream(file);
		byte[] buf = new byte[1024];
		int numread = 0;
		int downLoadFilePosition = 0;

		sendMsg(DOWN_START);
		while ((numread = is.read(buf)) != -1) {
			// Checked after each read, so a cancel stops within one 1024-byte chunk, skips
			// DOWN_COMPLETE and leaves the partial file on disk.
			if (isStop) {
				break;
			}
			FOS.write(buf, 0, numread);
			downLoadFilePosition += numread;
			// With fileSize 10000, itemLength is 1000; at position 1024 with downloadCount 0, 1024
			// exceeds 1000, so downloadCount becomes 10 and one DOWN_POSITION is sent. Each chunk
			// advances at most one step.
			int itemLength = fileSize / 10;
			if (itemLength < (downLoadFilePosition - (downloadCount / 10)
					* itemLength)) {
				downloadCount += 10;
				sendMsg(DOWN_POSITION);
			}
		}
		if (!isStop) {
			sendMsg(DOWN_COMPLETE);
		}
		try {
			FOS.close();
			is.close();
		} catch (Exception ex) {

		}
	}

	/**
	 * Called from msgHandler on DOWN_START, so the dialog is built on the handler's thread; it
	 * sets the progressBar that later DOWN_POSITION messages update.
	 */
	public void downProgress() {
		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.progress, null);

		alertDialog = new AlertDialog.Builder(context).setTitle("下载进度")
				.setView(view).setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Only raises the flag; the worker thread notices it on its next
								// read.
								isStop = true;
							}
						}).show();
		progressBar = (ProgressBar) view.findViewById(R.id.progress_id);
	}

	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.VERSION_CHECK) {
				Command cmd = (Command) msg.obj;
				if (cmd._isSuccess == Constant.SUCCESS) {
					if (cmd._resData != null) {
						VersionResponseBean versionBean = (VersionResponseBean) cmd._resData;
						String ver = versionBean.getVersion();
						// Saved before the comparison, so readVersion reflects the latest server
						// answer whether or not it is newer.
						SharedPreferencesUtil.getInstance(context).saveVersion(ver);
						if (!TextUtils.isEmpty(ver)
								&& !ver.equals(SystemUtils
										.getSystemVersonName(context))) {
							isNewVersion = true;
							// getUpload supplies the URL that downloadFile fetches when the user
							// accepts.
							updateDialog(versionBean.getUpload());
						} else {
							isNewVersion = false;
							if (mIsWaiting) {
								Toast.makeText(context, "没有新版本",
										Toast.LENGTH_LONG).show();
							}
						}
					} else {
						Toast.makeText(context, "获取版本信息失败:服务器返回应答数据为空",
								Toast.LENGTH_LONG).show();
					}
				} else {
					// 获取版本信息失败
					Toast.makeText(context, "取版本信息失败:" + cmd._resData,
							Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == DOWN_START) {
				downProgress();
				progressBar.setProgress(0);
				progressBar.invalidate();
			} else if (msg.what == DOWN_POSITION) {
				// Skips progress updates that arrive before the dialog exists.
				if (alertDialog != null) {
					progressBar.setProgress(downloadCount);
					progressBar.invalidate();
				}
			} else if (msg.what == DOWN_COMPLETE) {
				Toast.makeText(context, "下载完成", Toast.LENGTH_LONG).show();
				alertDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Hands the downloaded file to the system installer; NEW_TASK lets the activity
				// start from a context that is not an Activity.
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			} else if (msg.what == Down_ERROR) {
				Toast.makeText(context, "下载出错", Toast.LENGTH_LONG).show();
				// the download can fail before DOWN_START has opened the progress dialog
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}
		}
	};

	/**
	 * Posts a bare code to msgHandler, which is how the worker thread reaches the UI.
	 */
	private void sendMsg(int code) {
		Message msg = new Message();
		msg.what = code;
		msgHandler.sendMessage(msg);
	}

	public boolean isNewVersion() {
		return isNewVersion;
	}

	public void updateDialog(final String downUrl) {
		new AlertDialog.Builder(context)
				.setTitle("温馨提示")
				.setMessage("新版发布，敬请更新")
				.setPositiveButton("立即更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								downloadFile(downUrl);
							}
						})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();
	}

	private void downloadFile(final String url) {
		// When external storage is not mounted, nothing happens and the user gets no message.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						downFile(
								url,
								Environment
										.getExternalStorageDirectory()
										.getAbsolutePath(),
								null);
					} catch (Exception e) {
						// also an unknown file size, which downFile throws as RuntimeException
						e.printStackTrace();
						// Any failure, including a network or I/O error, ends in the error toast
						// and the dismissal of an open progress dialog.
						sendMsg(Down_ERROR);
					}
				}
			});
			thread.start();
		}
	}
}
