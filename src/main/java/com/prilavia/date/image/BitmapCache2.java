/*
 * Caches bitmaps in memory pools and as files on external storage, grouped into four size classes
 * picked by an integer type code, and schedules network loads from a background loop. Callers use
 * getInstance; getBitmap and loadBitmap answer from the pool (getBitmap also from disk), otherwise
 * they queue a BitmapTask on pendingLoads and return null. The run loop, started by the
 * constructor, moves queued tasks into loadingQueue and starts them, at most 5 running on Wi-Fi
 * and 3 otherwise. writeBitmapToPool and writeBitmapToDisk store bitmaps, evicting the least
 * recently used entries or oldest files; each pool's own monitor guards its memory entries while
 * its lock field guards its directory's files.
 */
package com.prilavia.date.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;

public final class BitmapCache2 implements Runnable {
	public enum ImageSize {LARGE,MIDDLE,SMALL,OTHER};
	private ConnectivityManager connectivityManager;//连接管理器
	/**
	 * Type codes 1–4 and 5–8 map to the same four classes, so two codes share one pool and
	 * directory but still get distinct keys, because hashKey appends the code; a code outside 1–8
	 * yields null and the switches on it throw NullPointerException.
	 */
	private Map<Integer, ImageSize> sizeByType;
	private File largeDir;//LARGE 所在的目录
	private File middleDir;//MIDDLE 所在的目录
	private File smallDir;//SMALL 所在的目录
	private File otherDir;//OTHER 所在的目录
	private Hashtable<ImageSize, CachePool> pools;//缓存的hashtable
	/**
	 * Both queues are only touched while holding the monitor of pendingLoads.
	 */
	private Queue<BitmapTask> pendingLoads;//待加载的bitmapTask
	private Queue<BitmapTask> loadingQueue;//正在加载的bitmapTask
	/**
	 * lastAccess is refreshed on every pool hit and is the sort key for eviction in
	 * writeBitmapToPool.
	 */
	public final class CacheEntry {
		public Bitmap bitmap;//缓存的位图文件
		public long lastAccess;//上一次使用时间
	}

	/**
	 * Keys are hashKey strings; synchronize on the pool itself for its entries and on its lock
	 * field for the files in its directory.
	 */
	public final class CachePool extends Hashtable<String, CacheEntry> {//缓存池

		/**
		 * capacity is the entry count that triggers eviction, evictCount how many entries one
		 * eviction removes, diskCapacity the file count that triggers a trim and trimCount how
		 * many oldest files one trim deletes.
		 */
		public CachePool(int capacity, int evictCount, int diskCapacity, int trimCount) {
			super();
			this.capacity = capacity;//容量
			this.evictCount = evictCount;//驱逐数量:这里应该是一次删除最久不使用缓存数量
			this.diskCapacity = diskCapacity;//硬盘可容纳的个数：
			this.trimCount = trimCount;//要删除硬盘文件的个数，即每次销毁个数

		}
		public int capacity;
		public int evictCount;
		public int diskCapacity;
		public int trimCount;
		public Object lock = new Object();
	}
	/**
	 * Private so that getInstance is the only way in; building the instance also starts the loader
	 * thread, which never exits.
	 */
	private BitmapCache2(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		sizeByType = new HashMap<Integer, ImageSize>();
		sizeByType.put(1, ImageSize.LARGE);
		sizeByType.put(5, ImageSize.LARGE);
		sizeByType.put(2, ImageSize.MIDDLE);
		sizeByType.put(6, ImageSize.MIDDLE);
		sizeByType.put(3, ImageSize.SMALL);
		sizeByType.put(7, ImageSize.SMALL);
		sizeByType.put(4, ImageSize.OTHER);
		sizeByType.put(8, ImageSize.OTHER);
		pools = new Hashtable<ImageSize, CachePool>();
		// For LARGE, inserting while 10 entries are held first drops the 2 least recently used,
		// leaving 9; at 50 files on disk the 5 oldest are deleted before a write.
		pools.put(ImageSize.LARGE, new CachePool(10, 2, 50, 5));
		pools.put(ImageSize.MIDDLE, new CachePool(30, 6, 100, 10));
		pools.put(ImageSize.SMALL, new CachePool(50, 10, 200, 20));
		pools.put(ImageSize.OTHER, new CachePool(20, 4, 50, 5));
		pendingLoads = new LinkedList<BitmapTask>();
		loadingQueue = new LinkedList<BitmapTask>();
		largeDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/lovematch/cache/picture/large");
		middleDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/lovematch/cache/picture/middle");
		smallDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/lovematch/cache/picture/small");
		otherDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/lovematch/cache/picture/other");
		// The mkdirs results are not checked; a directory that could not be made makes later
		// listFiles return null.
		if (!largeDir.exists()) {
			largeDir.mkdirs();
		}
		if (!middleDir.exists()) {
			middleDir.mkdirs();
		}
		if (!smallDir.exists()) {
			smallDir.mkdirs();
		}
		if (!otherDir.exists()) {
			otherDir.mkdirs();
		}
		Thread thread = new Thread(this);
		thread.start();
	}

