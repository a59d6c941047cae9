/*
 * Main map activity. On create it picks a data directory: first a fixed path, then the app's
 * external files directories, then a redirect file, and on older systems the vold.fstab and mount
 * output. It then shows a progress dialog and starts an extraction thread for that directory. A
 * directory is accepted only if it holds a readable, writable folder named libName and a native
 * test write there succeeds. Asset extraction compares a stored version string with the installed
 * package version and copies resources again when the versions differ or entries are missing. The
 * class also builds the surface views, shows alert dialogs, forwards incoming navigation intents
 * and posts an ongoing notification.
 */
package com.solrizo.naviapps.progorod;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
public class ProGorod extends BaseMapActivity
{
	/**
	 * Registered in onCreate for connectivity changes and unregistered in onDestroy.
	 */
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

	/**
	 * Any exception from the string lookup or from building the dialog is swallowed, so a failed
	 * alert stays silent.
	 */
	void showDialogFromResource(int stringId, boolean bExit)
	{
		try
		{
			showAlertDialog(getString(stringId), bExit);
		}
		catch (Exception ignored) {}
	}

	/**
	 * Returns false if the locator can't be built, or if any asset fails to open or write. On
	 * false the version file is not rewritten, so a changed version is still detected on the next
	 * start and extraction runs again.
	 */
	boolean extractAssets(String basePath, boolean defPath)
	{
		ResourceLocator resourceLocator;
		try
		{
			// With defPath the resources go into a libName subfolder of basePath; otherwise
			// basePath is used as is.
			resourceLocator = new ResourceLocator(getFilesDir().getAbsolutePath(), defPath ? (basePath + '/' + libName) : basePath);
		}
		catch (Exception e)
		{
			log(Log.INFO, "Attempt to create FileTools: " + e.toString());
			e.printStackTrace();
			return false;
		}

		log(Log.INFO, "Copy assets to " + basePath);

		// Stays empty if the package info lookup throws.
		String currentVersion = "";
		try
		{
			currentVersion = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
			log(Log.ERROR, "Current version: " + currentVersion);
		}
		catch (Exception e)
		{
			log(Log.INFO, "Attempt to check version.txt: " + e.toString());
		}

		boolean versionExists = false;
		ObjectInputStream objectInputStream = null;
		try
		{
			// Entry 5 holds the last extracted version, written with writeUTF. If the file is
			// missing, empty or unreadable, versionExists stays false, and every entry is deleted
			// and copied fresh.
			objectInputStream = new ObjectInputStream(new FileInputStream(resourceLocator.getEntryPath(5)));
			log(Log.INFO, "Opened version.txt: " + objectInputStream.available() + " bytes");
			if (objectInputStream.available() > 0)
			{
				String versionTxt = objectInputStream.readUTF();
				versionExists = versionTxt.equals(currentVersion);
				log(Log.INFO, "Read version.txt: " + versionTxt + ", " + versionExists);
			}
		}
		catch (Exception e)
		{
			log(Log.ERROR, "Tried to read version.txt: " + e.getMessage());
		}
		finally
		{
			if (objectInputStream != null)
				try { objectInputStream.close(); } catch (IOException e) {}
		}

		// For each name in the app's private file list that the locator knows, the file at its
		// resolved path is deleted in three cases: it is entry 6, the version changed, or the
		// locator now places it at a different path.
		for (String fileName : fileList())
		{
			int index = resourceLocator.indexOf(fileName);
			String actualPath = resourceLocator.getPath(fileName);
			String existingPath = resourceLocator.resolvePath(fileName, true);
			File file = new File(existingPath);
			if (file.exists() && index >= 0)
			{
				if (index == 6)
					file.delete();
				else
				{
					if (versionExists)
					{
						if (!existingPath.equalsIgnoreCase(actualPath))
						{
							file.delete();
							log(Log.INFO, "Deleted moved: " + fileName);
						}
					}
					else
					{
						file.delete();
						log(Log.INFO, "Deleted old: " + fileName);
					}
				}
			}
		}

		boolean isSoundsExists;
		boolean isImagesExists;
		boolean isFormsExists;
		boolean isFontsExists;
		boolean isLanguagesExists;
		boolean isOemInfoExists;
		boolean isModernSkinVolExists;
		boolean allExist;
		// Indexed by locator entry; the fixed indices read below must match the locator's entry
		// order.
		boolean[] exists = new boolean[resourceLocator.count];
		// On the same version, present entries are kept and only missing ones are copied. On a
		// changed version every entry is deleted, so all are extracted again.
		if (versionExists)
		{
			allExist = true;
			for (int i = 0; i < resourceLocator.count; i++)
			{
				File file = new File(resourceLocator.getEntryPath(i));
				exists[i] = file.exists();
				// After the first missing entry allExist stays false for the rest of the loop.
				if (!(allExist && exists[i]))
					allExist = false;
			}
		}
		else
		{
			allExist = false;
			for (int i = 0; i < resourceLocator.count; i++)
			{
				exists[i] = false;
				File file = new File(resourceLocator.getEntryPath(i));
				if (file.exists())
				{
					file.delete();
					log(Log.INFO, "Deleted old ext: " + file.getAbsolutePath());
				}
			}
		}
		// These flags feed only the log line below.
		isSoundsExists = exists[4];
		isImagesExists = exists[2];
		isFormsExists = exists[1];
		isFontsExists = exists[0];
		isLanguagesExists = exists[3];
		isOemInfoExists = exists[6];
		isModernSkinVolExists = exists[7];

		log(Log.INFO, "Reading assets:\n\tVersionExists=" + versionExists + ",\n\tisSoundsExists=" + isSoundsExists
				+ ",\n\tisImagesExists=" + isImagesExists + ",\n\tisFormsExists=" + isFormsExists + ",\n\tisFontsExists="
				+ isFontsExists + ",\n\tisLanguagesExists=" + isLanguagesExists + ",\n\tisOemInfoExists=" + isOemInfoExists + ",\n\tisModernSkinVolExists=" + isModernSkinVolExists + "");

		boolean res = true;
		// Entries marked present in exists are skipped below. On the same version only the missing
		// ones are copied.
		if (!versionExists || !allExist)
		{
			try
			{
				AssetManager assetManager = getAssets();
				String[] assets = assetManager.list("ui");

				// The buffer length also serves as the chunk stride in the seek below.
				final int bufferSize = 1024 * 1024;
				byte[] buffer = new byte[bufferSize];
				InputStream inputStream = null;
				for (int i = 0; i < assets.length; i++)
				{
					String asset = assets[i];
					int chunkIndex = 0;
					// Large assets are split into chunks named "<name>.NN", each one megabyte long
					if (asset.length() > 3 && asset.charAt(asset.length() - 3) == '.')
					{
						String suffix = asset.substring(asset.length() - 2);
						asset = asset.substring(0, asset.length() - 3);
						// A name with a dot three characters from the end is a chunk. For example,
						// "x.dat.02" gives the name "x.dat" and chunk 2, written at offset 2 *
						// 1048576 = 2097152. The list comes sorted, so chunk 0 is written first.
						// The suffix must be a decimal number, or the outer catch ends the
						// extraction with false.
						chunkIndex = Integer.parseInt(suffix);
					}

					// An asset the locator doesn't know (index -1) is always copied.
					int index = resourceLocator.indexOf(asset);
					if (index >= 0 && exists[index])
					{
						log(Log.INFO, "Asset file exists: " + asset);
					}
					else
					{
						// The asset is opened by its full listed name, chunk suffix included, but
						// written to the path of its base name.
						inputStream = assetManager.open("ui/" + assets[i]);
						if (inputStream == null)
						{
							log(Log.ERROR, "Unable to open asset " + assets[i]);
							res = false;
						}
						else
						{
							log(Log.INFO, "Asset file: " + asset + " chunk " + chunkIndex + " " + inputStream.available() + " bytes");
							File file = new File(resourceLocator.getPath(asset));
							if (!file.exists())
							{
								// Creates any missing parent directories so the first chunk of an
								// asset can be written into a fresh folder.
								file.getParentFile().mkdirs();
								file.createNewFile();
							}
							// The "rwd" mode writes each change to the file's content
							// synchronously to the device.
							RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rwd");
							int bytesRead = 0;
							int bytesWritten = 0;
							try {
								// Chunk 0, or a whole asset, empties the file, so a longer older copy
								// leaves no bytes behind.
								if (chunkIndex == 0)
									randomAccessFile.setLength(0);
								randomAccessFile.seek((long)chunkIndex * bufferSize);
								while ((bytesRead = inputStream.read(buffer)) > 0)
								{
									bytesWritten += bytesRead;
									randomAccessFile.write(buffer, 0, bytesRead);
								}
							}
							catch (IOException e)
							{
								log(Log.ERROR, "Tried to write: " + e.getMessage() + ", bytesRead=" + bytesRead);
								// The partial file is deleted. Its entry is then missing on the
								// next start, so allExist is false and it is extracted again.
								file.delete();
								res = false;
							}
							log(Log.INFO, "Bytes written: " + bytesWritten);
							randomAccessFile.close();
						}
						inputStream.close();
					}
				}
			}
			catch (Exception e)
			{
				log(Log.ERROR, "Tried to extract assets: " + e.getMessage());
				res = false;
			}
		}

		// The version is recorded only after a fully successful extraction under a changed
		// version. When the version already matched, the stored one is still current.
		if (res && !versionExists)
		{
			try
			{
				ObjectOutputStream fw = new ObjectOutputStream(new FileOutputStream(resourceLocator.getEntryPath(5)));
				fw.writeUTF(currentVersion);
				fw.close();
			}
			catch (Exception e)
			{
				log(Log.ERROR, "Tried to create version.txt: " + e.getMessage());
			}
		}

		for (String fileName : fileList())
			log(Log.INFO, "Resource file: " + fileName);

		return res;
	}

