/*
 * Starts file transfers to devices through the Meplus service and tracks each one with a
 * status-bar notification whose progress bar is updated as progress arrives. Start asks the
 * service for a task, posts a notification under a new id and records the task id, file name and
 * notification id in a shared list. The response listener turns progress callbacks into handler
 * messages, NotificationHandler matches them against that list to redraw the notification, and a
 * finished transfer triggers a print request to the target device. Initialize must run before
 * Start or any callback, since both use the stored context and handler.
 */
package com.lenovo.cloudPrint.meplus;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lenovo.cloudPrint.R;
import com.lenovo.meplus.deviceservice.IMeplus;
import com.lenovo.meplus.deviceservice.SendToParam;
import com.lenovo.meplus.deviceservice.TaskInfoSendTo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendToTasks {
	private static final String TAG = "sdktest";
	/**
	 * Lazily created by getInstance; the constructor is private, so all callers share one instance
	 * and its notification list.
	 */
	private static SendToTasks m_intance = null;
	private Context context;
	private Handler handler;
	private NotificationManager notificationManager;
	/**
	 * Last notification id handed out; Start increments it before use, so ids start at 1 and each
	 * started task gets its own notification.
	 */
	private int notificationSeed; 
	/**
	 * Guarded by its own monitor because Start adds to it and NotificationHandler scans it;
	 * nothing in this class removes entries, so finished tasks stay in it.
	 */
	private List<NotificationEx> notifications = new ArrayList<NotificationEx>(); 
	/**
	 * Latest percentage from whichever task sent the most recent progress message, not tracked per
	 * task.
	 */
	public int state;

	public static synchronized SendToTasks getInstance() {
		if (m_intance == null) {
			m_intance = new SendToTasks();
		}
		return m_intance;
	}

	public void Initialize(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	private SendToTasks() {
	}

	/**
	 * The listener to register with the Meplus service so progress and completion of started tasks
	 * reach this class.
	 */
	public IMeplus.IResponseListener getResponseListener() {
		return responseListener;
	}

	public boolean Start(SendToParam param) {
		boolean result = false;
		TaskInfoSendTo taskInfo = Application.getInstance().getMeplus()
				.startSendToDeviceByPath(param);
		// A task id of zero or less means the transfer did not start; Start then returns false and
		// nothing is added to the notification list.
		if (taskInfo.getTaskId() <= 0) {
			final String errorInfo = "sendfile failed:" + taskInfo.getTaskId();
			Log.i(TAG, errorInfo);
			// Start runs on a print thread; the toast is shown on the handler's (main) thread
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Log.i(TAG, "starting sending file " + param.getSrcFileName() + "...");

			notificationSeed++;
			// notificationManager is set here before the task is listed, so NotificationHandler,
			// which only uses it for a listed task, finds it assigned.
			notificationManager = (NotificationManager) context.getSystemService(
					Context.NOTIFICATION_SERVICE);
			Notification notif = new Notification();
			notif.icon = R.drawable.ic_launcher;
			notif.tickerText = "开始发送文件 " + param.getSrcFileName();
			// Custom layout with text, status and progress views; NotificationHandler later fills
			// the status and progress views on this same RemoteViews.
			notif.contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
			notif.contentView.setTextViewText(R.id.notification_text, param.getSrcFileName());
			notificationManager.notify(notificationSeed, notif );
			NotificationEx notification = new NotificationEx();
			notification.setTaskId(taskInfo.getTaskId());
			notification.setTaskName(param.getSrcFileName());
			notification.setNotificationId(notificationSeed);
			notification.setNotification(notif);

			synchronized (notifications) {
				notifications.add(notification);
			}
			Log.d(TAG,
					"sendfile start, device:" + taskInfo.getDeviceId()
							+ " Task Id:" + taskInfo.getTaskId());
			result = true;
		}
		return result;
	}

	public void Cancel(long taskId) {

	}
	
	/**
	 * Expects messages with what 0 carrying long extras taskid, finished and total, the shape
	 * built in onProgress; other codes are ignored.
	 */
	public class NotificationHandler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch (msg.what) {
	        case 0:
	            Bundle data = msg.getData();  
	            long taskid = data.getLong("taskid");
	            long finished = data.getLong("finished");
	            long total = data.getLong("total");
	            // Float division gives the share done, e.g. 512 of 2048 gives 0.25, times 100 is
	            // 25; with total 0 the division yields NaN or Infinity, which the int cast turns
	            // into 0 or Integer.MAX_VALUE.
	            int percentage = (int)(((float)finished/(float)total)*100);
	            // Set before the lookup, so the state changes even when no listed task matches.
	            setState(percentage);
	            synchronized (notifications) {
	            for (NotificationEx notificationEx : notifications) {
					if (taskid == notificationEx.getTaskId()){
						Notification notify = notificationEx.getNotification();
						String status;
						// Shows the number while incomplete and the fixed completion label once
						// finished reaches total.
						if (finished < total) {
							status = Integer.toString(percentage);
						} else {
							status = "(完成)";
						}
						notify.contentView.setTextViewText(R.id.notification_text, notificationEx.getTaskName());
						notify.contentView.setTextViewText(R.id.notification_status, status);
						notify.contentView.setProgressBar(R.id.notification_progress, 100, percentage, false);
						// Reposting under the stored id replaces the existing notification rather
						// than adding a new one.
						notificationManager.notify(notificationEx.getNotificationId(), notify);
						// Only the first entry with a matching task id is updated.
						break;
					}
				}
	            }
	            break;
	        default:
	            break;
	        }
	    }
	}
	
	public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
    
	private IMeplus.IResponseListener responseListener = new IMeplus.IResponseListener() {
		@Override
		public void onProgress(TaskInfoSendTo taskInfo, String fileFinished,
				String fileTotal, String status, String fileUrl) {
			// Callbacks without task info are dropped.
			if (taskInfo != null) {
			Log.d(TAG, "sendfile onProgress. Device:" + taskInfo.getDeviceId()
					+ " taskId:" + taskInfo.getTaskId()
					+ " download finished:" + fileFinished + " total:" + fileTotal
					+ " fileURL:" + fileUrl);

				try {
					// Sizes arrive as strings; a non-numeric value throws, is caught below, and no
					// progress message is sent.
					long progress = Long.parseLong(fileFinished);
					long total = Long.parseLong(fileTotal);
					
					// progress is handed to the handler, which updates the notification
					Bundle data = new Bundle();  
		            data.putLong("taskid", taskInfo.getTaskId());  
		            data.putLong("finished", progress);
		            data.putLong("total", total);
		            Message msg = new Message();
		            msg.what = 0;  
		            msg.setData(data);
		            // Goes to the handler passed to Initialize, so the notification is updated on
		            // that handler's thread.
		            handler.sendMessage(msg);
		            
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

		@Override
		public void onOperateFinished(TaskInfoSendTo taskInfo, String status) {
			Log.d(TAG, "sendfile complete. taskId:" + taskInfo.getTaskId()
					+ " status:" + status);
			// A finished transfer is followed by a JSON request with service printer and action
			// doPrint, sent to the same device.
			JSONObject msg_json = new JSONObject();
			String printMsg = "";
			try {
				msg_json.put("service", "printer");
				msg_json.put("action", "doPrint");
				printMsg = msg_json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Application.getInstance().sendMessage(taskInfo.getDeviceId(), printMsg);
		}
	};
	
	/**
	 * Links a service task id to the notification id, file name and Notification object so
	 * progress for that task can redraw the right notification.
	 */
	public class NotificationEx {
		private int notificationId;
		private long taskId;
		private String taskName;
		private Notification notification;
		
		public int getNotificationId() {
			return notificationId;
		}

		public void setNotificationId(int notificationId) {
			this.notificationId = notificationId;
		}
		
		public long getTaskId() {
			return taskId;
		}

		public void setTaskId(long taskId) {
			this.taskId = taskId;
		}

		public Notification getNotification() {
			return notification;
		}

		public void setNotification(Notification notification) {
			this.notification = notification;
		}

		public String getTaskName() {
			return taskName;
		}

		public void setTaskName(String taskName) {
			this.taskName = taskName;
		}
		
	}
}
