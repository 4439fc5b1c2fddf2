package in.prirero.messenger.ui.story;

import android.database.Cursor;

import in.prirero.messenger.DataBase;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ui.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * مدیریت دانلود و پخش ویدیوهای داستان با استفاده از DownloadTask
 */
public class VideoDownload {

	private static final String	Direct	= "/data/data/in.prirero.messenger/cache/CatchVideo/";	// مسیر اصلی کش داستان

	// ─────────────────────── لیست تسک‌ها ──────────────────────────────────────
	private static final List<DownloadTask>	TASKS	= Collections.synchronizedList(new ArrayList<DownloadTask>());
	/**
	 * Every walk over TASKS and every iterator removal holds LOCK rather than the list's own
	 * monitor; new loops must do the same.
	 */
	private static final Object				LOCK	= new Object();

	// ─────────────────────── توابع کمکی ───────────────────────────────────────

	/**
	 * ایجاد پوشه کش در صورت عدم وجود
	 */
	private static void ensureCacheDir()
	{
		try
		{
			File dir = new File(Direct);
			if (!dir.exists())
				dir.mkdirs();
		}
		catch (Exception ignored)
		{
		}
	}

	/**
	 * ساخت مسیر فایل از روی URL
	 */
	private static String buildPath(String MainLink)
	{
		ensureCacheDir();
		// The name is the text after the last '/', e.g. "a/v/clip.mp4" gives "clip.mp4"; with no
		// '/' the whole link is used. Links sharing a last segment share one file.
		return Direct + MainLink.substring(MainLink.lastIndexOf("/") + 1);
	}