	/**
	 * The dialog can't be cancelled, so it closes only through OK, whose listener receives bExit.
	 */
	private void showAlertDialog(String stringText, boolean bExit)
	{
		new AlertDialog.Builder(this)
		.setTitle(R.string.app_name)
		.setMessage(stringText)
		.setNeutralButton("OK", new DialogClickListener(this, bExit))
		.setCancelable(false)
		.show();
	}

	/**
	 * Only before API 18: returns the third field of the first dev_mount line in vold.fstab that
	 * differs from except and passes isWritableStorage, or null. For example, "dev_mount sdcard
	 * /mnt/sdcard auto" gives "/mnt/sdcard".
	 */
	private static String findVoldMountPoint(String except)
	{
		String ret = null;

		if (Build.VERSION.SDK_INT < 18)
		{
			File file = new File("/system/etc/vold.fstab");
			FileReader reader = null;
			try
			{
				reader = new FileReader(file);
			}
			catch (Exception e)
			{
				log(Log.ERROR, "Can't open vold.fstab:");
				e.printStackTrace();
			}

			if (reader != null)
			{
				BufferedReader bufferedReader = null;
				try
				{
					bufferedReader = new BufferedReader(reader);
					String line;
					for (line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine())
					{
						if (line.startsWith("dev_mount"))
						{
							String[] parts = line.split("\\s");
							if (parts.length > 2)
							{
								log(Log.INFO, "Mount point found:" + parts[2]);
								if (except.equals(parts[2]) || !isWritableStorage(parts[2]))
									continue;
								ret = parts[2];
								break;
							}
						}
					}
				}
				catch (Exception e)
				{
					log(Log.ERROR, "Can't read vold.fstab:");
					e.printStackTrace();
				}
				finally
				{
					try
					{
						if (reader != null)
							reader.close();
						if (bufferedReader != null)
							bufferedReader.close();
					}
					catch (Exception e)
					{
						log(Log.ERROR, "Can't close vold.fstab:");
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}

	public static void setRendererPaused(boolean paused)
	{
		// Does nothing until the overlay view exists. Unpausing also posts HideSystemUiRunnable to
		// the UI thread.
		if (instance.nativeOverlay != null)
		{
			instance.nativeOverlay.setDialogVisible(paused);

			if (!paused)
			{
				instance.runOnUiThread(new HideSystemUiRunnable());
			}
		}
	}

	/**
	 * Runs the mount command and reads all its output. It returns the first token starting with
	 * "/" on a line mentioning vfat, exfat, sdcardfs or fuse that isn't except and passes
	 * isWritableStorage, or null. If the command fails, s stays empty and the result is null.
	 */
	private static String findMountPoint(String except)
	{
		String ret = null;
		String s = "";
		try
		{
			Process process = (new ProcessBuilder()).command(new String[] { "mount" }).redirectErrorStream(true).start();
			process.waitFor();
			InputStream inputStream = process.getInputStream();
			byte buf[] = new byte[1024];

			int off;
			while ((off = inputStream.read(buf)) != -1)
				s += new String(buf, 0, off);
			inputStream.close();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		log(Log.INFO, "Mount output:");
		log(Log.INFO, s);

		String lines[] = s.split("\n");
		// The ret == null test stops the line scan after a match; the inner break only leaves the
		// token loop.
		for (int i = 0; i < lines.length && ret == null; i++)
			if (-1 != lines[i].indexOf("vfat") || -1 != lines[i].indexOf("exfat") || -1 != lines[i].indexOf("sdcardfs") || -1 != lines[i].indexOf("fuse"))
			{
				String parts[] = lines[i].split("\\s");
				for (int j = 0; j < parts.length; j++)
				{
					String part = parts[j];
					// A token must be longer than one character, so a bare "/" is skipped.
					if (part.length() > 1 && part.charAt(0) == '/' && !except.equals(part) && isWritableStorage(part))
					{
						ret = part;
						break;
					}
				}
			}

		return ret;
	}

	/**
	 * True only when path/libName is an existing directory that is readable and writable, and
	 * Native.testWrite succeeds on it. A null path gives false.
	 */
	private static boolean isWritableStorage(String path)
	{
		boolean res = false;
		if (path == null)
			return res;

		File dir = new File(path);
		// The result of this test write on the parent directory is not used; only the test on the
		// libName folder below decides.
		if (dir.exists() && dir.isDirectory() && dir.canRead() && dir.canWrite())
			Native.testWrite(dir.getAbsolutePath().getBytes());

		String mapsName = path.concat("/" + libName);
		File mapsFile = new File(mapsName);
		boolean exists = mapsFile.exists();
		boolean isDir = mapsFile.isDirectory();
		boolean canRead = mapsFile.canRead();
		boolean canWrite = mapsFile.canWrite();
		log(Log.INFO, "Checking path:" + mapsName + " exists:" + exists + " isDir:" + isDir + " canRead:" + canRead + " canWrite:" + canWrite);

		if (exists && isDir && canRead && canWrite)
		{
			boolean canWriteNative = false;
			if (!Native.testWrite(mapsFile.getAbsolutePath().getBytes()))
				log(Log.INFO, "Native can't write to:" + mapsFile.getAbsolutePath());
			else
			{
				canWriteNative = true;
				log(Log.INFO, "External storage found:" + path);
			}
			if (canWriteNative)
				res = true;
		}
		return res;
	}

	@Override
	protected void onGpsUnavailable()
	{
		showDialogFromResource(R.string.no_gps, false);
	}

	/**
	 * With doubleSurface, a plain SurfaceView lies under a translucent ProGorodView drawn as a
	 * media overlay. Otherwise one ProGorodView serves as both fields.
	 */
	final void createView()
	{
		log(Log.ERROR, "Creating the view");
		rootView = new RelativeLayout(this);
		if (doubleSurface)
		{
			glSurfaceView = new SurfaceView(this);
			rootView.addView(glSurfaceView);
			nativeOverlay = new ProGorodView(this);
			nativeOverlay.setZOrderMediaOverlay(true);
			nativeOverlay.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		else
		{
			nativeOverlay = new ProGorodView(this);
			glSurfaceView = nativeOverlay;
		}
		rootView.addView(nativeOverlay);
		setContentView(rootView);
	}

	/**
	 * Returns a directory whose libName folder passes isWritableStorage and is not empty, or null.
	 * It looks up external files dirs by reflection, so the code also runs on API levels that lack
	 * those methods. Before API 19 it also tries the vold.fstab and mount output, skipping the
	 * primary external storage.
	 */
	private String findStorageDirectory()
	{
		File[] dirs = null;
		if (Build.VERSION.SDK_INT >= 19)
		{
			try
			{
				Method method = Context.class.getMethod("getExternalFilesDirs", new Class[] { String.class });
				dirs = (File[]) method.invoke(this, new Object[] { null });
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (Build.VERSION.SDK_INT >= 8)
		{
			try
			{
				Method method = Context.class.getMethod("getExternalFilesDir", new Class[] { String.class });
				dirs = new File[1];
				dirs[0] = (File)method.invoke(this, new Object[] { null });
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (dirs != null)
		{
			for (int i = 0; i < dirs.length; i++)
			{
				if (dirs[i] != null)
				{
					try
					{
						String s = dirs[i].getAbsolutePath();
						if (s != null && isWritableStorage(s))
						{
							File file = new File(s.concat("/" + libName));
							File[] files = file.listFiles();
							if (files != null && files.length > 0)
								return s;
							log(Log.INFO, file.getAbsolutePath() + " is empty, ignoring!");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			// Starts at index 1, the secondary volumes, and tries each volume's root instead of
			// its app-specific folder.
			for (int i = 1; i < dirs.length; i++)
			{
				if (dirs[i] != null)
				{
					try
					{
						String s = dirs[i].getAbsolutePath();
						if (s != null)
						{
							String trimmer = "/Android/data/" + getPackageName() + "/files";
							// For example, "/storage/ext/Android/data/" + package + "/files"
							// becomes "/storage/ext"; the suffix is compared ignoring case.
							if (s.length() > trimmer.length() && s.substring(s.length() - trimmer.length()).equalsIgnoreCase(trimmer))
							{
								s = s.substring(0, s.length() - trimmer.length());
								log(Log.INFO, "Deducted: " + s);
								if (isWritableStorage(s))
								{
									File file = new File(s.concat("/" + libName));
									File[] files = file.listFiles();
									if (files != null && files.length > 0)
										return s;
									log(Log.INFO, file.getAbsolutePath() + " is empty, ignoring!");
								}
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		if (Build.VERSION.SDK_INT < 19)
		{
			String s = findVoldMountPoint(Environment.getExternalStorageDirectory().getAbsolutePath());
			if (s != null)
				return s;
			s = findMountPoint(Environment.getExternalStorageDirectory().getAbsolutePath());
			if (s != null)
				return s;
		}
		return null;
	}

	/**
	 * libName is set before the first isWritableStorage call, since that method appends it to
	 * every path it checks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		log(Log.ERROR, libName + " started!");
		if (!liteMode)
		{
			log(Log.ERROR, "Package from " + (Native.isForStore() != 0 ? "Google Play" : "Web site"));
			log(Log.ERROR, "Manufacturer: " + Build.MANUFACTURER);
			log(Log.ERROR, "Model: " + Build.MODEL);
			log(Log.ERROR, "Product: " + Build.PRODUCT);
			log(Log.ERROR, "ABI: " + Build.CPU_ABI);
			log(Log.ERROR, "Release: " + Build.VERSION.RELEASE + " SDK: " + Build.VERSION.SDK_INT);
			log(Log.ERROR, "Fingerprint: " + Build.FINGERPRINT);
			if (Build.VERSION.SDK_INT >= 9)
				log(Log.ERROR, "Serial: " + Build.SERIAL);
		}
		log(Log.ERROR, "Using " + (openGlEnabled == 0 ? "AGG" : ("OpenGL ES " + openGlEnabled)) + " renderer" + (doubleSurface ? " with two surfaces" : ""));
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null)
		{
			log(Log.ERROR, "Memory class: " + am.getMemoryClass());
			if (Build.VERSION.SDK_INT >= 11)
				log(Log.ERROR, "Large memory class: " + am.getLargeMemoryClass());
		}

		super.onCreate(savedInstanceState);
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		libName = getString(R.string.basic_name);
		boolean needToExtract = true;
		// Order of choice: /HWUserData, then findStorageDirectory (skipped in lite mode), then
		// primary external storage if it is mounted, and in lite mode finally the private files
		// dir.
		String dataPath = "/HWUserData";
		if (!isWritableStorage(dataPath))
		{
			dataPath = liteMode ? null : findStorageDirectory();
			if (dataPath == null)
			{
				dataPath = Environment.getExternalStorageDirectory().getPath();
				if (dataPath != null && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
					dataPath = null;
			}
			if (dataPath == null)
			{
				if (liteMode)
					dataPath = getFilesDir().getAbsolutePath();
				else
					showAlertDialog(getString(R.string.no_sd_card1) + libName + getString(R.string.no_sd_card2), true);
				// Cleared in both cases, including lite mode's private files dir. Without lite
				// mode the alert is shown with bExit true.
				needToExtract = false;
			}
			else
			{
				try
				{
					// Only reached when /HWUserData was rejected. The first line of
					// "<libName>_redirect.txt" on primary storage replaces dataPath, but only if
					// it passes isWritableStorage.
					File redirect = new File(Environment.getExternalStorageDirectory().getPath(), libName + "_redirect.txt");
					if (redirect.exists() && redirect.isFile() && redirect.canRead())
					{
						BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(redirect), "UTF-8"));
						String line = br.readLine();
						br.close();
						if (line != null)
						{
							log(Log.INFO, "Read redirect.txt: " + line);
							if (isWritableStorage(line))
								dataPath = line;
						}
					}
				}
				catch (Exception e)
				{
					log(Log.ERROR, "Error reading redirect.txt:");
					e.printStackTrace();
				}
			}
		}

		// With no data path, no window flags are set and no extraction thread starts.
		if (dataPath != null)
		{
			this.dataPath = dataPath;

			// The native call gets dataPath/libName as bytes ending in a NUL terminator.
			if (Native.isFullScreen(dataPath.concat("/" + libName + '\0').getBytes()))
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// requestWindowFeature takes effect only before any setContentView call, such as the
			// one in createView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (!liteMode)
				LogcatReader.start(this.dataPath, libName, "PROGOROD");
			// The progress dialog is shown before the extraction thread starts, so it covers the
			// whole extraction.
			progressDialog = ProgressDialog.showProgress(this, null, null, true, false);
			progressDialog.setTitle(R.string.wait);
			ExtractHandler extractHandler = new ExtractHandler(this);
			log(Log.ERROR, "Start extracting resources");
			Thread extractThread = new ExtractThread(this, dataPath, needToExtract, extractHandler);
			extractThread.setPriority(Thread.MAX_PRIORITY);
			extractThread.start();
		}
	}

	@Override
	public void onDestroy()
	{
		log(Log.ERROR, "Main onDestroy enter");
		try
		{
			unregisterReceiver(connectivityReceiver);
		}
		catch (Exception e) {}
		super.onDestroy();
		log(Log.ERROR, "Main onDestroy leave");
		// Ends the process after teardown, so static fields such as instance start fresh on the
		// next launch.
		System.exit(0);
	}

	/**
	 * A non-null action together with a non-empty points array starts DoActionTask. If the points
	 * extra is missing, the code throws inside the try and the error is only logged.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		try
		{
			String action = intent.getStringExtra("action");
			if (action != null)
			{
				double[] points = intent.getDoubleArrayExtra("points");
				// The points array holds coordinate pairs, so length / 2 is the number of points.
				log(Log.ERROR, "Action: " + action + " Points: " + (points.length / 2));
				if (points.length != 0)
					(new DoActionTask(this, intent)).start();
			}
		}
		catch (Exception e)
		{
			log(Log.ERROR, "Error parsing the input data: " + e.toString());
		}
	}

	@Override
	public void onResume()
	{
		hideSystemUi(true);
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Analytics.startSession(this, null);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Analytics.endSession(this);
	}

	/**
	 * Posts an ongoing notification that can't be cleared and reopens this activity when tapped. A
	 * NotificationCanceller holding the manager is added as a lifecycle listener.
	 */
	public void setNotificationIcon()
	{
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		try
		{
			Intent intent = new Intent(this, ProGorod.class);
			// With NEW_TASK, CLEAR_TOP brings an existing instance forward instead of stacking a
			// new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification(R.drawable.ic_stat_notify, getString(R.string.app_name),
					0);
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name),
					getString(R.string.TAP_TO_ACTIVATE), pending);
			// Reusing id 9999 replaces an earlier notification instead of adding a second one.
			notificationManager.notify(9999, notification);
			addLifecycleListener(new NotificationCanceller(this, notificationManager));
		}
		catch (Exception e)
		{
			log(Log.ERROR, "Error on setNotificationIcon: " + e.toString());
		}
	}
}