	//取得保存文件路径名，带cache的根目录
	private String getFilePath(int type, String url) {
		String path = null;
		// The returned path equals the matching directory field's path plus "/" and the key, so
		// reads and writes agree with writeBitmapToDisk's dir choice.
		switch (sizeByType.get(type)) {//根据类型找目录
			case LARGE:
				path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lovematch/cache/picture/large/" + hashKey(url, type);
				break;
			case MIDDLE:
				path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lovematch/cache/picture/middle/" + hashKey(url, type);
				break;
			case SMALL:
				path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lovematch/cache/picture/small/" + hashKey(url, type);
				break;
			case OTHER:
				path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lovematch/cache/picture/other/" + hashKey(url, type);
				break;
		}
		return path;
	}

	//返回字符串hash码+类型  即例如12236+8
	private static String hashKey(String url, int type) {
		StringBuilder sb = new StringBuilder();
		// For a URL whose hashCode is 12236 and type 8 the key is "122368"; two URLs with the same
		// hashCode and type share one entry and one file.
		sb.append(url.hashCode());
		sb.append(type);
		return sb.toString();
	}

	//删除文件夹以及目录下的文件
	private void deleteRecursively(File file) {
		// Children are removed first because File.delete does not remove a non-empty directory;
		// listFiles is null for a plain file, which is then deleted directly.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteRecursively(f);
				} else {
					f.delete();
				}
			}
		}
		file.delete();
	}

	private static BitmapCache2 instance=null;

	/*
	* 得到缓存的单例对象
	* context上下文对象
	* return BitmapCache2单例
	* */
	public static synchronized BitmapCache2 getInstance(Context context) {
		// Only the ConnectivityManager is taken from the context, so any context works, but only
		// the first call's context is used.
		if (instance == null) {
			instance = new BitmapCache2(context);
		}
		return instance;
	}
	/*
	* 清空缓存
	* */
	public final void clearCache() {
		// Work happens on a new thread, so the cache may still hold entries when this method
		// returns.
		Thread thread = new Thread() {
			@Override
			public void run() {
				synchronized (instance) {//同步代码
					synchronized (pendingLoads) {
						pendingLoads.clear();//清空待加载
						loadingQueue.clear();//清空正在加载
					}
					Set<Entry<ImageSize, CachePool>> entrys = pools.entrySet();
					for (Entry<ImageSize, CachePool> en : entrys) {
						CachePool cp = en.getValue();//得到缓存池
						synchronized (cp) {//同步缓存池
							Set<Entry<String, CacheEntry>> cacheEntries = cp.entrySet();//键值对
							for (Entry<String, CacheEntry> cacheMapping : cacheEntries) {
								CacheEntry ce = cacheMapping.getValue();//得到缓存对象
								// Bitmaps are recycled, so any bitmap a caller got earlier from
								// this pool becomes unusable for drawing.
								if (ce.bitmap != null && !ce.bitmap.isRecycled()) {
									ce.bitmap.recycle();
								}
							}
							cp.clear();//清空缓存
						}
					}
					System.gc();//释放资源
				}
			}
		};
		thread.start();
	}
	/*
	* 清空硬盘缓存
	* return: void
	* */
	public final void clearDiskCache() {
		// Runs without taking any pool lock, then recreates the four directories so later writes
		// still find them.
		Thread thread = new Thread() {
			@Override
			public void run() {
				deleteRecursively(largeDir);
				deleteRecursively(middleDir);
				deleteRecursively(smallDir);
				deleteRecursively(otherDir);
				largeDir.mkdirs();
				middleDir.mkdirs();
				smallDir.mkdirs();
				otherDir.mkdirs();
			}
		};
		thread.start();
	}

	/**
	 * 根据加载类型来把服务端传过来的URL转换一下，主要是指定返回图片的规格
	 */
	public final String dealUrl(String url, int type) {
		String urlStr = url;
		switch (sizeByType.get(type)) {
			case LARGE:
				if (urlStr.contains("_200_200.jpg")) {
					urlStr = urlStr.replace("_200_200.jpg", "_400_400.jpg");
				} else if (urlStr.contains("_87_87.jpg")) {
					urlStr = urlStr.replace("_87_87.jpg", "_400_400.jpg");
				}
				break;
			case MIDDLE:
				if (urlStr.contains("_400_400.jpg")) {
					urlStr = urlStr.replace("_400_400.jpg", "_200_200.jpg");
				} else if (urlStr.contains("_87_87.jpg")) {
					urlStr = urlStr.replace("_87_87.jpg", "_200_200.jpg");
				}
				break;
			case SMALL:
				if (urlStr.contains("_200_200.jpg")) {
					urlStr = urlStr.replace("_200_200.jpg", "_87_87.jpg");
				} else if (urlStr.contains("_400_400.jpg")) {
					urlStr = urlStr.replace("_400_400.jpg", "_87_87.jpg");
				}
				break;

			default:
				break;
		}
		return urlStr;
	}
	//返回当前的网络状态，存放activeNetworkInfo.getType()
	public final int getActiveNetworkType() {
		// Yields -1 when there is no manager or no active network, which run treats as not Wi-Fi.
		int type = -1;
		if (connectivityManager != null) {
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				type = activeNetworkInfo.getType();
			}
		}
		return type;
	}
	//获取缓存中的bitmap,先从内存中存放的hashtable中，然后从硬盘
	public final Bitmap getBitmap(String url, int type) {
		ImageSize imageSize = sizeByType.get(type);//根据类型返回imageSize
		CachePool cp = pools.get(imageSize);//根据imageSize从hashtable中找到缓冲池CachePool
		synchronized (cp) {
			CacheEntry cacheEntry = cp.get(hashKey(url, type));//然后在缓冲池中找，如果找到了就返回
			if (cacheEntry != null) {
				cacheEntry.lastAccess = System.currentTimeMillis();//设置最后使用时间
				return cacheEntry.bitmap;
			}
		}
		// A disk hit is returned without being added to the pool, so each call decodes the file
		// again until a write to the pool happens elsewhere.
		if (isExistBitmapInDisk(url, type)) {//如果缓冲池没有，判断硬盘中是否有bitmap，有就返回，否则，放入队列常等待加载
			Bitmap diskBitmap = getBitmapForDisk(url, type);
			if (diskBitmap != null) {
				return diskBitmap;
			}
			// A file that exists but decodes to null is deleted so the queued network load can
			// replace it.
			synchronized (cp.lock) {
				new File(getFilePath(type, url)).delete();
			}
		}
		synchronized (pendingLoads) {
			// The duplicate check relies on BitmapTask.equals; this path always asks for a maximum
			// edge of 200.
			BitmapTask bitmapTask = new BitmapTask(this, url, type, 200);//执行加载网络图片的bitmap
			if (!pendingLoads.contains(bitmapTask)) {
				pendingLoads.offer(bitmapTask);
			}
		}
		return null;
	}
	//获取缓存中的Bitmap，先从内存中，然后再从硬盘中，硬盘中没有就加载网络；第三个参数未使用
	public final Bitmap getBitmap(String url, int type, int maxEdge) {
		return getBitmap(url, type);
	}


	//从硬盘读取bitmap，读取时持有对应缓冲池CachePool的锁
	public final Bitmap getBitmapForDisk(String url, int type) {
		ImageSize imageSize = sizeByType.get(type);
		CachePool cp = pools.get(imageSize);
		synchronized (cp.lock) {
			File file = new File(getFilePath(type, url));
			if (file.exists()) {
				InputStream in = null;
				try {
					in = new BufferedInputStream(new FileInputStream(file));
					// The buffer is sized from file.length, so the whole file is read into memory
					// before decoding.
					byte[] data = new byte[(int) file.length()];
					in.read(data);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// RGB_565 stores 2 bytes per pixel and drops alpha.
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					// Touching the modification time marks the file as recently used, so the trim
					// in writeBitmapToDisk deletes it later.
					file.setLastModified(System.currentTimeMillis());
					return bitmap;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
	//判断硬盘中存不存在此url对应的文件
	public final boolean isExistBitmapInDisk(String url, int type) {
		ImageSize imageSize = sizeByType.get(type);
		CachePool cp = pools.get(imageSize);
		synchronized (cp.lock) {
			File file = new File(getFilePath(type, url));
			return file.exists();
		}
	}

	/*
	* 有回调的加载bitmap图像
	* return 如果缓存有，直接取出来，如果没有，执行图片的加载，回调，这里会上传一个最大值
	* */
	public final Bitmap loadBitmap(int mViewId, String url, int type, BitmapTask.LoadCallback callback) {
		// Only the memory pool is checked here, unlike getBitmap; on a miss a task carrying the
		// callback and view id is queued and null is returned.
		ImageSize imageSize = sizeByType.get(type);
		CachePool cp = pools.get(imageSize);
		//先从内存中中取
		synchronized (cp) {
			CacheEntry cacheEntry = cp.get(hashKey(url, type));
			if (cacheEntry != null) {
				cacheEntry.lastAccess = System.currentTimeMillis();
				return cacheEntry.bitmap;
			}
		}
		synchronized (pendingLoads) {
			BitmapTask bitmapTask = new BitmapTask(this, url, type, callback, 200);
			bitmapTask.setmViewId(mViewId);
			if (!pendingLoads.contains(bitmapTask)) {
				pendingLoads.offer(bitmapTask);
			}
		}
		return null;
	}
	//有回调的加载bitmap图像
	public final Bitmap loadBitmap(int mViewId, String url, int type, BitmapTask.LoadCallback
			callback, int maxEdge) {
		ImageSize imageSize = sizeByType.get(type);
		CachePool cp = pools.get(imageSize);
		synchronized (cp) {
			CacheEntry cacheEntry = cp.get(hashKey(url, type));
			if (cacheEntry != null) {
				cacheEntry.lastAccess = System.currentTimeMillis();
				return cacheEntry.bitmap;
			}
		}
		synchronized (pendingLoads) {
			BitmapTask bitmapTask = new BitmapTask(this, url, type, callback, maxEdge);
			bitmapTask.setmViewId(mViewId);
			if (!pendingLoads.contains(bitmapTask)) {
				pendingLoads.offer(bitmapTask);
			}
		}
		return null;
	}


	//启动线程
	@Override
	public final void run() {
		while (true) {
			synchronized (pendingLoads) {
				// Once 20 tasks are waiting, the 5 at the head, the oldest requests, are dropped;
				// 20 waiting becomes 15.
				if (pendingLoads.size() + 1 > 20) {
					for (int i = 0; i < 5; i++) {
						pendingLoads.poll();
					}
				}
				// Each task is polled once and re-offered only while isAlive is true, so finished
				// tasks leave the queue and the running count below is current.
				int size = loadingQueue.size();
				for (int i = 0; i < size; i++) {
					BitmapTask tmpBitmapTask = loadingQueue.poll();
					if (tmpBitmapTask != null) {
						if (tmpBitmapTask.isAlive()) {
							loadingQueue.offer(tmpBitmapTask);
						}
					}
				}
				if (!pendingLoads.isEmpty()) {
					// At most one task is started per pass, and only while fewer than 5 (Wi-Fi) or
					// 3 (other networks) are running.
					if (loadingQueue.size() < (getActiveNetworkType() == ConnectivityManager.TYPE_WIFI ? 5 : 3)) {
						BitmapTask bitmapTask = pendingLoads.poll();
						if (bitmapTask != null) {
							if (!loadingQueue.contains(bitmapTask)) {
								loadingQueue.offer(bitmapTask);
								bitmapTask.start();
							}
						}
					}
				}
			}
			try {
				// The 1 ms sleep turns this into a polling loop that wakes about a thousand times
				// a second.
				Thread.sleep(1);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}

	//存储bitmap到硬盘，文件不存在时才写入；文件数超出容量或剩余空间不足时先删除最久未修改的文件
	public final void writeBitmapToDisk(String url, int type, Bitmap bitmap) {
		ImageSize imageSize = sizeByType.get(type);
		CachePool cp = pools.get(imageSize);
		synchronized (cp.lock) {
			File dir = null;
			switch (sizeByType.get(type)) {
				case LARGE:
					dir = largeDir;
					break;
				case MIDDLE:
					dir = middleDir;
					break;
				case SMALL:
					dir = smallDir;
					break;
				case OTHER:
					dir = otherDir;
					break;
			}
			String filePath = getFilePath(type, url);
			File file = new File(filePath);
			// An existing file is never overwritten, so a newer bitmap for the same key is not
			// written.
			if (!file.exists()) {
				File[] files = dir.listFiles();
				if (files != null) {
					StatFs fs = new StatFs(dir.getPath());
					long freeBytes = (long) fs.getBlockSize()
							* fs.getAvailableBlocks();
					// A trim runs when the directory already holds diskCapacity files or free
					// space is at most 10 MiB (10485760 bytes); for SMALL, 200 files trigger
					// deleting 20.
					if (files.length - cp.diskCapacity >= 0 || freeBytes <= 1024 * 1024 * 10) {
						// Insertion sort by lastModified, oldest first; times 30, 10, 20 end as
						// 10, 20, 30.
						for (int i = 0; i < files.length; i++) {
							File tmp = files[i];
							int j = i;
							while (j > 0 && files[j - 1].lastModified() > tmp.lastModified()) {
								files[j] = files[j - 1];
								j = j - 1;
								files[j] = tmp;
							}
						}

						for (int i = 0; i < cp.trimCount && i < files.length; i++) {
							File tmp = files[i];
							tmp.delete();
						}
					}
				}
				OutputStream out = null;
				try {
					file.createNewFile();
					try {
						out = new BufferedOutputStream(new FileOutputStream(file));
						// PNG is lossless, so the quality value 95 has no effect.
						bitmap.compress(Bitmap.CompressFormat.PNG, 95, out);
					} finally {
						if (out != null) {
							out.close();
						}
					}
				} catch (Exception e) {
					// Any failure deletes the possibly partial file so a later exists check does
					// not treat it as cached.
					file.delete();
				}
			}
		}
	}

	//取到CachePool，往缓冲池中添加CacheEntry
	public final void writeBitmapToPool(String url, int type, Bitmap bitmap) {
		ImageSize imageSize = sizeByType.get(type);//在hashtable(名为pools)中通过类型查找出缓冲池
		CachePool cp = pools.get(imageSize);
		synchronized (cp) {
			// Eviction runs even when the key is already present and put would only replace it.
			if (cp.size() + 1 > cp.capacity) {//容量不够时，把键按最后使用时间从早到晚排列
				ArrayList<String> keysByLastAccess = new ArrayList<String>(cp.size());
				Enumeration<String> enums = cp.keys();
				while (enums.hasMoreElements()) {
					String key = enums.nextElement();
					CacheEntry ce = cp.get(key);
					// Keys are inserted into a list sorted by lastAccess ascending; an entry tied
					// with an existing one goes after it.
					if (keysByLastAccess.isEmpty()) {
						keysByLastAccess.add(key);
					} else {
						for (int i = 0; i < keysByLastAccess.size(); i++) {
							CacheEntry tempCe = cp.get(keysByLastAccess.get(i));
							if (ce.lastAccess < tempCe.lastAccess) {
								keysByLastAccess.add(i, key);
								break;
							} else if (i == keysByLastAccess.size() - 1) {
								keysByLastAccess.add(key);
								break;
							}
						}
					}
				}
				for (int i = 0; i < cp.evictCount && i < keysByLastAccess.size(); i++) {//删除最久未使用的evictCount个缓存
					String delKey = keysByLastAccess.get(i);
					CacheEntry delCe = cp.get(delKey);
					SoftReference<Bitmap> sr = new SoftReference<Bitmap>(delCe.bitmap);
					// The bitmap is dropped from the entry without recycle, so callers still
					// holding it can keep using it.
					delCe.bitmap = null;
					cp.remove(delKey);
				}
			}
			CacheEntry ce = new CacheEntry();
			ce.lastAccess = System.currentTimeMillis();
			ce.bitmap = bitmap;
			cp.put(hashKey(url, type), ce);
		}
	}
}