	/**
	 * آماده‌سازی متن برای قرار گرفتن داخل رشته SQL (دوبرابر کردن ')
	 */
	private static String sqlText(String value)
	{
		// Doubles single quotes so the value stays inside the SQL literal, e.g. O'Neil becomes
		// O''Neil. A null value is written as the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * بستن cursor به صورت امن
	 */
	private static void closeCursor(Cursor c)
	{
		try
		{
			if (c != null && !c.isClosed())
				c.close();
		}
		catch (Exception ignored)
		{
		}
	}

	/**
	 * حذف یک تسک از لیست (داخلی)
	 */
	private static void removeTaskInternal(DownloadTask task)
	{
		if (task == null)
			return;
		synchronized (LOCK)
		{
			Iterator<DownloadTask> it = TASKS.iterator();
			while (it.hasNext())
			{
				// Matches by identity, so another task for the same URL stays in the list.
				if (it.next() == task)
				{
					it.remove();
					break;
				}
			}
		}
	}

	/**
	 * حذف تسک بر اساس URL از لیست
	 */
	private static void removeTaskByUrlInternal(String MainLink)
	{
		synchronized (LOCK)
		{
			Iterator<DownloadTask> it = TASKS.iterator();
			while (it.hasNext())
			{
				if (it.next().getFileUrl().equals(MainLink))
				{
					it.remove();
					break;
				}
			}
		}
	}

	/**
	 * پیدا کردن تسک بر اساس URL از لیست - فقط داخل synchronized بلوک
	 */
	private static DownloadTask findTaskLocked(String MainLink)
	{
		// The caller must hold LOCK. Returns the first task for the URL, or null.
		for (DownloadTask task : TASKS)
		{
			if (task.getFileUrl().equals(MainLink))
			{
				return task;
			}
		}
		return null;
	}

	/**
	 * ساخت DownloadTask جدید با callback های مشترک
	 */
	private static DownloadTask createTask(final String MainLink, final String save, final String name)
	{
		return new DownloadTask(MainLink, save, name)
		{
			@Override
			protected void onCompleted(final DownloadTask task)
			{
				super.onCompleted(task);
				new Thread(() -> {
					try
					{
						// The DB write runs on its own thread so the callback does not wait for
						// it. State '100' marks the file complete and stamps the time used for
						// expiry.
						DataBase.RunQueryMain("Update TVideoStory set State='100', DateTime='" + DateTimeCAL.getNowDateTime() + "' where URL='" + sqlText(task.getFileUrl()) + "'");
					}
					catch (Exception ignored)
					{
					}
				}).start();
				// حذف تسک از لیست پس از پایان دانلود
				removeTaskInternal(task);
			}

			@Override
			protected void onError(final DownloadTask task, Exception e)
			{
				// A failed task that was not cancelled stays in TASKS, so later calls for this URL
				// find it instead of creating a new task.
				super.onError(task, e);
				new Thread(() -> {
					try
					{
						// State '0' marks the row as not downloaded, so lookups for State='100'
						// skip it.
						DataBase.RunQueryMain("update TVideoStory set State='0' where URL='" + sqlText(task.getFileUrl()) + "'");
					}
					catch (Exception ignored)
					{
					}
				}).start();
				// اگر خطا به دلیل لغو تسک بوده، از لیست حذف کن
				if (task.isCancelled())
					removeTaskInternal(task);
			}

			@Override
			protected void onCancelled(final DownloadTask task)
			{
				super.onCancelled(task);
				new Thread(() -> {
					try
					{
						DataBase.RunQueryMain("update TVideoStory set State='0' where URL='" + sqlText(task.getFileUrl()) + "'");
					}
					catch (Exception ignored)
					{
					}
				}).start();
				// حذف تسک از لیست پس از لغو
				removeTaskInternal(task);
			}
		};
	}

	// ─────────────────────── DownloadPishPish ──────────────────────────────────

	/**
	 * دانلود پیش‌خوانی (Pre-Download) — دانلود ویدیو قبل از درخواست پخش کاربر
	 *
	 * @param IDUSER شناسه کاربر مربوط به داستان
	 * @return مسیر فایل در صورت تکمیل، در غیر این صورت "0"
	 */
	public static String DownloadPishPish(final String MainLink, final boolean WIFI, final String IDUSER)
	{
		synchronized (LOCK)
		{
			// بررسی تسک موجود با همین URL - فقط داخل synchronized block
			Iterator<DownloadTask> it = TASKS.iterator();
			while (it.hasNext())
			{
				DownloadTask task = it.next();
				if (task.getFileUrl().equals(MainLink))
				{
					// Completed tasks are never resumed; their file is checked instead.
					if (!task.ISComplete())
					{
						if (task.isPaused() || task.isCancelled() || task.getProgress() >= 100)
						{
							if (task.isPaused() || task.isCancelled())
							{
								task.resume();
								return "0";
							}
							// پیشرفت کامل ولی تسک تمام‌شده نیست — ادامه جستجو
							continue;
						}
						else
						{
							return "0";
						}
					}
					else
					{
						// دانلود کامل — بررسی وجود فایل
						if (new File(task.getSavePath()).exists())
						{
							return task.getSavePath();
						}
						else
						{
							// A completed task whose file is gone is dropped so that a new task
							// starts below.
							it.remove();
							break;
						}
					}
				}
			}

			// در صورت عدم وجود تسک — ساخت تسک جدید
			final String link = MainLink;
			final String name = link.substring(link.lastIndexOf("/") + 1);
			final String save = Direct + name;
			ensureCacheDir();

			Cursor cursorFilm = null;
			Cursor cursorSave = null;
			try
			{
				// بررسی دیتابیس: ویدیوی کاملا دانلود شده
				cursorFilm = DataBase.RunQueryWithResultMain("Select * from TVideoStory where URL='" + sqlText(link) + "' and State='100'");
				if (cursorFilm != null && cursorFilm.getCount() != 0)
				{
					cursorFilm.moveToFirst();
					// Column 2 is the saved path, given the insert order used below: URL, State,
					// path, DateTime, IDUSER.
					if (new File(cursorFilm.getString(2)).exists())
						return cursorFilm.getString(2);
					else
						DataBase.RunQueryMain("Update TVideoStory set State='0' where URL='" + sqlText(link) + "'");
				}

				// ثبت در دیتابیس در صورت نبودن رکورد
				cursorSave = DataBase.RunQueryWithResultMain("Select * from TVideoStory where URL='" + sqlText(link) + "'");
				// A row is inserted only once per URL, so later calls keep the first path and
				// IDUSER.
				if (cursorSave == null || cursorSave.getCount() == 0)
				{
					DataBase.RunQueryMain("Insert Into TVideoStory values('" + sqlText(link) + "','0','" + sqlText(save) + "','" + DateTimeCAL.getNowDateTime() + "','" + sqlText(IDUSER) + "')");
				}
			}
			finally
			{
				closeCursor(cursorFilm);
				closeCursor(cursorSave);
			}

			// ساخت تسک جدید و اضافه به لیست
			DownloadTask task = createTask(link, save, name);
			TASKS.add(task);

			Thread t = new Thread(task, "VideoPishPish-" + name);
			t.start();

			// "0" means not ready yet; a file path is returned only when the video is on disk.
			return "0";
		}
	}

	// ──────────────────────── PauseDown ────────────────────────────────────────

	/**
	 * توقف دانلود
	 */
	public static void PauseDown(String MainLink)
	{
		synchronized (LOCK)
		{
			DownloadTask task = findTaskLocked(MainLink);
			if (task != null)
			{
				task.pause();
			}
		}
	}

	/**
	 * توقف همه دانلودهای فعال
	 */
	public static void PauseAll()
	{
		synchronized (LOCK)
		{
			for (DownloadTask task : TASKS)
			{
				// Unlike pauseAll, this skips tasks already paused or at 100%.
				if (!task.isPaused() && task.getProgress() < 100)
				{
					task.pause();
				}
			}
		}
	}

	private static void updateStateInDB(final String MainLink, final int state)
	{
		new Thread(() -> {
			try
			{
				DataBase.RunQueryMain("Update TVideoStory set State='" + state + "' where URL='" + sqlText(MainLink) + "'");
			}
			catch (Exception ignored)
			{
			}
		}).start();
	}

	// ─────────────────── RequestPlay (شروع پخش) ───────────────────────────────

	/**
	 * درخواست پخش — دانلود ویدیو و برگشت مقدار Progress
	 *
	 * @param MainLink آدرس ویدیو
	 * @param IDUSER   شناسه کاربر مربوط به داستان
	 * @return مقدار Progress یا مسیر فایل در صورت تکمیل
	 */
	public static String RequestPlay(final String MainLink, final String IDUSER)
	{

		synchronized (LOCK)
		{
			// بررسی تسک موجود با همین URL - فقط داخل synchronized block
			Iterator<DownloadTask> it = TASKS.iterator();
			while (it.hasNext())
			{
				DownloadTask task = it.next();
				if (task.getFileUrl().equals(MainLink))
				{
					if (!task.ISComplete())
					{
						// Unlike DownloadPishPish, a task still at 0% is also resumed. The return
						// is the progress as text, e.g. "42", or the path once complete.
						if (task.isPaused() || task.isCancelled() || task.getProgress() == 0)
						{
							task.resume();
						}
						return String.valueOf(task.getProgress());
					}
					else
					{
						// دانلود کامل — بررسی وجود فایل
						if (new File(task.getSavePath()).exists())
						{
							return task.getSavePath();
						}
						else
						{
							it.remove();
							break;
						}
					}
				}
			}

			// در صورت عدم وجود تسک — ساخت تسک جدید
			Cursor cursorFilm = null;
			Cursor cursorSave = null;
			try
			{
				// بررسی دیتابیس: ویدیوی کاملا دانلود شده
				cursorFilm = DataBase.RunQueryWithResultMain("Select * from TVideoStory where URL='" + sqlText(MainLink) + "' and State='100'");
				if (cursorFilm != null && cursorFilm.getCount() != 0)
				{
					cursorFilm.moveToFirst();
					if (new File(cursorFilm.getString(2)).exists())
						return cursorFilm.getString(2);
					else
						DataBase.RunQueryMain("Update TVideoStory set State='0' where URL='" + sqlText(MainLink) + "'");
				}

				// ثبت در دیتابیس در صورت نبودن رکورد
				cursorSave = DataBase.RunQueryWithResultMain("Select * from TVideoStory where URL='" + sqlText(MainLink) + "'");
				if (cursorSave == null || cursorSave.getCount() == 0)
				{
					// buildPath also creates the cache folder.
					DataBase.RunQueryMain("Insert Into TVideoStory values('" + sqlText(MainLink) + "','0','" + sqlText(buildPath(MainLink)) + "','" + DateTimeCAL.getNowDateTime() + "','" + sqlText(IDUSER) + "')");
				}
			}
			finally
			{
				closeCursor(cursorFilm);
				closeCursor(cursorSave);
			}

			// ساخت تسک جدید و اضافه به لیست
			final String link = MainLink;
			final String name = link.substring(link.lastIndexOf("/") + 1);

			DownloadTask task = createTask(link, buildPath(MainLink), name);
			TASKS.add(task);

			Thread t = new Thread(task, "VideoPlay-" + name);
			t.start();

			return "0";
		}
	}

	// ──────────────────────── download ─────────────────────────────────────────

	/**
	 * شروع دانلود ویدیو<br>
	 * همیشه فقط یک دانلود فعال برای هر URL وجود دارد<br>
	 * اگر تسک URL متوقف یا لغو شده باشد، ادامه داده می‌شود
	 *
	 * @param MainLink آدرس ویدیو
	 * @param IDUSER   شناسه کاربر مربوط به داستان
	 */
	public static void download(final String MainLink, final String IDUSER)
	{
		synchronized (LOCK)
		{
			// بررسی تسک موجود با همین URL
			Iterator<DownloadTask> it = TASKS.iterator();
			while (it.hasNext())
			{
				DownloadTask task = it.next();
				if (task.getFileUrl().equals(MainLink))
				{
					// A task at 100% returns without action whether or not it is marked complete.
					// Paused or cancelled ones are resumed and their row set back to '0'.
					if (task.isPaused() || task.isCancelled() || task.getProgress() >= 100)
					{
						if (task.isPaused() || task.isCancelled())
						{
							task.resume();
							updateStateInDB(MainLink, 0);
						}
						return;
					}
					else
					{
						// در حال دانلود — کاری لازم نیست
						return;
					}
				}
			}

			// دراینجا URL قبلا تسکی نداشته — تسک جدید بساز
			ensureCacheDir();
			final String link = MainLink;
			final String name = link.substring(link.lastIndexOf("/") + 1);
			final String save = Direct + name;

			DownloadTask task = createTask(link, save, name);
			TASKS.add(task);

			Thread t = new Thread(task, "VideoDownload-" + name);
			t.start();

			// ذخیره در دیتابیس در ترد جداگانه
			new Thread(() -> {
				Cursor cursorSave = null;
				try
				{
					cursorSave = DataBase.RunQueryWithResultMain("Select * from TVideoStory where URL='" + sqlText(link) + "'");
					if (cursorSave != null && cursorSave.getCount() != 0)
					{
						DataBase.RunQueryMain("Update TVideoStory set DateTime='" + DateTimeCAL.getNowDateTime() + "' where URL='" + sqlText(link) + "'");
					}
					else
					{
						DataBase.RunQueryMain("Insert Into TVideoStory values('" + sqlText(link) + "','0','" + sqlText(save) + "','" + DateTimeCAL.getNowDateTime() + "','" + sqlText(IDUSER) + "')");
					}
				}
				catch (Exception ignored)
				{
				}
				finally
				{
					closeCursor(cursorSave);
				}
			}, "VideoDb-" + name).start();
		}
	}

	// ──────────────────────── pause ────────────────────────────────────────────

	/**
	 * توقف دانلود با URL
	 */
	public static void pause(String MainLink)
	{
		synchronized (LOCK)
		{
			DownloadTask task = findTaskLocked(MainLink);
			if (task != null)
			{
				task.pause();
			}
		}
	}

	// ──────────────────────── Redownload ───────────────────────────────────────

	/**
	 * دانلود مجدد — حذف رکورد دیتابیس، فایل قبلی و تسک مربوط به URL
	 */
	public static void Redownload(String link)
	{
		try
		{
			// حذف رکورد از دیتابیس
			DataBase.RunQueryMain("delete from TVideoStory where URL='" + sqlText(link) + "'");
			// حذف فایل قبلی
			String save = Direct + link.substring(link.lastIndexOf("/") + 1);
			File file = new File(save);
			if (file.exists())
				file.delete();

			// حذف تسک قبلی از لیست
			synchronized (LOCK)
			{
				Iterator<DownloadTask> it = TASKS.iterator();
				while (it.hasNext())
				{
					DownloadTask task = it.next();
					if (task.getFileUrl().equals(link))
					{
						try
						{
							task.cancel();
						}
						catch (Exception ignored)
						{
						}
						try
						{
							File tf = new File(task.getSavePath());
							if (tf.exists())
								tf.delete();
						}
						catch (Exception ignored)
						{
						}
						it.remove();
						break;
					}
				}
			}
		}
		catch (Exception ignored)
		{
		}
	}

	// ──────────────────────── resume ───────────────────────────────────────────

	/**
	 * ادامه دانلود
	 */
	public static void resume(String MainLink)
	{
		synchronized (LOCK)
		{
			DownloadTask task = findTaskLocked(MainLink);
			if (task != null)
			{
				task.resume();
			}
		}
	}

	// ──────────────────────── cancel ───────────────────────────────────────────

	/**
	 * لغو دانلود
	 */
	public static void cancel(String MainLink)
	{
		synchronized (LOCK)
		{
			Iterator<DownloadTask> it = TASKS.iterator();
			while (it.hasNext())
			{
				DownloadTask task = it.next();
				if (task.getFileUrl().equals(MainLink))
				{
					task.cancel();
					// Removed at once, so a later identity removal from onCancelled finds nothing.
					it.remove();
					break;
				}
			}
		}
	}

	// ──────────────────────── pauseAll ─────────────────────────────────────────

	/**
	 * توقف همه دانلودهای ویدیو
	 */
	public static void pauseAll()
	{
		synchronized (LOCK)
		{
			for (DownloadTask task : TASKS)
			{
				// Pauses every task, including finished ones.
				task.pause();
			}
		}
	}

	// ──────────────────────── resumeAll ────────────────────────────────────────

	/**
	 * ادامه همه دانلودهای ویدیو
	 */
	public static void resumeAll()
	{
		synchronized (LOCK)
		{
			for (DownloadTask task : TASKS)
			{
				task.resume();
			}
		}
	}

	// ──────────────────────── cancelAll ────────────────────────────────────────

	/**
	 * لغو همه دانلودهای ویدیو و خالی کردن لیست تسک‌ها
	 */
	public static void cancelAll()
	{
		synchronized (LOCK)
		{
			for (DownloadTask task : TASKS)
			{
				try
				{
					// One failing cancel does not stop the rest; the list is emptied either way.
					task.cancel();
				}
				catch (Exception ignored)
				{
				}
			}
			TASKS.clear();
		}
	}

	// ──────────────────────── isDownloading ────────────────────────────────────

	/**
	 * بررسی وضعیت دانلود یک URL
	 *
	 * @return true اگر در حال دانلود باشد
	 */
	public static boolean isDownloading(String MainLink)
	{
		synchronized (LOCK)
		{
			Iterator<DownloadTask> it = TASKS.iterator();
			while (it.hasNext())
			{
				DownloadTask task = it.next();
				if (task.getFileUrl().equals(MainLink))
				{
					// Only the first task for the URL counts. Paused, cancelled or 100% tasks
					// report false, as does an unknown URL.
					return !task.isPaused() && !task.isCancelled() && task.getProgress() < 100;
				}
			}
			return false;
		}
	}

	// ──────────────────────── getTask ──────────────────────────────────────────

	/**
	 * دریافت تسک دانلود
	 */
	public static DownloadTask getTask(String MainLink)
	{
		synchronized (LOCK)
		{
			Iterator<DownloadTask> it = TASKS.iterator();
			while (it.hasNext())
			{
				DownloadTask task = it.next();
				if (task.getFileUrl().equals(MainLink))
					return task;
			}
			return null;
		}
	}

	// ──────────────────────── حذف استوری‌های منقضی شده ────────────────────────

	/**
	 * حذف استوری‌های منقضی شده از دیسک و دیتابیس<br>
	 * - استوری خودی: حذف بعد از ۳ روز (۴۳۲۰ دقیقه)<br>
	 * - استوری دیگران: حذف بعد از ۲۴ ساعت (۱۴۴۰ دقیقه)<br>
	 * استوری‌هایی که در حال دانلود هستند حذف نمی‌شوند
	 */
	public static void RemoveFileStory()
	{
		new Thread(() -> {
			Cursor c = null;
			try
			{
				c = DataBase.RunQueryWithResultMain("SELECT URL, PathSave, DateTime, IDUSER FROM TVideoStory");
				if (c != null && c.moveToFirst())
				{
					do
					{
						String url = c.getString(0);
						String path = c.getString(1);
						String dateTime = c.getString(2);
						String uid = c.getString(3);
						// Own stories expire after 4320 minutes (3 days), others after 1440 (1
						// day).
						int expireMinutes = uid.equals(Sync.RUNIDUSER) ? (60 * 24 * 3) : (60 * 24);
						if (DateTimeCAL.CompareMinuts(DateTimeCAL.getNowDateTime(), dateTime) >= expireMinutes)
						{
							// Paused or cancelled tasks are not counted as downloading, so their
							// files and rows are removed too.
							if (!isDownloading(url))
							{
								File f = new File(path);
								if (f.exists())
									f.delete();
								// The row is deleted even if the file delete failed.
								DataBase.RunQueryMain("DELETE FROM TVideoStory WHERE URL='" + sqlText(url) + "'");

								// حذف تسک پایان‌یافته از لیست
								synchronized (LOCK)
								{
									Iterator<DownloadTask> it = TASKS.iterator();
									while (it.hasNext())
									{
										if (it.next().getFileUrl().equals(url))
										{
											it.remove();
											break;
										}
									}
								}
							}
						}
					} while (c.moveToNext());
				}
			}
			catch (Exception e)
			{
				// Any exception ends the whole scan; the remaining rows wait for the next call.
				e.printStackTrace();
			}
			finally
			{
				closeCursor(c);
			}
		}, "RemoveStoryFiles").start();
	}

}
